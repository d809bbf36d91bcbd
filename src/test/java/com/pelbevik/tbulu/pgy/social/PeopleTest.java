/*
 * Checks another user's space, the fans and follows lists, and finding people by recommendation,
 * search and phone contacts. Screens are opened either through open(), which builds an Intent from
 * key-value pairs, or from the intents that started reports after a click. Every follow made on
 * screen is checked with follows(), which reads the follows list from the SocialTestSupport
 * server. Contacts is registered as the contacts provider wherever phone contacts are read.
 * followOffered checks that a followed row stays followed when its view is built anew.
 */
package com.pelbevik.tbulu.pgy.social;

import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.idleUntil;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.row;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.SocialActivity;
import com.pelbevik.tbulu.pgy.ui.SocialAddActivity;
import com.pelbevik.tbulu.pgy.ui.TelPhoneListActivity;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.UserSettingActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 2 to 4: another user's space, fans and follows, and finding people. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PeopleTest {

	@Rule
	public final SocialTestSupport s = new SocialTestSupport();

	/**
	 * extras are key-value pairs of even length, with String keys and values that are Long,
	 * Integer or else cast to String. An int literal such as 1 boxes to Integer and is put as an
	 * int extra, read back by getIntExtra.
	 */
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
		// setup runs create, start and resume, so the screen is live on return.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static ListView rows(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Whether "from" follows "to", as the stand-in's follows list of "from" says. */
	private boolean follows(String from, String to) {
		// The follows list is requested with type 2 for the uid of from.
		JsonObject list = s.call("/socialList", "type", 2, "uid", s.id(from));
		// The trailing comma keeps id 1 from matching 12 in the serialized fitems; an answer
		// without fitems counts as not following.
		return list.has("fitems") && list.get("fitems").toString().contains("\"userId\":" + s.id(to) + ",");
	}

	private static void search(Activity a, String key) {
		EditText editor = a.findViewById(R.id.search_text);
		editor.setText(key);
		// Only the key-up of Enter is dispatched, which the tested screens take as the start of
		// the search.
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
		// The name given in userName shows at once, before the space's data arrives.
		UserInfoActivity space = open(UserInfoActivity.class, "uid", s.id("bob"), "userName", "bob昵称");
		assertTrue(Screens.visibleTexts(space.getWindow().getDecorView()).contains("bob昵称"));
		// The header views are reached through the root view of picon.
		View header = space.findViewById(R.id.picon).getRootView();
		// cat's follow gives bob one fan, and bob follows nobody, hence 0 follows.
		idleUntil(() -> "1".equals(text(header, R.id.fans)) && row(rows(space), "bob的日记") != null, "bob's space");
		assertEquals("0", text(header, R.id.attention));
		assertEquals("bob的签名", text(header, R.id.sign));
		assertEquals("旅行日记 (1)", text(header, R.id.diary_title));

		View follow = header.findViewById(R.id.add_attention);
		assertEquals(View.VISIBLE, follow.getVisibility());
		// A follow relabels the button "已关注", and the server then lists bob among amy's follows.
		follow.performClick();
		idleUntil(() -> "已关注".contentEquals(((TextView) follow).getText()), "the follow");
		assertTrue(follows("amy", "bob"));

		// Tapping the avatar opens bob's profile, which amy cannot edit: nick_name is disabled,
		// mine_panel is hidden and ver_msg offers to unfollow.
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

		// The space learns of the unfollow only after a pull-down reloads it; it then offers "加关注"
		// again, and cat is bob's only fan.
		SocialTestSupport.pullDown((PullToRefreshListView) space.findViewById(R.id.list));
		idleUntil(() -> "加关注".contentEquals(((TextView) follow).getText()), "the refreshed space");
		assertTrue(follow.isEnabled());
		assertEquals("1", text(header, R.id.fans));
	}

	@Test
	public void fansAndFollowsAreListedSearchedAndFollowedFromARow() throws Exception {
		s.user("bob");
		s.user("cat");
		s.user("dan");
		s.user("amy");
		s.follow("amy", "bob");
		s.follow("amy", "cat");
		s.follow("dan", "amy");
		s.login("amy");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// amy follows bob and cat, so My space shows 2 follows once loaded.
		idleUntil(() -> "2".equals(text(main.findViewById(R.id.attention_panel), R.id.attention)), "my space's counts");

		main.findViewById(R.id.attention_panel).performClick();
		SocialActivity follows = Robolectric.buildActivity(SocialActivity.class, started(main, SocialActivity.class)).setup().get();
		assertTrue(Screens.visibleTexts(follows.getWindow().getDecorView()).contains("我的关注"));
		idleUntil(() -> row(rows(follows), "bob昵称") != null && row(rows(follows), "cat昵称") != null, "my follows");
		// btn_start opens search; searching "cat" leaves only cat's row, and cancel brings bob's
		// row back.
		follows.findViewById(R.id.btn_start).performClick();
		search(follows, "cat");
		idleUntil(() -> row(rows(follows), "bob昵称") == null && row(rows(follows), "cat昵称") != null, "the search");
		follows.findViewById(R.id.cancel).performClick();
		idleUntil(() -> row(rows(follows), "bob昵称") != null, "the follows again");

		main.findViewById(R.id.fans_panel).performClick();
		SocialActivity fans = Robolectric.buildActivity(SocialActivity.class, started(main, SocialActivity.class)).setup().get();
		idleUntil(() -> row(rows(fans), "dan昵称") != null, "my fans");
		// dan follows amy but not back, so his row offers a follow; following him raises
		// MainActivity's count to 3 and shows on the server.
		View follow = row(rows(fans), "dan昵称").findViewById(R.id.attention_btn);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		idleUntil(() -> "3".equals(text(main.findViewById(R.id.attention_panel), R.id.attention)), "the follow count");
		assertTrue(follows("amy", "dan"));
	}

	@Test
	public void fansListRequestsEachPageOnce() throws Exception {
		s.user("amy");
		for (int i = 1; i <= 25; i++) {
			s.user("fan" + i);
			s.follow("fan" + i, "amy");
		}
		s.login("amy");
		SocialActivity fans = open(SocialActivity.class, "type", 1, "uid", s.id("amy"));
		idleUntil(() -> rows(fans).getAdapter().getCount() == 20, "the first page");
		SocialTestSupport.scrollToEnd((PullToRefreshListView) fans.findViewById(R.id.list));
		idleUntil(() -> rows(fans).getAdapter().getCount() == 25, "the second page");
	}

	@Test
	public void peopleAreFoundByRecommendationAndSearchAndFollowed() throws Exception {
		s.user("bob");
		s.user("cat");
		s.user("dan");
		s.user("amy");
		s.follow("cat", "bob");
		s.follow("amy", "dan");
		s.login("amy");
		// amy already follows dan, so of bob, cat and dan only two are recommended and dan is
		// absent; bob is expected first.
		SocialAddActivity add = open(SocialAddActivity.class, "type", 3, "uid", s.id("amy"));
		idleUntil(() -> rows(add).getAdapter().getCount() == 2, "the recommended people");
		assertEquals("bob昵称", text(rows(add).getChildAt(0), R.id.user_name));
		assertNull(row(rows(add), "dan昵称"));

		add.findViewById(R.id.rl_phone_contact).performClick();
		// The phone-contact entry opens TelPhoneListActivity with type 4.
		assertEquals(4, started(add, TelPhoneListActivity.class).getIntExtra("type", 0));

		search(add, "cat");
		idleUntil(() -> rows(add).getAdapter().getCount() == 1 && row(rows(add), "cat昵称") != null, "the search");
		// While search results show, the phone-contact entry is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.rl_phone_contact).getVisibility());
		row(rows(add), "cat昵称").findViewById(R.id.attention_btn).performClick();
		idleUntil(() -> follows("amy", "cat"), "the follow");
	}

	/** Two contacts with numbers, one without; the code asks for the numbers of each contact that has one. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is id, display name and number, with null for a contact without one.
		 */
		private static final String[][] PEOPLE = { { "1", "Eve", "138 0000 0001" }, { "2", "Nobody", null }, { "3", "Gus", "137 0000 0009" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A query on the phone URI returns only the number of the contact whose id is args[0],
			// so args must hold that id. Any other URI lists every contact with HAS_PHONE_NUMBER 1
			// or 0. For args {"1"} the cursor holds "138 0000 0001"; for {"2"} it is empty.
			boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(phones ? new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			for (String[] p : PEOPLE) {
				if (!phones)
					c.addRow(new Object[] { p[0], p[1], p[2] == null ? 0 : 1 });
				else if (p[0].equals(args[0]) && p[2] != null)
					c.addRow(new Object[] { p[2] });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; insert, delete and update below
			// change nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneContactsWhoUseTheAppAreListedByTheirNumbersAndFollowed() throws Exception {
		// Registers Contacts under the contacts authority so the screen's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		s.user("eve", "13800000001");
		// eve's number is Eve's "138 0000 0001" without spaces, fay's matches no contact and Gus
		// has no account, so eve is the only row expected.
		s.user("fay", "13900000002");
		s.user("amy");
		s.login("amy");
		TelPhoneListActivity contacts = open(TelPhoneListActivity.class, "type", 4);
		idleUntil(() -> row(rows(contacts), "eve昵称") != null, "the contacts who use the app");
		assertEquals(1, rows(contacts).getAdapter().getCount());
		row(rows(contacts), "eve昵称").findViewById(R.id.attention_btn).performClick();
		idleUntil(() -> follows("amy", "eve"), "the follow");
	}

	/** A followed user's space leaves my offline profile mine, and holds one page when it is recreated. */
	@Test
	public void aFollowedUsersSpaceLeavesMyOfflineProfileMineAndHoldsOnePageWhenRecreated() {
		s.user("bob");
		s.user("amy");
		s.follow("amy", "bob");
		s.login("amy");
		// My space loads amy's own signature before bob's space is opened.
		TextView sign = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.sign);
		idleUntil(() -> "amy的签名".contentEquals(sign.getText()), "my space");
		// Only uid is passed; amy follows bob, so the button reads "已关注".
		ActivityController<UserInfoActivity> space = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("uid", s.id("bob"))).setup();
		TextView follow = space.get().findViewById(R.id.add_attention);
		idleUntil(() -> "已关注".contentEquals(follow.getText()), "bob's space");
		// After recreate the container must hold one page, not the old one plus a new one.
		space.recreate();
		assertEquals(1, ((ViewGroup) space.get().findViewById(R.id.containerLay)).getChildCount());

		s.stop();
		// With the server stopped, a new MainActivity must still show amy's own signature, not one
		// left by bob's space.
		TextView offline = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.sign);
		idleUntil(() -> offline.getText().length() > 0, "my cached profile");
		assertEquals("amy的签名", offline.getText().toString());
	}

	/** Whether the follow button of the list's first row, shown again, still offers a follow. */
	private static boolean followOffered(Activity a) {
		// Builds row 0 anew with no convertView; a follow button that still has a click listener
		// still offers a follow. Each list checked holds a single row at that point, so row 0 is
		// the one just followed.
		return rows(a).getAdapter().getView(0, null, rows(a)).findViewById(R.id.attention_btn).hasOnClickListeners();
	}

	@Test
	public void aRowFollowedFromAListIsShownAsFollowedWhenShownAgain() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		s.user("eve", "13800000001");
		s.user("cat");
		s.user("dan");
		s.user("amy");
		s.follow("dan", "amy");
		s.login("amy");
		SocialActivity fans = open(SocialActivity.class, "type", 1, "uid", s.id("amy"));
		idleUntil(() -> row(rows(fans), "dan昵称") != null, "my fans");
		row(rows(fans), "dan昵称").findViewById(R.id.attention_btn).performClick();
		idleUntil(() -> !followOffered(fans), "the fan followed back");
		assertTrue(follows("amy", "dan"));

		SocialAddActivity add = open(SocialAddActivity.class, "type", 3, "uid", s.id("amy"));
		search(add, "cat");
		idleUntil(() -> row(rows(add), "cat昵称") != null && rows(add).getAdapter().getCount() == 1, "the search");
		row(rows(add), "cat昵称").findViewById(R.id.attention_btn).performClick();
		idleUntil(() -> !followOffered(add), "the found user followed");

		TelPhoneListActivity contacts = open(TelPhoneListActivity.class, "type", 4);
		idleUntil(() -> row(rows(contacts), "eve昵称") != null, "the contacts who use the app");
		row(rows(contacts), "eve昵称").findViewById(R.id.attention_btn).performClick();
		idleUntil(() -> !followOffered(contacts), "the contact followed");
		assertTrue(follows("amy", "eve"));
	}
}
