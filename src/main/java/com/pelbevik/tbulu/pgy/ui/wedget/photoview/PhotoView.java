package com.pelbevik.tbulu.pgy.ui.wedget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the centre and lets the user zoom it with a pinch or a double
 * tap and pan it while zoomed. A single tap is a click: it goes to this view's click listener or,
 * when there is none, to the nearest clickable parent.
 */
public class PhotoView extends ImageView
{
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3f;
	private static final long ZOOM_DURATION = 200;

	/** Fits the drawable into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan on top of the base matrix. */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float scale = getScale();
				float factor = detector.getScaleFactor();
				factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// While zoomed the pan belongs to this view; at the fitted scale a parent such as a
				// ViewPager may take the drag.
				ViewParent parent = getParent();
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (mScaleDetector.isInProgress())
					return true;
				float leftBefore = getDisplayRect().left;
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApply();
				// Hand the drag to the parent once the image cannot move further sideways.
				ViewParent parent = getParent();
				if (parent != null && Math.abs(distanceX) > Math.abs(distanceY)
						&& Math.abs(getDisplayRect().left - leftBefore) < 1)
					parent.requestDisallowInterceptTouchEvent(false);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				post(new AnimatedZoom(target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				if (hasOnClickListeners())
				{
					performClick();
					return true;
				}
				ViewParent parent = getParent();
				while (parent instanceof View)
				{
					if (((View) parent).isClickable())
					{
						((View) parent).performClick();
						break;
					}
					parent = parent.getParent();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		boolean changed = super.setFrame(l, t, r, b);
		if (changed)
			updateBaseMatrix();
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** Current zoom relative to the fitted image; 1 means not zoomed. */
	private float getScale()
	{
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private int getContentWidth()
	{
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight()
	{
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void updateBaseMatrix()
	{
		// ImageView's constructor sets android:src before this class's fields exist.
		if (mBaseMatrix == null)
			return;
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getContentWidth() > 0)
		{
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getContentWidth(), getContentHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix()
	{
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private RectF getDisplayRect()
	{
		Drawable d = getDrawable();
		mDisplayRect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** Keeps the image centred when smaller than the view and its edges on screen when larger. */
	private void checkAndApply()
	{
		RectF rect = getDisplayRect();
		float dx = 0, dy = 0;
		int width = getContentWidth(), height = getContentHeight();
		if (rect.width() <= width)
			dx = (width - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < width)
			dx = width - rect.right;
		if (rect.height() <= height)
			dy = (height - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < height)
			dy = height - rect.bottom;
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	/** Steps the zoom towards a target scale around a focal point, one frame at a time. */
	private class AnimatedZoom implements Runnable
	{
		private final float mTargetScale, mFocusX, mFocusY, mStartScale;
		private final long mStartTime = System.currentTimeMillis();

		AnimatedZoom(float targetScale, float focusX, float focusY)
		{
			mTargetScale = targetScale;
			mFocusX = focusX;
			mFocusY = focusY;
			mStartScale = getScale();
		}

		@Override
		public void run()
		{
			float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mStartScale + (mTargetScale - mStartScale) * t;
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndApply();
			if (t < 1f)
				SDK16.postOnAnimation(PhotoView.this, this);
		}
	}
}
