package com.pelbevik.tbulu.pgy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Arc menu. Child 0 is the toggle button, centred at the bottom of this view; children 1..n are
 * the items, which fan out over a half circle above the button (item 0 on the left, the last on
 * the right) when the button is tapped, and fold back when it is tapped again or an item is
 * chosen. The radius is 100dp; with wrap_content the view is sized to hold the open arc.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener
{
	public interface OnMenuItemClickListener
	{
		/**
		 * @param pos 0-based index of the item (child pos + 1)
		 */
		void onClick(View view, int pos);
	}

	private static final long DURATION = 300;

	private final int mRadius;
	private boolean mOpen = false;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public ArcMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mRadius = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		mOnMenuItemClickListener = listener;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		getChildAt(0).setOnClickListener(this);
		for (int i = 1; i < getChildCount(); i++)
		{
			final View item = getChildAt(i);
			final int pos = i - 1;
			item.setVisibility(View.INVISIBLE);
			item.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mOnMenuItemClickListener != null)
						mOnMenuItemClickListener.onClick(item, pos);
					toggleMenu();
				}
			});
		}
	}

	/** Opens the menu, as a tap on the button would. */
	public void showShare()
	{
		if (!mOpen)
			toggleMenu();
	}

	@Override
	public void onClick(View v)
	{
		toggleMenu();
	}

	private void toggleMenu()
	{
		mOpen = !mOpen;
		View button = getChildAt(0);
		button.animate().rotationBy(mOpen ? 360 : -360).setDuration(DURATION).start();
		float buttonX = button.getLeft() + button.getWidth() / 2f;
		float buttonY = button.getTop() + button.getHeight() / 2f;
		for (int i = 1; i < getChildCount(); i++)
		{
			final View item = getChildAt(i);
			float dx = buttonX - (item.getLeft() + item.getWidth() / 2f);
			float dy = buttonY - (item.getTop() + item.getHeight() / 2f);
			item.animate().cancel();
			if (mOpen)
			{
				item.setTranslationX(dx);
				item.setTranslationY(dy);
				item.setRotation(0);
				item.setVisibility(View.VISIBLE);
				item.animate().translationX(0).translationY(0).rotation(720).setDuration(DURATION)
						.setStartDelay(i * 20).start();
			}
			else
			{
				item.setClickable(false);
				item.animate().translationX(dx).translationY(dy).rotation(0).setDuration(DURATION)
						.setStartDelay(0).withEndAction(new Runnable()
						{
							@Override
							public void run()
							{
								item.setVisibility(View.INVISIBLE);
								item.setClickable(true);
							}
						}).start();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int maxWidth = 0, maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = 2 * mRadius + maxWidth + getPaddingLeft() + getPaddingRight();
		int height = mRadius + maxHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		View button = getChildAt(0);
		int centerX = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2;
		int centerY = b - t - getPaddingBottom() - button.getMeasuredHeight() / 2;
		layoutCentered(button, centerX, centerY);
		int count = getChildCount() - 1;
		for (int i = 0; i < count; i++)
		{
			double angle = count == 1 ? Math.PI / 2 : Math.PI * i / (count - 1);
			int x = centerX - (int) (mRadius * Math.cos(angle));
			int y = centerY - (int) (mRadius * Math.sin(angle));
			layoutCentered(getChildAt(i + 1), x, y);
		}
	}

	private static void layoutCentered(View child, int x, int y)
	{
		int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
		child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
	}
}
