/*
 * Checks the tell-friends screen and the share account screen. Each share row must end in the
 * "分享成功" toast, and SMS must start a SENDTO intent. On the account screen, a row whose
 * authorization succeeds becomes disabled, one that fails stays enabled, and a reopened screen
 * keeps those states. The UMSocialService failure switch is static, so it is reset after every
 * test.
 */
package com.pelbevik.tbulu.pgy.settings;

import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.clickStarts;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.ui.ShareAcountActivity;
import com.pelbevik.tbulu.pgy.acount.ui.TalkFriendsActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Telling friends through each share row or SMS, and linking the share accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SharingTest {

	/**
	 * The switch would otherwise carry into the tests that run after this one.
	 */
	@After
	public void authWorksAgain() {
		UMSocialService.setOauthFails(false);
	}

	@Test
	public void eachShareRowSharesAndSmsOpensTheMessagingIntentWithTheText() throws Exception {
		TalkFriendsActivity talk = open(TalkFriendsActivity.class);
		for (int row : new int[] { R.id.weixin, R.id.friends, R.id.rl_qq, R.id.qzone, R.id.sina, R.id.tx }) {
			// Reset before each click so the toast checked belongs to this row.
			ShadowToast.reset();
			talk.findViewById(row).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		// The SMS intent names no component, so null skips the class check in clickStarts.
		Intent sms = clickStarts(talk, R.id.mobile, null);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// "smsto:" with no number leaves the recipient for the user to choose.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(talk.getString(R.string.talk2_friend_official), sms.getStringExtra("sms_body"));
	}

	@Test
	public void linkingARowMarksItLinkedAndAFailedLinkLeavesItOpen() throws Exception {
		ShareAcountActivity share = open(ShareAcountActivity.class);
		for (int row : new int[] { R.id.qq_zone, R.id.sina_weibo, R.id.tv_weixin, R.id.tx_weibo })
			assertTrue(share.findViewById(row).isEnabled());

		share.findViewById(R.id.sina_weibo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		// A linked row is disabled so it cannot be linked twice.
		assertFalse(share.findViewById(R.id.sina_weibo).isEnabled());

		// Forces the next authorization to fail.
		UMSocialService.setOauthFails(true);
		share.findViewById(R.id.qq_zone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertTrue(share.findViewById(R.id.qq_zone).isEnabled());

		// A fresh screen must show the saved states: sina disabled, while the failed qq_zone and
		// the untouched tx_weibo stay enabled.
		ShareAcountActivity again = open(ShareAcountActivity.class);
		assertFalse(again.findViewById(R.id.sina_weibo).isEnabled());
		assertTrue(again.findViewById(R.id.qq_zone).isEnabled());
		assertTrue(again.findViewById(R.id.tx_weibo).isEnabled());
	}
}
