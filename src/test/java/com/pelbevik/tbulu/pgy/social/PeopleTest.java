package com.pelbevik.tbulu.pgy.social;

import static com.pelbevik.tbulu.pgy.Screens.findByText;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.idleUntil;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.row;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.SocialActivity;
import com.pelbevik.tbulu.pgy.ui.SocialAddActivity;
import com.pelbevik.tbulu.pgy.ui.TelPhoneListActivity;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.UserSettingActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 2 to 4: another user's space, fans and follows, and finding people. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PeopleTest {

	private SocialTestSupport s;

	@Before
	public void setUp() {
		s = new SocialTestSupport();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private static <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Long)
				i.putExtra((String) extras[k], (Long) extras[k + 1]);
			else if (extras[k + 1] instanceof Integer)
				i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			else
				i.putExtra((String) extras[k], (String) extras[k + 1]);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static ListView rows(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Whether "from" follows "to", as the stand-in's follows list of "from" says. */
	private boolean follows(String from, String to) throws Exception {
		JsonObject list = s.call("/socialList", "type", 2, "uid", s.id(from));
		return list.has("fitems") && list.get("fitems").toString().contains("\"userId\":" + s.id(to) + ",");
	}

	private static void search(Activity a, String key) {
		EditText editor = a.findViewById(R.id.search_text);
		editor.setText(key);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void anotherUsersSpaceShowsTheirProfileAndDiariesAndIsFollowedAndUnfollowed() throws Exception {
		s.user("bob");
		s.diary("bob", "bob的日记");
		s.user("cat");
		s.follow("cat", "bob");
		s.user("amy");
		s.login("amy");
		UserInfoActivity space = open(UserInfoActivity.class, "uid", s.id("bob"), "userName", "bob昵称");
		assertTrue(com.pelbevik.tbulu.pgy.Screens.visibleTexts(space.getWindow().getDecorView()).contains("bob昵称"));
		View header = space.findViewById(R.id.picon).getRootView();
		idleUntil(() -> "1".equals(text(header, R.id.fans)) && row(rows(space), "bob的日记") != null, "bob's space");
		assertEquals("0", text(header, R.id.attention));
		assertEquals("bob的签名", text(header, R.id.sign));
		assertEquals("旅行日记 (1)", text(header, R.id.diary_title));

		View follow = header.findViewById(R.id.add_attention);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		idleUntil(() -> "已关注".contentEquals(((TextView) follow).getText()), "the follow");
		assertTrue(follows("amy", "bob"));

		header.findViewById(R.id.picon).performClick();
		Intent profileIntent = started(space, UserSettingActivity.class);
		UserSettingActivity profile = Robolectric.buildActivity(UserSettingActivity.class, profileIntent).setup().get();
		assertFalse(profile.findViewById(R.id.nick_name).isEnabled());
		assertEquals(View.GONE, profile.findViewById(R.id.mine_panel).getVisibility());
		TextView unfollow = profile.findViewById(R.id.ver_msg);
		assertEquals("取消关注", unfollow.getText().toString());
		unfollow.performClick();
		idleUntil(() -> "关注他/她".contentEquals(unfollow.getText()), "the unfollow");
		assertFalse(follows("amy", "bob"));

		SocialTestSupport.pullDown((PullToRefreshListView) space.findViewById(R.id.list));
		idleUntil(() -> "加关注".contentEquals(((TextView) follow).getText()), "the refreshed space");
		assertTrue(follow.isEnabled());
		assertEquals("1", text(header, R.id.fans));
	}
}
