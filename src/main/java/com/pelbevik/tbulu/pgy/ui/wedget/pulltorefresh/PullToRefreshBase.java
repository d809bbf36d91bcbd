/*
 * Wraps a scrollable view between a header row and a footer row, both collapsed to zero height, in
 * a vertical LinearLayout. onInterceptTouchEvent watches for a vertical move past the touch slop
 * while the subclass reports the child is at its top (finger moving down) or bottom (finger moving
 * up), and Mode permits that direction. It then takes the gesture. onTouchEvent grows the matching
 * row to half the drag distance and switches its label to "release" once the row reaches the
 * refresh height. Lifting the finger in that state pins the row at the refresh height, enters the
 * refreshing state and calls the listener. All touches are then passed through untouched until
 * onRefreshComplete collapses both rows.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器：顶部标签行 + 可刷新视图 + 底部标签行（竖直 LinearLayout）。
 * 在可刷新视图顶部（或底部）继续拖动超过阈值后松手，回调刷新监听，标签保持“正在加载”，
 * 直到 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Decides which edges can start a pull. permitsPullFromStart and permitsPullFromEnd are what
	 * the touch code checks.
	 */
	public static enum Mode {
		/** 不允许拖动刷新 */
		DISABLED,
		/** 只允许下拉（默认） */
		PULL_FROM_START,
		/** 只允许上拉 */
		PULL_FROM_END,
		/** 下拉和上拉都允许 */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Used instead of OnRefreshListener when the caller needs to know which direction triggered
	 * the refresh.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** 拖动距离与标签行高度之比 */
	private static final float FRICTION = 2.0f;
	/** 触发刷新的标签行高度（dp） */
	private static final int REFRESH_HEIGHT_DP = 60;

	/**
	 * These states are shared with LoadingLayout.showState, which picks a label from them. RESET
	 * and PULL show the same label.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private int mState = STATE_RESET;
	/** 当前拖动方向：true 为下拉（顶部） */
	private boolean mPullFromStart;
	private boolean mIsBeingDragged;
	private float mInitialY;
	private float mLastY;
	private final int mTouchSlop;
	/**
	 * The row height, in pixels, at or above which releasing triggers a refresh. At density 2 this
	 * is 120px, which needs a 240px drag because of FRICTION.
	 */
	private final int mRefreshHeight;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooter = new LoadingLayout(context, "上拉加载更多", "松开加载更多");
		// This is called while this constructor is still running, so the subclass's own field
		// initializers and constructor body have not yet run when it executes.
		mRefreshableView = createRefreshableView(context, attrs);
		// The header and footer start at zero height and only grow while pulled. The refreshable
		// view takes all remaining space through its weight of 1.
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** 创建被包裹的可刷新视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图是否已滚动到顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新视图是否已滚动到底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Only one listener kind is kept. Setting either one clears the other.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * 结束刷新状态，收起标签行
	 */
	public final void onRefreshComplete() {
		// This also serves as the collapse path for a drag released before the threshold.
		mIsBeingDragged = false;
		setState(STATE_RESET);
		setLoadingHeight(mHeader, 0);
		setLoadingHeight(mFooter, 0);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, this view neither intercepts nor handles touches, so the child scrolls
		// normally.
		if (mMode == Mode.DISABLED || mState == STATE_REFRESHING)
			return false;
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, every later event is intercepted so that it reaches
		// onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged)
			return true;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is only set on DOWN on this path, so dy is the total movement since the
			// finger went down, not the movement since the last event.
			float dy = ev.getY() - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					startDrag(ev, true);
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startDrag(ev, false);
				}
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == STATE_REFRESHING)
			return false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Returns true only when the child is at an allowed edge, so that later MOVE events
			// are delivered here.
			mInitialY = mLastY = ev.getY();
			// 只有在顶部/底部时才接管后续事件
			return (mMode.permitsPullFromStart() && isReadyForPullStart())
					|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				float dy = ev.getY() - mLastY;
				if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					startDrag(ev, true);
				} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startDrag(ev, false);
				}
				return mIsBeingDragged;
			}
			// After the drag has started, every MOVE recomputes the row height from the drag
			// origin.
			mLastY = ev.getY();
			pullEvent();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Without any listener, a pull that reached release just collapses instead of
				// entering the refreshing state.
				if (mState == STATE_RELEASE && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					setState(STATE_REFRESHING);
					// Pins the pulled row at exactly the refresh height for as long as refreshing
					// lasts.
					setLoadingHeight(mPullFromStart ? mHeader : mFooter, mRefreshHeight);
					callRefreshListener();
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Moving the origin to this event means the slop already travelled does not count towards the
	 * row height.
	 */
	private void startDrag(MotionEvent ev, boolean fromStart) {
		mPullFromStart = fromStart;
		// 从开始拖动的位置计算拉出的距离
		mInitialY = mLastY = ev.getY();
		mIsBeingDragged = true;
	}

	/** 根据拖动距离更新标签行高度和文字 */
	private void pullEvent() {
		// For a downward pull of 250px, height is round(250/2) = 125. That is at least 120 at
		// density 2, so the state becomes RELEASE. Dragging back past the origin gives a negative
		// distance, which is clamped to 0.
		float distance = mPullFromStart ? mLastY - mInitialY : mInitialY - mLastY;
		int height = Math.max(0, Math.round(distance / FRICTION));
		setLoadingHeight(mPullFromStart ? mHeader : mFooter, height);
		setState(height >= mRefreshHeight ? STATE_RELEASE : STATE_PULL);
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mPullFromStart)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	/**
	 * Both rows get the new state, but only the pulled row has a non-zero height.
	 */
	private void setState(int state) {
		mState = state;
		mHeader.showState(state);
		mFooter.showState(state);
	}

	private void setLoadingHeight(View v, int height) {
		LayoutParams lp = (LayoutParams) v.getLayoutParams();
		// Skipping unchanged heights avoids a layout request on every MOVE event that does not
		// change the row.
		if (lp.height != height) {
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * 标签行：一个居中的 TextView，按状态显示下拉/松开/刷新中文字
	 */
	private static class LoadingLayout extends TextView implements ILoadingLayout {
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel = "正在加载...";
		private CharSequence mLastUpdatedLabel;
		/**
		 * Remembered so that each label setter can redraw the text for the current state.
		 */
		private int mState = STATE_RESET;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			setGravity(Gravity.CENTER);
			setTextColor(0xFF888888);
			setTextSize(14);
			showState(STATE_RESET);
		}

		void showState(int state) {
			mState = state;
			CharSequence label = state == STATE_REFRESHING ? mRefreshingLabel
					: state == STATE_RELEASE ? mReleaseLabel : mPullLabel;
			// When a last-updated text is set, it goes on a second line under the state label.
			if (!TextUtils.isEmpty(mLastUpdatedLabel))
				setText(label + "\n" + mLastUpdatedLabel);
			else
				setText(label);
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			showState(mState);
		}

		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			showState(mState);
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			showState(mState);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			showState(mState);
		}

		public void setLoadingDrawable(Drawable drawable) {
			// The drawable is placed to the left of the label.
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		public void setTextTypeface(Typeface tf) {
			setTypeface(tf);
		}
	}
}
