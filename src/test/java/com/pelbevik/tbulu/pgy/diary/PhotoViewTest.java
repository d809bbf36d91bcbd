/*
 * Checks two ways photos are shown under Robolectric. A diary moment with two photos uploaded to
 * the file server is tapped on its second photo; this must open ImagePagers on that photo, with
 * both pages loading bitmaps, and its top-right button must show an ImageEditorDialog that "取消"
 * dismisses. A single local JPEG opened in ImageActivity must zoom on a double tap and return to
 * its fitted scale on a second one. scale reads the image matrix and doubleTap fakes the touches.
 */
package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.ImageActivity;
import com.pelbevik.tbulu.pgy.ui.ImagePagers;
import com.pelbevik.tbulu.pgy.ui.wedget.ImageEditorDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.ProgressPhotoView;
import com.pelbevik.tbulu.pgy.ui.wedget.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The photos of a diary: the pager the list opens, with its menu, and the single photo that zooms. */
public class PhotoViewTest extends DiaryTestSupport {

	@Test
	public void aDiaryPhotoOpensInThePagerWithItsMenu() throws Exception {
		login("writer");
		// Two uploads give two file ids, listed in that order in the moment's imgs, so the second
		// photo is fid2.
		long fid = upload(photo("lake.jpg")), fid2 = upload(photo("hill.jpg"));
		long did = newId(MethodType.DIARY_UPDATE, "title", "湖边", "createTime", System.currentTimeMillis());
		call(MethodType.DIARY_ITEM_UPDATE, "did", did, "content", "湖", "createTime", System.currentTimeMillis(), "imgs", "[" + fid + "," + fid2 + "]");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", served(did));
		ListView list = a.findViewById(R.id.diary_list);
		// The list fills off the main thread; once two rows exist, the moment is the row at index
		// 1.
		waitUntil("the moment", () -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.image2).performClick();
		Intent toPager = started(a);
		// The images extra keeps the order of imgs, so entry 1 is the tapped photo.
		assertEquals(fid2, ((ImageItem) ((List<?>) toPager.getSerializableExtra("images")).get(1)).fid.longValue());

		ImagePagers pagers = open(ImagePagers.class, toPager);
		ViewPager pager = pagers.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem()); // opened on the tapped photo
		// both pages, the current one among them, get their photo from the file server
		waitUntil("the photos from the file server", () -> ((ProgressPhotoView) pager.getChildAt(0)).getImage().getDrawable() instanceof BitmapDrawable
				&& ((ProgressPhotoView) pager.getChildAt(1)).getImage().getDrawable() instanceof BitmapDrawable);
		((ViewGroup) pagers.findViewById(R.id.rightButtonLay)).getChildAt(0).findViewById(R.id.tb_image_btn).performClick();
		// The menu is the latest dialog, shown after tapping the first button in rightButtonLay.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof ImageEditorDialog && menu.isShowing());
		click(menu, "取消");
		assertFalse(menu.isShowing());
	}

	@Test
	public void onePhotoZoomsOnADoubleTap() throws Exception {
		File taken = photo("IMG_2.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).setData(Uri.fromFile(taken));
		ImageActivity a = open(ImageActivity.class, intent);
		PhotoView image = a.findViewById(R.id.image);
		waitUntil("the photo", () -> image.getDrawable() instanceof BitmapDrawable);
		float fitted = scale(image);
		doubleTap(image);
		// The first double tap must bring the X scale to 1.75 times the fitted scale, within 0.01;
		// for example, a fitted 2.0 must reach 3.5.
		waitUntil("the zoom", () -> Math.abs(scale(image) - 1.75f * fitted) < 0.01f);
		doubleTap(image);
		// The second double tap must return the image to the fitted scale.
		waitUntil("back to fitted", () -> Math.abs(scale(image) - fitted) < 0.01f);
		click(a, "返回");
		assertTrue(a.isFinishing());
	}

	/**
	 * Returns the X scale term of the matrix the view draws with; the test compares it only with
	 * its own fitted value, so zooming is judged as a ratio.
	 */
	private static float scale(ImageView image) {
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private static void doubleTap(ImageView image) {
		// Both taps land on the view's centre. All four events share downTime t, the second tap
		// starts 100 ms after the first, and each up follows its down by 20 ms.
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, x, y, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 20, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Advancing the looper 300 ms runs the work that the touches posted with a delay; the zoom
		// itself is then polled by waitUntil.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
