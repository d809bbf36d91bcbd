/*
 * Tests CommentListActivity. The screen is opened either from a diary's comment button or directly
 * with the diary id, data type 41 and the author. Comments are seeded through call with
 * COMMENT_COMMIT as whichever user login chose last. The list is read from the inner ListView of
 * the PullToRefreshListView. The helpers send, scrollToEnd and back drive the input box, the
 * paging listener and the back key. The tests cover writing and praising, the owner's replies and
 * a writer deleting a comment, paging that stops after a short page, and back cancelling a reply.
 */
package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.CommentListActivity;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

/** The comments of a diary: the paged list, writing, replying, deleting and praising from there. */
public class CommentListTest extends DiaryTestSupport {

	@Test
	public void commentsAreWrittenPraisedAndTheDiaryShowsTheTotals() throws Exception {
		long did = readersDiary("山顶", "登山");
		// The diary is the one the test server holds, so the comment screen starts from an
		// uploaded entry with a server id.
		DiaryDetailActivity diary = open(DiaryDetailActivity.class, "diaryEntry", served(did));
		click(diary, R.id.comment);
		// The intent the diary screen started is kept so that returnResult can deliver the comment
		// screen's result back through it.
		Intent toComments = started(diary);
		CommentListActivity a = open(CommentListActivity.class, toComments);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.comment_list)).getRefreshableView();

		send(a, "真美");
		waitUntil("the comment", () -> list.getAdapter().getCount() == 1);
		assertEquals("评论成功", toast());
		assertTrue(rows(list).toString(), rows(list).get(0).contains("真美"));
		// Text of spaces only counts as empty and is not sent.
		send(a, "   ");
		assertEquals("评论内容不能为空", toast());

		click(a, R.id.good_btn);
		// the button changes once the app has the server's answer
		ImageButton good = a.findViewById(R.id.good_btn);
		waitUntil("the praise", () -> shadowOf(good.getDrawable()).getCreatedFromResId() == R.drawable.ic_good_done);
		// The server's count confirms that the praise was stored, not only that the icon changed.
		assertEquals(1, served(did).good.intValue());
		// back on the diary: one praise, one comment
		((ViewGroup) a.findViewById(R.id.leftButtonLay)).getChildAt(0).performClick();
		returnResult(diary, toComments, a);
		assertEquals("1", text(diary, R.id.good_text));
		assertEquals("1", text(diary, R.id.comment_text));
	}

	@Test
	public void theOwnerRepliesAndTheWriterDeletesOwnComment() throws Exception {
		long owner = login("writer");
		long did = uploadedDiary("山顶", "登山");
		long readerId = login("reader");
		// The reader's comment is added directly on the server, so the list opened next starts
		// with one row.
		call(MethodType.COMMENT_COMMIT, "dataId", did, "dataType", 41, "author", owner, "content", "真美");

		login("writer");
		CommentListActivity a = open(CommentListActivity.class, "dataId", did, "dataType", 41, "author", owner);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.comment_list)).getRefreshableView();
		waitUntil("the comment", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The reply button makes that comment's writer the reply target, shown as the input hint
		// with an @ before the name.
		row.findViewById(R.id.comment_resend_btn).performClick();
		assertEquals("@reader", ((EditText) a.findViewById(R.id.content)).getHint().toString());
		send(a, "谢谢");
		// a reply is sent as data type 10 on the comment; the next comment is on the diary again
		waitUntil("the reply", () -> list.getAdapter().getCount() == 2);
		send(a, "欢迎再来");
		waitUntil("the comment", () -> list.getAdapter().getCount() == 3);
		List<List<String>> rows = rows(list);
		// Rows run newest first: row 0 is the last comment, and row 1 is the reply, shown as
		// @name:text.
		assertTrue(rows.toString(), rows.get(0).contains("欢迎再来") && rows.get(1).contains("@reader:谢谢"));
		// from a message: the answer names the user in its text and stays on the diary
		CommentListActivity fromMessage = open(CommentListActivity.class, "dataId", did, "dataType", 41, "author", owner,
				"responseUserName", "reader", "otherauthor", readerId);
		// Opened with responseUserName and otherauthor, the screen starts out already replying to
		// that user.
		assertEquals("@reader", ((EditText) fromMessage.findViewById(R.id.content)).getHint().toString());
		send(fromMessage, "常来");
		assertEquals("评论成功", toast());

		// the reader sees no reply button, and deletes a comment of their own
		login("reader");
		a = open(CommentListActivity.class, "dataId", did, "dataType", 41, "author", owner);
		ListView readerList = ((PullToRefreshListView) a.findViewById(R.id.comment_list)).getRefreshableView();
		// Four rows: the first comment, the reply, the later comment, and the answer sent from the
		// message screen.
		waitUntil("the comments", () -> readerList.getAdapter().getCount() == 4);
		assertTrue(rows(readerList).get(0).contains("@reader:常来"));
		View own = readerList.getAdapter().getView(3, null, readerList);
		assertEquals(View.GONE, own.findViewById(R.id.comment_resend_btn).getVisibility());
		// The row from getView has no parent, so it is given one before the long click.
		new android.widget.FrameLayout(a).addView(own);
		own.performLongClick();
		assertEquals(View.VISIBLE, own.findViewById(R.id.comment_del).getVisibility());
		own.findViewById(R.id.comment_del).performClick();
		waitUntil("the deletion", () -> readerList.getAdapter().getCount() == 3);
		assertEquals("已删除", toast());
		// The server's count drops from four to three.
		assertEquals(3, served(did).comment.intValue());
	}

	@Test
	public void pagingEndsOnAShortPage() throws Exception {
		long owner = login("writer");
		long did = uploadedDiary("山顶", "登山");
		// 21 comments are one more than a page of 20, so the second page holds only c0, the
		// oldest.
		for (int i = 0; i < 21; i++)
			call(MethodType.COMMENT_COMMIT, "dataId", did, "dataType", 41, "author", owner, "content", "c" + i);
		CommentListActivity a = open(CommentListActivity.class, "dataId", did, "dataType", 41, "author", owner);
		PullToRefreshListView refresh = a.findViewById(R.id.comment_list);
		ListView list = refresh.getRefreshableView();
		waitUntil("page 1", () -> list.getAdapter().getCount() == 20);
		scrollToEnd(refresh);
		waitUntil("page 2", () -> list.getAdapter().getCount() == 21);
		// Rows run newest first, so the oldest comment, c0, is the last row.
		assertTrue(rows(list).get(20).contains("c0"));
		// the short page was the last: more comments are not asked for until a refresh
		for (int i = 21; i < 41; i++)
			call(MethodType.COMMENT_COMMIT, "dataId", did, "dataType", 41, "author", owner, "content", "c" + i);
		scrollToEnd(refresh);
		// The sleep gives any wrongly made page request time to arrive before the count and the
		// missing c40 are checked.
		Thread.sleep(300);
		waitUntil("nothing more", () -> list.getAdapter().getCount() == 21);
		assertFalse(rows(list).toString().contains("c40"));
	}

	private static void send(CommentListActivity a, String text) {
		((EditText) a.findViewById(R.id.content)).setText(text);
		click(a, R.id.btn_send);
	}

	private static void scrollToEnd(PullToRefreshListView refresh) {
		ListView list = refresh.getRefreshableView();
		int n = list.getAdapter().getCount();
		// The last five of n rows are reported visible, followed by the idle state, and the view
		// reads that as the end of the list; for 20 rows this gives first visible 15, 5 visible,
		// 20 in total.
		refresh.onScroll(list, n - 5, 5, n);
		refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void backCancelsAReplyFirstThenLeaves() throws Exception {
		long owner = login("writer");
		long did = uploadedDiary("山顶", "登山");
		login("reader");
		call(MethodType.COMMENT_COMMIT, "dataId", did, "dataType", 41, "author", owner, "content", "真美");
		login("writer");
		CommentListActivity a = open(CommentListActivity.class, "dataId", did, "dataType", 41, "author", owner);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.comment_list)).getRefreshableView();
		waitUntil("the comment", () -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.comment_resend_btn).performClick();
		// no view holds the focus
		assertEquals(null, a.getCurrentFocus());
		// With a reply target set, the first back only cancels the reply and the screen stays
		// open.
		back(a);
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	private static void back(CommentListActivity a) {
		// Both the down and the up events are dispatched, the pair a real key press sends.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
