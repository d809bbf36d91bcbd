/*
 * Starts at the splash screen on a first run, swipes through the guide pages and reaches the main
 * screen. It then opens "我的空间" while logged out and expects the login screen. A wrong password
 * must keep that screen, and the correct one must return to MainActivity.
 */
package com.pelbevik.tbulu.pgy.ui;

import com.pelbevik.tbulu.pgy.BaseTestCase;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.robotium.solo.Solo;

public class SplashActivityTest extends BaseTestCase<SplashActivity> {
	
	public SplashActivityTest() {
		super(SplashActivity.class);
	}

	@SuppressWarnings("unchecked")
	public void testGuideAndLogin() throws InterruptedException {
		//滑动引导页测试,
		solo.assertCurrentActivity("非第一次登陆", GuideUserActivity.class);
		// Four right swipes reach the last guide page, where button 0 leads on to the main screen.
		solo.scrollToSide(Solo.RIGHT);
		solo.scrollToSide(Solo.RIGHT);
		solo.scrollToSide(Solo.RIGHT);
		solo.scrollToSide(Solo.RIGHT);
		solo.clickOnButton(0);
		solo.assertCurrentActivity("跳转主界面失败", MainActivity.class);
		
		solo.clickOnText("我的空间");
		Thread.sleep(2000);
		//未登录，跳转到登陆界面
		solo.assertCurrentActivity("已登录", LoginActivity.class);
		//登陆校验
		solo.enterText(0, "demo");
		solo.enterText(1, "222221");
		solo.clickOnButton("登录");
		// Waits at most 600 ms; staying on LoginActivity shows the wrong password was rejected.
		assertTrue("登陆密码校验失败", solo.waitForActivity(LoginActivity.class, 600));
		Thread.sleep(2000);
		// enterText appends, so the old password is cleared before the correct one is typed.
		solo.clearEditText(1);
		solo.enterText(1, "222222");
		solo.clickOnButton("登录");
		solo.assertCurrentActivity("登陆失败", MainActivity.class);
	}
}
