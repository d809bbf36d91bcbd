/*
 * Builds blurred cover drawables from a cached image, a file path or a resource. Each
 * executeBlurImg overload returns a BlurDrawable at once and gives it a loader. blurAsync runs the
 * loader and the blur through ThreadHelper, then posts the finished bitmap to the main thread,
 * where draw starts painting it. Until then the drawable paints nothing, and if loading yields
 * null it stays empty.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 封面模糊处理. 立即返回一个 Drawable, 图片在后台加载并模糊后再显示.
 * radius 为模糊半径, <= 0 时使用默认值.
 */
public class BlurImgUtil {

	private static final int DEFAULT_RADIUS = 6;
	/** 先缩小再模糊, 既快又更模糊 */
	private static final int DOWN_SAMPLE = 4;

	/** 按文件 id 通过 CacheManager 加载封面 */
	public static Drawable executeBlurImg(Long fileId, int radius, Context context, CacheManager cm) {
		// The drawable is returned even when nothing will be loaded: a null or zero id, or a null
		// CacheManager, leaves a drawable that never draws.
		final BlurDrawable d = new BlurDrawable(radius);
		if (fileId != null && fileId != 0 && cm != null) {
			cm.loadImage(fileId, CacheManager.IMAGE_COMMENT, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
					if (loadedImage != null) {
						// The cache has already decoded the image, so the loader just hands it on
						// and only blur's own downsampling applies.
						d.blurAsync(new Executable<Bitmap>() {
							@Override
							public Bitmap execute() throws Exception {
								return loadedImage;
							}
						});
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		return d;
	}

	/** 按本地路径加载封面 */
	public static Drawable executeBlurImg(final String path, int radius, Context context) {
		BlurDrawable d = new BlurDrawable(radius);
		d.blurAsync(new Executable<Bitmap>() {
			@Override
			public Bitmap execute() throws Exception {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decoding at a quarter size and then letting blur shrink by four again gives a
				// total factor of 16. A 400x300 file decodes to about 100x75 and is blurred at
				// 25x18.
				opts.inSampleSize = DOWN_SAMPLE;
				return BitmapFactory.decodeFile(path, opts);
			}
		});
		return d;
	}

	/** 按资源 id 加载封面 */
	public static Drawable executeBlurImg(final int resId, int radius, final Context context) {
		BlurDrawable d = new BlurDrawable(radius);
		// Resolved on the calling thread, so the background task only touches the application
		// context.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		d.blurAsync(new Executable<Bitmap>() {
			@Override
			public Bitmap execute() throws Exception {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = DOWN_SAMPLE;
				return BitmapFactory.decodeResource(app.getResources(), resId, opts);
			}
		});
		return d;
	}

	/**
	 * 缩小后做三次盒式模糊 (近似高斯模糊).
	 */
	static Bitmap blur(Bitmap src, int radius) {
		// Integer division with a floor of 1 keeps tiny sources valid: a 3x10 bitmap becomes 1x2.
		int w = Math.max(1, src.getWidth() / DOWN_SAMPLE);
		int h = Math.max(1, src.getHeight() / DOWN_SAMPLE);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so after
		// three passes the result is in pix. Repeating the box filter three times approximates a
		// Gaussian.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		// createScaledBitmap may return the source itself when sizes already match. Only a
		// separate copy is recycled, since src belongs to the caller.
		if (small != src) {
			small.recycle();
		}
		return out;
	}

	/** 一维盒式模糊 (水平或竖直), 边缘像素外延 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int len = horizontal ? w : h;
		int lines = horizontal ? h : w;
		// The window is 2r+1 pixels wide, so with the default radius 6 each output is the mean of
		// 13 pixels.
		int div = r * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, red = 0, g = 0, b = 0;
			// Primes the running sums with the window for position 0; positions below zero repeat
			// the first pixel.
			for (int i = -r; i <= r; i++) {
				int c = in[index(line, clamp(i, len), w, horizontal)];
				// The unsigned shift keeps an opaque alpha of 0xff from being sign-extended into a
				// negative sum.
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				// After writing position i the window slides one step: the pixel at i-r leaves and
				// the one at i+r+1 enters, both clamped to the line. Each output therefore costs
				// constant time whatever the radius.
				int cOut = in[index(line, clamp(i - r, len), w, horizontal)];
				int cIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
				a += (cIn >>> 24) - (cOut >>> 24);
				red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	/**
	 * Edge clamp: clamp(-2, 5) gives 0 and clamp(7, 5) gives 4.
	 */
	private static int clamp(int i, int len) {
		return i < 0 ? 0 : i >= len ? len - 1 : i;
	}

	/**
	 * Maps (line, position) into the row-major array; in vertical mode line is the column x and i
	 * is the row y.
	 */
	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}

	/**
	 * 模糊结果就绪前不绘制任何内容; 就绪后在主线程 invalidateSelf. 固有尺寸为模糊图尺寸 (保持宽高比).
	 */
	private static class BlurDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final int radius;
		/**
		 * Written on the main thread by the posted runnable, and read once into a local in draw
		 * and in the size getters.
		 */
		private volatile Bitmap bitmap;

		BlurDrawable(int radius) {
			// A zero or negative radius falls back to DEFAULT_RADIUS.
			this.radius = radius > 0 ? radius : DEFAULT_RADIUS;
		}

		void blurAsync(final Executable<Bitmap> source) {
			ThreadHelper.executeInQThreadPool(new Executable<Bitmap>() {
				@Override
				public Bitmap execute() throws Exception {
					Bitmap src = source.execute();
					if (src == null) {
						return null;
					}
					final Bitmap result = blur(src, radius);
					// The result is handed over on the main looper so that invalidateSelf, which
					// asks the host view to redraw, runs on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							bitmap = result;
							invalidateSelf();
						}
					});
					return result;
				}
			}, null);
		}

		@Override
		public void draw(Canvas canvas) {
			Bitmap b = bitmap;
			if (b != null) {
				canvas.drawBitmap(b, null, getBounds(), paint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			Bitmap b = bitmap;
			// -1 means no intrinsic size yet. Once the blur lands, the size is that of the small
			// blurred bitmap, and draw stretches it to the bounds.
			return b == null ? -1 : b.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			Bitmap b = bitmap;
			return b == null ? -1 : b.getHeight();
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
