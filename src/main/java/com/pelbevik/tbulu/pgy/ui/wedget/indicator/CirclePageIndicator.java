/*
 * Draws a row of page dots for a ViewPager. setViewPager registers this view as the pager's
 * page-change listener, and the scroll callbacks store the current page and the fraction scrolled
 * towards the next one before asking for a redraw. onDraw outlines one circle per adapter item and
 * draws the filled circle at page plus offset, so the fill slides smoothly between dots. Each
 * callback is also passed on to the optional listener given to setOnPageChangeListener.
 * setViewPager must be called before setCurrentItem, because setCurrentItem uses the stored pager.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound ViewPager and a filled circle that follows the current
 * page while it scrolls. Colours (grey outline, white fill) and the 4dp radius are fixed defaults.
 */
public class CirclePageIndicator extends View implements PageIndicator
{
	private static final int DEFAULT_STROKE_COLOR = 0xFFDDDDDD;
	private static final int DEFAULT_FILL_COLOR = 0xFFFFFFFF;

	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is four density-independent pixels in screen pixels, so it is 8px at density 2. It sets
	 * both the dot size and the spacing between dots.
	 */
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;
	/**
	 * The last ViewPager scroll state seen. onPageSelected reads it to decide whether to move the
	 * fill itself.
	 */
	private int mScrollState;

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(DEFAULT_STROKE_COLOR);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(DEFAULT_FILL_COLOR);
	}

	private int getCount()
	{
		// Returns 0 when no pager is bound or the pager has no adapter. Drawing and measuring then
		// treat the row as empty.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0)
			return;
		// The distance between dot centres is three radii, which is one diameter plus a one-radius
		// gap. With r = 8 and 3 pages, step is 24 and rowWidth is 3*24 - 8 = 64.
		float step = mRadius * 3;
		float rowWidth = count * step - mRadius;
		float available = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row inside the padding. Continuing the example, with 200px available and
		// left padding p, the first centre is p + (200 - 64)/2 + 8 = p + 76.
		float firstX = getPaddingLeft() + (available - rowWidth) / 2 + mRadius;
		float cy = getPaddingTop() + mRadius;
		// Shrinks the outline by half the stroke width, so the stroke stays inside the same radius
		// as the fill. With r = 8 and a stroke of 2, the outline radius is 7.
		float pageRadius = mRadius - mPaintStroke.getStrokeWidth() / 2;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(firstX + i * step, cy, pageRadius, mPaintStroke);
		// The fill's x position uses the fractional page. At page 1 with offset 0.5, it sits 1.5
		// steps from the first dot, halfway between dots 1 and 2.
		canvas.drawCircle(firstX + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getCount();
		// Gives the same row width as onDraw, count*3r - r, plus one pixel to cover the truncation
		// from the int cast. resolveSize then lets the parent's measure spec cap or override it.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view)
	{
		// Rebinding the same pager does nothing. A different pager first has this listener removed
		// from the old pager.
		if (mViewPager == view)
			return;
		if (mViewPager != null)
			mViewPager.setOnPageChangeListener(null);
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition)
	{
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item)
	{
		// Needs a bound pager, because this call goes straight to mViewPager.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged()
	{
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		mScrollState = state;
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// While the user drags or the pager settles, this callback alone drives the fill position.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		// Only while idle, for example after a setCurrentItem with no scroll, does selection jump
		// the fill directly. During a scroll, onPageScrolled already tracks the position.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE)
		{
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null)
			mListener.onPageSelected(position);
	}
}
