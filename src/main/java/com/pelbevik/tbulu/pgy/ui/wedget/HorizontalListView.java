/*
 * Scrolls adapter items horizontally, keeping attached only the children that overlap the visible
 * width. A GestureDetector moves mNextX on drags and starts the Scroller on flings. Each onLayout
 * clamps mNextX to the range 0 to mMaxX, detaches children pushed out of view into
 * mRemovedViewQueue and fills gaps on both sides from the adapter, reusing those views. It then
 * shifts all children by the difference from mCurrentX and re-posts itself while the Scroller
 * runs.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling list. Only the items inside the visible width are attached; items that
 * scroll out are handed back to the adapter as convertView. Children are measured at their natural
 * width and the full height of the list.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	public interface OnScrollStateChangedListener
	{
		enum ScrollState
		{
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter mAdapter;
	/** Adapter positions just outside the attached children, on the left and on the right. */
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/** Scroll offset laid out last, and the offset the next layout moves to. */
	private int mCurrentX;
	private int mNextX;
	/** Largest offset; known once the last item has been attached. */
	private int mMaxX = Integer.MAX_VALUE;
	/** Left edge of the first attached child, relative to this view. */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;
	private boolean mScrolling = false;
	/**
	 * poll returns null once this queue is empty, so the adapter then has to create a new view.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private OnScrollStateChangedListener mOnScrollStateChangedListener;
	private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

	private final DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// This only flags the change; the rebuild happens in the next onLayout, which keeps
			// the offset.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			reset();
		}
	};

	private final Runnable mRequestLayout = new Runnable()
	{
		@Override
		public void run()
		{
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// A touch down stops any fling at once and clears mScrolling, so children can
				// receive the gesture again.
				mScroller.forceFinished(true);
				mScrolling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				mScrolling = true;
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				// distanceX is the previous x minus the current x, so dragging the finger left
				// makes it positive and raises the offset, revealing later items.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// The velocity is negated because a leftward fling has negative velocity but must
				// raise the offset. While mMaxX is still MAX_VALUE, the right end stays open until
				// the last item has been seen.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY()))
					{
						// Children sit in adapter order starting just after mLeftViewIndex, so
						// with mLeftViewIndex 3 child 0 is position 4.
						int position = mLeftViewIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener)
	{
		mOnScrollStateChangedListener = listener;
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state)
	{
		if (mScrollState != state)
		{
			mScrollState = state;
			if (mOnScrollStateChangedListener != null)
				mOnScrollStateChangedListener.onScrollStateChanged(state);
		}
	}

	/** Smoothly scrolls so that the list offset becomes x. */
	public void scrollTo(int x)
	{
		// The scroll starts from mNextX rather than mCurrentX, so an offset not yet laid out is
		// included; onLayout clamps the target like any other offset.
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	private void initView()
	{
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
	}

	private void reset()
	{
		initView();
		removeAllViewsInLayout();
		mRemovedViewQueue.clear();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
			return;
		if (mDataChanged)
		{
			// Rebuild from the first item and keep the current offset.
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			// dx then equals minus the old offset, so filling starts at item 0 and continues until
			// the items cover the old offset plus the width; children left of the screen are
			// dropped on the next pass.
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset())
			mNextX = mScroller.getCurrX();
		// Clamping here covers drags, flings and scrollTo alike, and forceFinished stops a fling
		// that has run past either end.
		if (mNextX < 0)
		{
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX > mMaxX)
		{
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// Example: with mCurrentX 300 and mNextX 340, dx is -40 and every child moves 40 pixels
		// left.
		int dx = mCurrentX - mNextX;
		// Removal comes first so the freed views are in the queue for reuse; positioning comes
		// last because it needs the final set of children.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		// While the Scroller has distance left, another layout is posted for the next step; once
		// it has finished, a fling state is reported as idle.
		if (!mScroller.isFinished())
			post(mRequestLayout);
		else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING)
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
	}

	private void addAndMeasureChild(View child, int viewPos)
	{
		LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = generateDefaultLayoutParams();
		// addViewInLayout avoids requesting another layout for each child added during onLayout.
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	private void fillList(int dx)
	{
		// mDisplayOffset is the left edge of the first attached item, and stays the edge of the
		// next item when a long jump has removed every child.
		View child = getChildAt(getChildCount() - 1);
		fillListRight(child != null ? child.getRight() : mDisplayOffset, dx);
		fillListLeft(mDisplayOffset, dx);
	}

	private void fillListRight(int rightEdge, int dx)
	{
		// Edges are in pre-move coordinates, so dx is added to test where each edge will be after
		// this pass.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount())
		{
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1)
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx)
	{
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0)
		{
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx)
	{
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0)
		{
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A child whose left edge would land at or past the width is dropped, and mRightViewIndex
		// steps back so that item is fetched again when it returns.
		while (child != null && child.getLeft() + dx >= getWidth())
		{
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx)
	{
		if (getChildCount() > 0)
		{
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The detector sees every event first, so a drag that starts on a clickable child still
		// scrolls the list; onInterceptTouchEvent then takes the gesture away from the child.
		mGesture.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		// Idle is reported on release only if no fling is running; otherwise onLayout reports it
		// once the Scroller finishes.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished())
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Once a drag is under way, children no longer receive the gesture.
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
}
