/*
 * Checks MessageActivity, reached from My space's msg_panel, against the SocialTestSupport server.
 * seed gives amy three messages from bob: a follow, a comment and a praise on her diary. The tests
 * list these messages and follow a reply into CommentListActivity. They also delete a message in
 * edit mode, fetch twice without storing duplicates, and reuse a follow row's view for a comment.
 * Stored messages are counted through MessageDB under the logged-in account's id.
 */
package com.pelbevik.tbulu.pgy.social;

import static com.pelbevik.tbulu.pgy.Screens.findByText;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.idleUntil;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.row;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.MessageDB;
import com.pelbevik.tbulu.pgy.logic.entry.item.MessageItem;
import com.pelbevik.tbulu.pgy.ui.CommentListActivity;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.MessageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: my messages, from My space's message panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MessagesTest {

	@Rule
	public final SocialTestSupport s = new SocialTestSupport();

	/** amy's diary, followed, commented and praised by bob. */
	private AccountManager seed() {
		s.user("amy");
		long did = s.diary("amy", "amy的日记");
		s.user("bob");
		s.follow("bob", "amy");
		// dataType 41 with the diary id addresses amy's diary for both the comment and the praise;
		// the reply intent later carries the same 41.
		s.as("bob", "/commentCommit", "dataType", 41, "dataId", did, "content", "写得好");
		s.as("bob", "/userPraised", "dataType", 41, "dataId", did, "count", 1);
		// The logged-in account is returned so tests can query MessageDB by its id.
		return s.login("amy");
	}

	private static ListView rows(MessageActivity a) {
		return a.findViewById(R.id.list);
	}

	@Test
	public void messagesAreListedRepliedToAndDeletedLocally() {
		AccountManager am = seed();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.msg_panel).performClick();
		// Robolectric records the start request without launching the activity, so the screen is
		// built from the recorded intent.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, started(main, MessageActivity.class)).setup().get();
		// Three rows: the follow, the praise and the comment.
		idleUntil(() -> rows(messages).getChildCount() == 3, "the messages");
		assertNotNull(row(rows(messages), "bob昵称 关注了你!"));
		assertNotNull(row(rows(messages), "赞了你的旅行日记“amy的日记”"));
		View comment = row(rows(messages), "评论了你的旅行日记“amy的日记”");
		assertEquals("写得好", ((TextView) comment.findViewById(R.id.reply_content)).getText().toString());

		// Replying opens CommentListActivity for the commented diary, with bob as otherauthor.
		comment.findViewById(R.id.resend_btn).performClick();
		Intent reply = started(messages, CommentListActivity.class);
		assertEquals(41, reply.getIntExtra("dataType", 0));
		assertEquals(s.id("bob"), reply.getLongExtra("otherauthor", 0));

		findByText(messages.getWindow().getDecorView(), "编辑").performClick();
		// The condition is already true, so the call only lets the edit mode take effect before
		// the rows are read again.
		idleUntil(() -> true, "the edit mode");
		View follow = row(rows(messages), "bob昵称 关注了你!");
		follow.findViewById(R.id.message_del).performClick();
		// The delete asks for confirmation; alter_positive on the newest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.alter_positive).performClick();
		idleUntil(() -> rows(messages).getAdapter().getCount() == 2, "the delete");
		assertNull(row(rows(messages), "bob昵称 关注了你!"));
		// amy's stored messages also drop to two, so the delete reaches MessageDB.
		assertEquals(2, MessageDB.getInstance(RuntimeEnvironment.getApplication()).queryAll(am.getAccountId()).size());
	}

	@Test
	public void messagesFetchedAgainAreNotStoredTwice() {
		AccountManager am = seed();
		// The first screen fetches and stores the three messages.
		MessageActivity first = Robolectric.buildActivity(MessageActivity.class).setup().get();
		idleUntil(() -> rows(first).getAdapter().getCount() == 3, "the messages");
		// Only create() runs, so the observer is attached before the rest of the screen's
		// lifecycle and any idling.
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).create().get();
		// the stored messages show at once; the answer then clears the list and fills it again
		int[] changes = { 0 };
		rows(again).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		idleUntil(() -> changes[0] >= 2, "the messages again");
		// Three stored and three listed after the second fetch: messages already in MessageDB are
		// not added again.
		assertEquals(3, MessageDB.getInstance(RuntimeEnvironment.getApplication()).queryAll(am.getAccountId()).size());
		assertEquals(3, rows(again).getAdapter().getCount());
	}

	@Test
	public void aFollowRowShownAgainForACommentShowsTheComment() {
		seed();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		idleUntil(() -> rows(messages).getChildCount() == 3, "the messages");
		// Indexes of the message with msgType 7 and of the one with msgType 1004, as the variable
		// names take them; a type that is absent leaves its index at 0.
		int follow = 0, comment = 0;
		for (int i = 0; i < 3; i++) {
			int type = ((MessageItem) rows(messages).getAdapter().getItem(i)).msgType;
			follow = type == 7 ? i : follow;
			comment = type == 1004 ? i : comment;
		}
		// The comment row is built with the follow row passed as convertView, so the adapter must
		// show the reply part again and fill it rather than keep the follow row's state.
		View row = rows(messages).getAdapter().getView(comment, rows(messages).getAdapter().getView(follow, null, rows(messages)), rows(messages));
		assertEquals(View.VISIBLE, row.findViewById(R.id.replay_part).getVisibility());
		assertEquals("写得好", ((TextView) row.findViewById(R.id.reply_content)).getText().toString());
	}
}
