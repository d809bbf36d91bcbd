/*
 * Image helpers for avatar and default cover selection, bounds-only size probing, and smallBitmap.
 * smallBitmap reads the bounds and the EXIF orientation, picks a power-of-two sample, then scales
 * and rotates with one Matrix before writing a JPEG.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片工具.
 */
public class ImageUtil {

	/** 没有封面时轮换使用的默认封面 */
	private static final int[] ROLL_COVERS = { R.drawable.bg_default_dt1, R.drawable.bg_default_dt2,
			R.drawable.bg_default_dt3, R.drawable.bg_default_dt4, R.drawable.bg_default_dt5 };

	/**
	 * 加载用户头像: 先按性别设置默认头像, picId 有效 (非空非 0) 时再加载图片.
	 */
	public static void loadIcon(UserImageView view, Long picId, Integer gender) {
		if (view == null) {
			return;
		}
		view.setGender(gender == null ? 0 : gender);
		if (picId != null && picId != 0) {
			view.loadImage(picId);
		}
	}

	/**
	 * 根据 seed (日记或行程 id) 固定地选一张默认封面, seed 可为负.
	 */
	public static int getRollCover(long seed) {
		// The remainder keeps the sign of seed, so -7 % 5 = -2 and abs gives index 2; every seed
		// lands in 0..4.
		return ROLL_COVERS[(int) Math.abs(seed % ROLL_COVERS.length)];
	}

	/**
	 * 只解码尺寸: [0] 高, [1] 宽; 无法解码时为 {0, 0}.
	 */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Bounds-only decoding leaves the sizes negative on failure, and the max clamps them to 0.
		return new int[] { Math.max(opts.outHeight, 0), Math.max(opts.outWidth, 0) };
	}

	/**
	 * 将 src 缩放到 maxW x maxH 以内 (横图时两边互换), 按 EXIF 方向旋转后以 JPEG 写入 dst.
	 * 失败时返回 false.
	 */
	public static boolean smallBitmap(String src, String dst, int maxW, int maxH) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return false;
			}
			int degree = getExifDegree(src);
			// 旋转后的宽高
			int w = degree % 180 == 0 ? opts.outWidth : opts.outHeight;
			// The longer side of the box follows the longer side of the image, so a landscape
			// image gets a landscape box.
			int h = degree % 180 == 0 ? opts.outHeight : opts.outWidth;
			int boxW = w > h ? Math.max(maxW, maxH) : Math.min(maxW, maxH);
			int boxH = w > h ? Math.min(maxW, maxH) : Math.max(maxW, maxH);

			int sample = 1;
			// Doubles the sample while the decoded image would still cover the box, so it is never
			// decoded smaller than the box. For a 4000x3000 image in a 1280x800 box, sample 2
			// passes (2000x1500), but sample 4 would give 1000 < 1280, so the sample stays 2.
			while (w / (sample * 2) >= boxW && h / (sample * 2) >= boxH) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeFile(src, opts);
			if (bmp == null) {
				return false;
			}
			// Sizes are compared in the rotated frame. In the example the decode is 2000x1500 and
			// scale = min(1, 0.64, 0.533) = 0.533, giving about 1067x800.
			float scale = Math.min(1f, Math.min(boxW / (float) (degree % 180 == 0 ? bmp.getWidth() : bmp.getHeight()),
					boxH / (float) (degree % 180 == 0 ? bmp.getHeight() : bmp.getWidth())));
			if (scale < 1f || degree != 0) {
				Matrix m = new Matrix();
				m.postScale(scale, scale);
				// Scaling first and rotating afterwards lets one createBitmap call do both.
				m.postRotate(degree);
				Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
				// createBitmap may return bmp itself; only a separate copy replaces bmp, and the
				// old bitmap is recycled.
				if (out != bmp) {
					bmp.recycle();
					bmp = out;
				}
			}
			OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
			try {
				return bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
			} finally {
				// After compress, whether it succeeded or not, the stream is closed and then the
				// bitmap is recycled.
				os.close();
				bmp.recycle();
			}
		} catch (Exception e) {
			Logger.e(e);
			return false;
		} catch (OutOfMemoryError e) {
			// Out-of-memory is an Error rather than an Exception, so it needs its own catch.
			Logger.e(e);
			return false;
		}
	}

	private static int getExifDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and transposed orientations fall through to 0 as well.
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
