/*
 * Sends feedback from two screens and checks the result through the test server's /feedback
 * endpoint. Setup reads the default conversation id from UmengFeedbackUtil, and every query passes
 * it as fbUser. send types the text, clicks send, expects the success toast, then polls the server
 * until its reply contains the sender-tagged text. Each test adds a developer answer through the
 * same endpoint with type "dev_reply", then reopened opens a fresh screen and waits until both
 * texts are visible in its reply list.
 */
package com.pelbevik.tbulu.pgy.settings;

import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.ask;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.login;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.open;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.ui.CallBackPageActivity;
import com.pelbevik.tbulu.pgy.ui.ConversationActivity;
import com.pelbevik.tbulu.pgy.utils.UmengFeedbackUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback through the maker's feedback service: CallBackPageActivity, and the older ConversationActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FeedbackTest {

	/**
	 * Starts a server for each test and points the app's server settings at it.
	 */
	@Rule
	public final SettingsTestSupport.StandIn standIn = new SettingsTestSupport.StandIn();
	/**
	 * The conversation id both tests use as fbUser, so the messages sent and the developer answers
	 * land in the same conversation.
	 */
	private String user;

	@Before
	public void start() {
		user = UmengFeedbackUtil.getInstace(RuntimeEnvironment.getApplication()).getDefaultConversation().getId();
	}

	/** Sends text from the screen and waits until the feedback service holds it. */
	private void send(Activity screen, String text, String held) throws Exception {
		((EditText) screen.findViewById(R.id.umeng_fb_reply_content)).setText(text);
		screen.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		// The held text carries the sender after "###", for example "writer(writer)" when logged
		// in or "游客" as a guest, and it includes the JSON quotes it is matched with.
		until("the service to hold " + held, () -> {
			// BooleanSupplier cannot throw a checked exception, so a failed request is rethrown as
			// an AssertionError and fails the wait.
			try {
				return ask(standIn.server, "/feedback", "fbUser", user).contains(held);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Reopens the screen and waits until its list shows both texts. */
	private static <T extends Activity> List<String> reopened(Class<T> screen, String mine, String dev) throws Exception {
		View list = open(screen).findViewById(R.id.umeng_fb_reply_list);
		// The visible texts are read again on each poll, because the list fills in after the
		// screen opens.
		until("both sides", () -> Screens.visibleTexts(list).contains(mine) && Screens.visibleTexts(list).contains(dev));
		return Screens.visibleTexts(list);
	}

	@Test
	public void feedbackIsSentWithTheSenderAndTheListShowsTheDevelopersAnswer() throws Exception {
		login(standIn.server, "writer");
		send(open(CallBackPageActivity.class), "地图打不开", "\"地图打不开###writer(writer)\"");
		ask(standIn.server, "/feedback", "fbUser", user, "type", "dev_reply", "content", "已修复，请更新");
		List<String> shown = reopened(CallBackPageActivity.class, "地图打不开", "已修复，请更新");
		// The text the user sent must be listed before the developer's answer.
		assertTrue(shown.toString(), shown.indexOf("地图打不开") < shown.indexOf("已修复，请更新"));
	}

	@Test
	public void olderConversationScreenSendsAsGuestAndShowsBothSides() throws Exception {
		ConversationActivity screen = open(ConversationActivity.class);
		send(screen, "hello", "\"hello###游客\"");
		ask(standIn.server, "/feedback", "fbUser", user, "type", "dev_reply", "content", "hi");
		reopened(ConversationActivity.class, "hello", "hi");
		// A different fbUser gets an empty replies array, showing that feedback is kept separately
		// for each conversation.
		assertTrue(ask(standIn.server, "/feedback", "fbUser", "someone else").contains("\"replies\":[]"));
	}
}
