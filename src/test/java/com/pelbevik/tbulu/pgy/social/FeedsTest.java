/*
 * Checks MainActivity's recommended and followed tabs against the server of the SocialTestSupport
 * rule. The tests seed that server with users, diaries and follows and log a user in. Each test
 * builds MainActivity, switches tab with tab(), and waits through idleUntil for rows looked up by
 * text with row. Clicks are checked through the intents that started reports for the target
 * activity. Paging of 20 rows and then the rest, pull-down refresh, the empty tip and the cached
 * first page read back after the server stops are covered too.
 */
package com.pelbevik.tbulu.pgy.social;

import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.idleUntil;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.row;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.adapter.FragmentAdapter;
import com.pelbevik.tbulu.pgy.ui.fragment.AttensionFragment;
import com.pelbevik.tbulu.pgy.ui.fragment.RecommendFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 1: the recommended and the followed diaries on MainActivity's "push" and "attention" tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FeedsTest {

	/**
	 * Each test seeds this rule's server and reads user ids from it through s.
	 */
	@Rule
	public final SocialTestSupport s = new SocialTestSupport();

	/** Opens MainActivity and the tab; the tab's list. */
	private PullToRefreshListView tab(MainActivity main, int tab, Class<?> fragment) {
		// The fragment is looked up by a tag equal to its class name, so tab() waits until a
		// fragment with that tag exists before reaching its list view.
		main.findViewById(R.id.ll_bottom_bar).findViewById(tab).performClick();
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(fragment.getName()) != null, "the tab");
		return main.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView().findViewById(R.id.list);
	}

	/**
	 * The pull-to-refresh widget wraps the ListView whose adapter holds the diaries.
	 */
	private static ListView rows(PullToRefreshListView list) {
		return list.getRefreshableView();
	}

	@Test
	public void feedRowsOpenTheDiaryAndAvatarsTheAuthorsSpace() throws Exception {
		s.user("bob");
		s.diary("bob", "西湖的早晨");
		s.user("amy");
		s.user("cat");
		s.diary("cat", "猫的日记");
		// amy follows bob only, so the recommended tab lists both diaries while the attention tab
		// must list bob's alone.
		s.follow("amy", "bob");
		s.login("amy");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView push = rows(tab(main, R.id.push, RecommendFragment.class));
		idleUntil(() -> row(push, "猫的日记") != null && row(push, "西湖的早晨") != null, "the recommended diaries");
		row(push, "西湖的早晨").performClick();
		Intent detail = started(main, DiaryDetailActivity.class);
		assertEquals("西湖的早晨", ((DiaryEntry) detail.getSerializableExtra("diaryEntry")).title);

		ListView attention = rows(tab(main, R.id.attention, AttensionFragment.class));
		TextView attentionTab = main.findViewById(R.id.ll_bottom_bar).findViewById(R.id.attention);
		// The selected tab's label turns text_green.
		assertEquals(main.getResources().getColor(R.color.text_green), attentionTab.getCurrentTextColor());
		idleUntil(() -> row(attention, "西湖的早晨") != null, "the followed diaries");
		// Exactly one row: cat's diary stays out of the followed feed.
		assertEquals(1, attention.getAdapter().getCount());
		View bobs = row(attention, "西湖的早晨");
		// The row shows bob's nickname as the rule sets it, and its icon opens his space with uid
		// and userName extras.
		assertNotNull(Screens.findByText(bobs, "bob昵称"));
		bobs.findViewById(R.id.icon).performClick();
		Intent space = started(main, UserInfoActivity.class);
		assertEquals(s.id("bob"), space.getLongExtra("uid", 0));
		assertEquals("bob昵称", space.getStringExtra("userName"));
	}

	@Test
	public void recommendedPagesLoadAtTheEndAndRefreshFromTheFirst() throws Exception {
		s.user("bob");
		for (int i = 1; i <= 25; i++)
			s.diary("bob", "日记" + i);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView push = tab(main, R.id.push, RecommendFragment.class);
		idleUntil(() -> rows(push).getAdapter().getCount() == 20, "the first page");
		SocialTestSupport.scrollToEnd(push);
		idleUntil(() -> rows(push).getAdapter().getCount() == 25, "the second page");
		assertEquals("日记1", ((DiaryEntry) rows(push).getAdapter().getItem(24)).title);

		s.diary("bob", "日记26");
		// After 日记26 is posted, a pull-down reloads from the first page: 日记26 is on top and the
		// count is back to 20, so the refresh replaces the loaded pages rather than adding to
		// them.
		SocialTestSupport.pullDown(push);
		idleUntil(() -> "日记26".equals(((DiaryEntry) rows(push).getAdapter().getItem(0)).title), "the refresh");
		assertEquals(20, rows(push).getAdapter().getCount());
	}

	@Test
	public void attentionTipShowsOnlyWhileNoFollowedDiaryIsListed() throws Exception {
		s.user("bob");
		s.diary("bob", "西湖的早晨");
		s.user("amy");
		s.login("amy");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView attention = tab(main, R.id.attention, AttensionFragment.class);
		View tip = main.findViewById(R.id.attention_empty);
		// With nobody followed, the tip shows.
		idleUntil(() -> tip.getVisibility() == View.VISIBLE, "the tip for nobody followed");

		s.follow("amy", "bob");
		// Following bob shows nothing until the pull-down asks the server again; the tip hides
		// once a followed diary is listed.
		SocialTestSupport.pullDown(attention);
		idleUntil(() -> row(rows(attention), "西湖的早晨") != null, "the followed diary");
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void recommendedListShowsItsCachedFirstPageWithoutTheServer() throws Exception {
		s.user("bob");
		s.diary("bob", "西湖的早晨");
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView before = rows(tab(first, R.id.push, RecommendFragment.class));
		idleUntil(() -> row(before, "西湖的早晨") != null, "the recommended diary");
		// The first recommended page is written to a file named after FragmentAdapter's class plus
		// "1_-1", in downCache/object under the app's save root.
		File cached = new File(AppHelper.getFileSaveRoot() + "downCache/object/", FragmentAdapter.class.getName() + "1_-1");
		idleUntil(cached::exists, "the cached first page");

		// With the server stopped, a fresh MainActivity can only show the diary from that file.
		s.stop();
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView after = rows(tab(later, R.id.push, RecommendFragment.class));
		idleUntil(() -> row(after, "西湖的早晨") != null, "the cached diary");
	}
}
