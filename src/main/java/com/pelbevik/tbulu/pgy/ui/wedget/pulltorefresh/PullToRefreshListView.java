/*
 * Specialises the pull-to-refresh container for a ListView. It reports the list as at its start or
 * end from the positions of its first and last visible children, and treats an empty list or one
 * with no adapter as being at both edges. It also listens to the list's scrolling and calls
 * OnLastItemVisibleListener when scrolling stops near the end.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * 包裹 ListView 的下拉刷新列表。XML 中的 ListView 属性（divider、cacheColorHint 等）作用于内部列表。
 * 列表停止滚动且最后一项可见时回调 OnLastItemVisibleListener。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
		// The scroll listener is set here, after super returns, because createRefreshableView ran
		// during the superclass constructor.
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// 外层已使用 XML 中的 id
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void addHeader(View v) {
		getRefreshableView().addHeaderView(v);
	}

	public void removeHeaderView(View v) {
		getRefreshableView().removeHeaderView(v);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getAdapter() == null || lv.getAdapter().isEmpty() || lv.getChildCount() == 0)
			return true;
		// The list is at its top only when item 0 is visible and its top edge is not above the top
		// padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getAdapter() == null || lv.getAdapter().isEmpty() || lv.getChildCount() == 0)
			return true;
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// The list is at its end only when the last adapter position is visible and its bottom
		// edge is inside the bottom padding.
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The test allows one item short of the end. With 20 items, first 15 and 4 visible, 15 + 4
		// = 19 ≥ 19 is true even though item 19 is not on screen.
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once when scrolling settles, not on every scroll frame.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	/**
	 * 内部列表，setEmptyView 不经反射直接调用
	 */
	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
