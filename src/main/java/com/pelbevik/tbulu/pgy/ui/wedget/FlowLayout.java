/*
 * Wraps children into rows. On each adapter change, rebuild discards every child and adds one view
 * per adapter position, passing no convertView. onMeasure and onLayout apply the same wrapping
 * rule to visible children, margins included, so the measured height matches the rows that get
 * laid out. Only MarginLayoutParams are accepted, which both passes rely on when they cast.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wrap layout: children run left to right and start a new row when the width is used up. The
 * children come from a ListAdapter and are rebuilt on every data change.
 */
public class FlowLayout extends ViewGroup
{
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			rebuild();
		}

		@Override
		public void onInvalidated()
		{
			rebuild();
		}
	};

	public FlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter)
	{
		// Unregistering from the old adapter stops its later changes from rebuilding this layout.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		rebuild();
	}

	private void rebuild()
	{
		removeAllViews();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			// With a null convertView nothing is recycled; each rebuild takes fresh views or views
			// the adapter keeps itself.
			View child = mAdapter.getView(i, null, this);
			// The adapter may hand back a cached view that is still attached somewhere.
			if (child.getParent() instanceof ViewGroup)
				((ViewGroup) child.getParent()).removeView(child);
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An UNSPECIFIED width means no limit, so every child stays on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0, lineHeight = 0, usedWidth = 0, usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test puts a child wider than maxWidth on a row of its own instead
			// of leaving an empty row before it. Example: maxWidth 100 with children 60 and 50:
			// since 60 + 50 > 100, row one ends at 60, row two starts with 50, and the height is
			// the sum of both row heights.
			if (lineWidth > 0 && lineWidth + w > maxWidth)
			{
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w;
			lineHeight = Math.max(lineHeight, h);
		}
		usedWidth = Math.max(usedWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
		usedHeight += lineHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize caps the content size at an AT_MOST limit and uses the spec size when the
		// spec is EXACTLY.
		setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(usedHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap test as onMeasure, with x > paddingLeft standing in for lineWidth > 0 and
			// maxRight already excluding the right padding.
			if (x > getPaddingLeft() && x + w > maxRight)
			{
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p)
	{
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p)
	{
		return p instanceof MarginLayoutParams;
	}
}
