/*
 * Drives the registration, login and forgot-password flows of the login screen through Robotium.
 * The tests type into edit fields by index and press buttons by label or index. Each test clears
 * the log first, so that every assertion can wait for the validation or result message the app
 * logs after each press. Fixed sleeps give screen changes and submissions time to finish.
 */
package com.pelbevik.tbulu.pgy.ui;

import com.pelbevik.tbulu.pgy.BaseTestCase;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;

public class LoginTest extends BaseTestCase<LoginActivity> {

	public LoginTest() {
		super(LoginActivity.class);
	}
	
	/**
	 * 注册测试
	 * @throws InterruptedException
	 */
	public void testReg() throws InterruptedException {
		solo.clearLog();
		solo.clickOnText("注册");
		Thread.sleep(1000);
		solo.clickOnText("账号注册");
		
		//用户名校验
		solo.enterText(0, "21$@@");
		solo.clickOnButton("注册");
		assertTrue("特殊字符用户名过滤失败", solo.waitForLogMessage("用户名输入至少2个中英数合法字符"));
		solo.clearEditText(0);
		solo.clickOnButton("注册");
		assertTrue("空用户名过滤失败", solo.waitForLogMessage("用户名输入至少2个中英数合法字符"));
		// Builds the user name from this instance's hash code, so it usually differs between runs.
		solo.enterText(0, "demo" + this.hashCode());
		
		//密码校验
		solo.enterText(1, "123");
		solo.clickOnButton("注册");
		assertTrue("密码长度错误", solo.waitForLogMessage("密码输入至少4个合法字符"));
		solo.clearEditText(1);
		solo.clickOnButton("注册");
		assertTrue("密码过滤为空错误", solo.waitForLogMessage("密码输入至少4个合法字符"));
		solo.enterText(1, "123456");
		solo.clickOnButton("注册");
		assertTrue("匹配为空错误", solo.waitForLogMessage("确认密码不能为空"));
		solo.enterText(2, "1234");
		solo.clickOnButton("注册");
		assertTrue("匹配错误", solo.waitForLogMessage("两次密码输入不相同"));
		// enterText appends rather than replaces, so "1234" plus "56" becomes "123456" and matches
		// the password.
		solo.enterText(2, "56");
		
		//注册提交
		solo.clickOnButton("注册");
		Thread.sleep(6000);
		assertTrue("注册失败", solo.waitForLogMessage("注册成功！"));
		//完成注册后登陆
		Thread.sleep(3000);
		assertTrue("登录失败", solo.waitForLogMessage("登录成功"));
	}

	/**
	 * 登录测试
	 * @throws InterruptedException
	 */
	public void testLogin() throws InterruptedException {
		solo.clearLog();
		
		// The password is filled while the user name stays empty, so only the empty-name check
		// should fire.
		solo.enterText(1, "222222");
		solo.clickOnButton("登录");
		Thread.sleep(1000);
		assertTrue("用户名为空校验失败", solo.waitForLogMessage("用户名不能为空"));
		// Clearing the password makes the next press test an empty password with a name present.
		solo.clearEditText(1);

		solo.enterText(0, "demo");
		solo.clickOnButton("登录");
		Thread.sleep(1000);
		assertTrue("密码为空校验失败", solo.waitForLogMessage("密码不能为空"));
		
		solo.enterText(1, "222222");
		solo.clickOnButton("登录");
		Thread.sleep(10000);
		assertTrue("登录失败", solo.waitForLogMessage("登录成功"));
	}
	
	/**
	 * 忘记密码测试
	 * @throws InterruptedException
	 */
	public void testForgetPwd() throws InterruptedException {
		solo.clearLog();
		
		solo.clickOnText("忘记密码");
		Thread.sleep(1000);
		//邮箱非空判断测试
		solo.clickOnButton(0);
		assertTrue("邮箱非空判断失败", solo.waitForLogMessage("邮箱不能为空"));
		solo.enterText(0, "dadasdsadw@dad");
		solo.clickOnButton(0);
		assertTrue("邮箱非空判断失败", solo.waitForLogMessage("邮箱格式错误"));
		solo.clearEditText(0);
		solo.enterText(0, "tester@mail.example");
		solo.clickOnButton(0);
		assertTrue("邮箱发送失败", solo.waitForLogMessage("邮件已发送"));
		
		// Resets the log before the SMS checks.
		solo.clearLog();
		//短信非空判断测试
		solo.clickOnButton(1);
		assertTrue("手机号码为空判断失败", solo.waitForLogMessage("号码不能为空"));
		solo.enterText(1, "12345678901");//错误的手机号码
		solo.clickOnButton(1);
		assertTrue("手机号码错误判断失败", solo.waitForLogMessage("手机号码输入错误"));
		solo.clearEditText(1);
		solo.enterText(1, "13800138000");
		solo.clickOnButton(1);
		assertTrue("短信发送失败", solo.waitForLogMessage("短信已发送"));
	}
}
