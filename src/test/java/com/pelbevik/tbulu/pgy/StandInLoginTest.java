package com.pelbevik.tbulu.pgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.ui.MainActivity;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The password login against the stand-in server, from LoginActivity over MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StandInLoginTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		Servers.pointAt(server);
		PostMethod reg = new PostMethod("http://127.0.0.1:" + server.port() + "/reg");
		reg.setRequestEntity(new MultipartRequestEntity(new Part[] { new StringPart("userName", "traveler", "utf-8"),
				new StringPart("passWord", "secret1", "utf-8"), new StringPart("accountType", "0", "utf-8") }, reg.getParams()));
		assertEquals(200, new HttpClient().executeMethod(reg));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Types the name and password, taps 登录 and idles until the answer has been handled. */
	private static LoginActivity login(String name, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userName)).setText(name);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		for (int i = 0; i < 200 && !login.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	@Test
	public void goodPasswordLogsInAndMainShowsTheUser() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(login("traveler", "secret1").isFinishing());
		AccountManager am = ManagerFactory.getInstance().getManager(main, AccountManager.class);
		assertTrue(am.isLogined());
		assertEquals("traveler", am.getAccountEntry().userRole.username);
		// MineFragment takes the "logined" broadcast and shows the signed-in user's own header.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_user_nick_name).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = login("traveler", "wrong");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(ManagerFactory.getInstance().<AccountManager>getManager(login, AccountManager.class).isLogined());
	}
}
