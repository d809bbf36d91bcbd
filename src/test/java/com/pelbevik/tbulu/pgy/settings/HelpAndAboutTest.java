/*
 * Covers the help screens. The FAQ is checked against the qa.txt asset, and About is checked
 * twice: once as installed and once after installOlderRelease lowers the installed version in
 * place. The update check runs against the test server in the background, so each check waits
 * until the notify label becomes visible. One test points the update server at a port where
 * nothing listens to show the timeout toast. The introduction test follows the about_me click to
 * WebShowActivity and waits for its image span to load.
 */
package com.pelbevik.tbulu.pgy.settings;

import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.clickStarts;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.open;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.ui.AboutActivity;
import com.pelbevik.tbulu.pgy.acount.ui.QAActivity;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.WebShowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** FAQ, About with its update check against the maker's update service, and the introduction page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class HelpAndAboutTest {

	/**
	 * Starts a server for each test, which serves the update answer, the apk and the introduction
	 * image.
	 */
	@Rule
	public final SettingsTestSupport.StandIn standIn = new SettingsTestSupport.StandIn();

	/** Makes the installed app the 0.9 release, older than the newest the update service holds. */
	private static void installOlderRelease() {
		// Changes the package manager's own PackageInfo, so only screens opened after this call
		// see the lower version.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionCode = 0;
		info.versionName = "0.9";
	}

	@Test
	public void faqListsTheAssetQuestionsAndARowOpensAndClosesItsAnswer() throws Exception {
		String[] lines;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("qa.txt")) {
			lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
		}
		QAActivity qa = open(QAActivity.class);
		View root = qa.getWindow().getDecorView();
		assertTrue(Screens.visibleTexts(root).contains(lines[0]));
		// The answer stays hidden until its question's row is clicked.
		assertTrue(!Screens.visibleTexts(root).contains(lines[1]));
		View question = Screens.findByText(root, lines[0]);
		((View) question.getParent()).performClick();
		assertTrue(Screens.visibleTexts(root).contains(lines[1]));
		((View) question.getParent()).performClick();
		assertTrue(!Screens.visibleTexts(root).contains(lines[1]));
	}

	@Test
	public void aboutShowsTheVersionAndTheNewestAlreadyThenAnUpdateThatOpensItsPackage() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		Button update = about.findViewById(R.id.update);
		TextView notify = about.findViewById(R.id.update_notify);
		assertEquals("1.0", update.getText().toString());
		// The update answer arrives asynchronously, and the label only becomes visible once it
		// has.
		until("the update answer", () -> notify.getVisibility() == View.VISIBLE);
		assertEquals("当前已是最新版本", notify.getText().toString());
		update.performClick();
		// When the installed version is already the newest, clicking update starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		installOlderRelease();
		// Reopened because the version is read when the screen opens, not when it changes.
		about = open(AboutActivity.class);
		TextView notify2 = about.findViewById(R.id.update_notify);
		assertEquals("0.9", ((Button) about.findViewById(R.id.update)).getText().toString());
		until("the update answer", () -> notify2.getVisibility() == View.VISIBLE);
		assertEquals("检测到新版本,马上更新吧", notify2.getText().toString());
		about.findViewById(R.id.update).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download opens the newest package's URL; the server's reply starting with "PK" shows
		// that a zip archive, as an apk is, is served there.
		assertTrue(download.getDataString(), download.getDataString().endsWith("/apps/pgy-1.0.apk"));
		assertTrue(SettingsTestSupport.ask(standIn.server, "/apps/pgy-1.0.apk").startsWith("PK"));
	}

	@Test
	public void mainStartCheckOffersTheUpdateAndAFailedCheckIsATimeout() throws Exception {
		installOlderRelease();
		open(MainActivity.class);
		// The list's loading dialog is an AlertDialog too: look for the offer among those shown.
		until("the update dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& d.isShowing() && "发现新版本 1.0".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));

		// Port 1 on localhost has nothing listening, so the About check fails and must show the
		// "超时" toast.
		System.setProperty("pgy.umeng.server", "127.0.0.1:1");
		AboutActivity about = open(AboutActivity.class);
		until("the update answer", () -> about.findViewById(R.id.update_notify).getVisibility() == View.VISIBLE);
		assertEquals("超时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutMeShowsTheIntroductionWithItsImageLoaded() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		// clickStarts only returns the recorded intent, so the screen is opened from it
		// explicitly.
		Intent intent = clickStarts(about, R.id.about_me, WebShowActivity.class);
		WebShowActivity web = open(WebShowActivity.class, intent);
		TextView content = web.findViewById(R.id.web_content);
		assertTrue(content.getText().toString().startsWith("旅行日记"));
		until("the image", () -> {
			ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
			// Done once exactly one image span exists whose drawable bounds are 160 wide, meaning
			// the picture has loaded.
			return images.length == 1 && images[0].getDrawable().getBounds().width() == 160;
		});
	}
}
