/*
 * Keeps at most MAX_VISIBLE adapter views attached, bottom card first, so the last child is the
 * top card at mTopPosition. Data changes, adapter swaps and restarts go through rebuild, which
 * recreates the attached cards; a finished throw goes through onCardThrown, which shifts the
 * window by one. Both end in onTopChanged, which reports the new top model or ends auto-play.
 * Manual drags and the auto-play timer share throwTopCard, and mThrowing keeps either from
 * starting a second throw while a card is flying.
 */
package com.pelbevik.tbulu.pgy.flingswipe.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pelbevik.tbulu.pgy.flingswipe.model.TimeItemModel;

/**
 * Stack of cards, adapter position 0 on top. The top card can be dragged and thrown off to either
 * side (right = like, left = dislike), which brings up the next one; the end card (id -1, the
 * last position) stays. startAnimator plays the stack by itself, throwing off one card every
 * PLAY_INTERVAL ms until the end card comes up.
 */
public class CardContainer extends AdapterView<ListAdapter> {

    public interface ScrollToDataListener {
        void ScrollToData(TimeItemModel item);
    }

    public interface TimeModelEndListener {
        void TimeModelEnd();
    }

    public interface HandModelListener {
        void HandModel();
    }

    /** Cards attached at once: the top one and the ones right under it. */
    private static final int MAX_VISIBLE = 3;
    /**
     * Delay in ms before each automatic throw, counted from startAnimator, a rebuild, or the end
     * of the previous throw.
     */
    private static final long PLAY_INTERVAL = 3000;
    /**
     * Milliseconds a thrown card flies; a released card that is not thrown springs back in half
     * this time.
     */
    private static final long THROW_DURATION = 400;

    private ListAdapter mAdapter;
    /** Adapter position of the top card. */
    private int mTopPosition = 0;
    /** Model last reported through ScrollToData, so a rebuild does not report it again. */
    private TimeItemModel mReportedModel;
    private Context mContext;
    private Handler mHandler;
    private Runnable mPlayRunnable;
    private boolean mPlaying = false;
    private boolean mThrowing = false;

    private final int mTouchSlop;
    /**
     * Fling threshold in px/s: 1000 dp per second, e.g. 3000 px/s at density 3.
     */
    private final float mFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY;
    private boolean mDragging = false;

    private ScrollToDataListener mScrollToDataListener;
    private TimeModelEndListener mTimeModelEndListener;
    private HandModelListener mHandModelListener;

    /**
     * Both notifications rebuild with mTopPosition clamped to the new count, e.g. dropping from 10
     * items to 3 while on position 5 moves the top to position 2.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFlingVelocity = 1000 * context.getResources().getDisplayMetrics().density;
    }

    /** The activity hosting the stack; its screen width is how far thrown cards fly. */
    public void SetContext(Context context) {
        mContext = context;
    }

    public void setScrollToDataListener(ScrollToDataListener listener) {
        mScrollToDataListener = listener;
    }

    public void setTimeModelEndListener(TimeModelEndListener listener) {
        mTimeModelEndListener = listener;
    }

    public void setHandModelListener(HandModelListener listener) {
        mHandModelListener = listener;
    }

    /** Prepares the auto-play timer. */
    public void iniAnimator() {
        // Must run before startAnimator or stopAnimator, which use mHandler unchecked; the Handler
        // binds to the calling thread's Looper.
        mHandler = new Handler();
        mPlayRunnable = new Runnable() {
            @Override
            public void run() {
                if (mPlaying && !mThrowing) {
                    // Auto-play always throws to the left with no vertical drift, so each
                    // auto-advanced card reports onDislike to its model's listener.
                    throwTopCard(false, 0);
                }
            }
        };
    }

    /** Starts auto-play; after the end card it starts over from the first card. */
    public void startAnimator() {
        if (mAdapter != null && isEnd(mTopPosition)) {
            mTopPosition = 0;
            rebuild();
        }
        mPlaying = true;
        mHandler.removeCallbacks(mPlayRunnable);
        // An empty adapter, or an end card at position 0, ends play at once and still reports
        // TimeModelEnd.
        if (mAdapter == null || isEnd(mTopPosition)) {
            endPlay();
        } else {
            mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
        }
    }

    public void stopAnimator() {
        mPlaying = false;
        mHandler.removeCallbacks(mPlayRunnable);
    }

    private void endPlay() {
        stopAnimator();
        if (mTimeModelEndListener != null) {
            mTimeModelEndListener.TimeModelEnd();
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves with the adapter, so changes in a replaced adapter no longer rebuild
        // this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mTopPosition = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return getTopCard();
    }

    @Override
    public void setSelection(int position) {
    }

    private TimeItemModel getModel(int position) {
        return (TimeItemModel) mAdapter.getItem(position);
    }

    /** True at the end card, or past the last card. */
    private boolean isEnd(int position) {
        // The count check runs first, so getModel is never asked for a position past the data; an
        // empty adapter is at its end at position 0.
        return position >= mAdapter.getCount() || getModel(position).id == -1;
    }

    private View getTopCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Rebuilds the attached cards from the adapter, keeping the current top position. */
    private void rebuild() {
        // Cancels any drag or throw in progress, since the views they act on are removed below.
        mDragging = false;
        mThrowing = false;
        removeAllViewsInLayout();
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            // With an empty adapter count - 1 is -1, so the top becomes 0 and the loop below adds
            // nothing.
            mTopPosition = Math.max(0, Math.min(mTopPosition, count - 1));
            // Bottom card first, so the top card is the last child and is drawn last.
            for (int p = Math.min(count, mTopPosition + MAX_VISIBLE) - 1; p >= mTopPosition; p--) {
                // Example: 10 items with top 4 adds 6, 5, then 4, so card 4 ends as the last
                // child.
                addCard(p, -1);
            }
        }
        requestLayout();
        invalidate();
        // May call endPlay when the rebuilt top is the end card, which clears mPlaying before the
        // check below.
        onTopChanged();
        // A throw cut short by the rebuild would otherwise leave auto-play waiting.
        if (mPlaying) {
            mHandler.removeCallbacks(mPlayRunnable);
            mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
        }
    }

    private void addCard(int position, int index) {
        View card = mAdapter.getView(position, null, this);
        LayoutParams lp = card.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        addViewInLayout(card, index, lp, true);
    }

    private void onTopChanged() {
        if (mAdapter == null) {
            return;
        }
        // Clearing mReportedModel here means the first card is reported again after a restart,
        // even if it is the same object.
        if (isEnd(mTopPosition)) {
            mReportedModel = null;
            if (mPlaying) {
                endPlay();
            }
            return;
        }
        TimeItemModel model = getModel(mTopPosition);
        // Identity comparison: an equal but distinct model object is reported again.
        if (model != mReportedModel) {
            mReportedModel = model;
            if (mScrollToDataListener != null) {
                mScrollToDataListener.ScrollToData(model);
            }
        }
    }

    /** Throws the top card off to the right (like) or the left, then shows the next card. */
    private void throwTopCard(final boolean like, float velocityY) {
        final View card = getTopCard();
        if (card == null || isEnd(mTopPosition)) {
            return;
        }
        mThrowing = true;
        // Targets a translation of 1.5 screen widths, e.g. 1620 px on a 1080 px wide screen.
        float distance = mContext.getResources().getDisplayMetrics().widthPixels * 1.5f;
        // Vertical drift continues the fling for the 0.4 s throw, e.g. a 500 px/s downward fling
        // adds 200 px; rotation tilts 30 degrees towards the throw side.
        card.animate()
                .translationX(like ? distance : -distance)
                .translationY(card.getTranslationY() + velocityY * THROW_DURATION / 1000f)
                .rotation(like ? 30 : -30)
                .setDuration(THROW_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // A card detached by rebuild has no parent, so its end action neither
                        // advances mTopPosition nor calls listeners.
                        if (card.getParent() == CardContainer.this) {
                            onCardThrown(card, like);
                        }
                    }
                }).start();
    }

    private void onCardThrown(View card, boolean like) {
        mThrowing = false;
        // Read before mTopPosition moves on, so the like or dislike goes to the card that was
        // thrown.
        TimeItemModel model = getModel(mTopPosition);
        removeViewInLayout(card);
        mTopPosition++;
        // Example: throwing card 4 makes 5 the top and adds card 7 at the bottom, keeping three
        // attached while data remains.
        int next = mTopPosition + MAX_VISIBLE - 1;
        if (next < mAdapter.getCount()) {
            addCard(next, 0);
        }
        requestLayout();
        invalidate();
        if (model.getOnCardDimissedListener() != null) {
            if (like) {
                model.getOnCardDimissedListener().onLike();
            } else {
                model.getOnCardDimissedListener().onDislike();
            }
        }
        onTopChanged();
        // onTopChanged above may have ended play at the end card, in which case no further tick is
        // posted.
        if (mPlaying) {
            mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each card is centred in the content area, e.g. a 300 px card in 400 px of content width
        // with 10 px left padding spans 60 to 360.
        int centerX = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2;
        int centerY = getPaddingTop() + (b - t - getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            child.layout(centerX - w / 2, centerY - h / 2, centerX - w / 2 + w, centerY - h / 2 + h);
        }
    }

    /** The top card can be dragged unless it is the end card or already flying off. */
    private boolean canDrag() {
        return mAdapter != null && getTopCard() != null && !mThrowing && !isEnd(mTopPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                checkDragStart(ev);
                break;
        }
        // Card views get taps until the finger passes the slop over a draggable top card; then the
        // stack takes the gesture.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Returning false when the top card cannot be dragged lets the rest of the gesture
                // go elsewhere, so taps on the end card are not handled here.
                return canDrag();
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (mDragging) {
                    View card = getTopCard();
                    float dx = ev.getX() - mDownX;
                    card.setTranslationX(dx);
                    card.setTranslationY(ev.getY() - mDownY);
                    // Tilt follows the horizontal offset, e.g. a drag of half the width tilts the
                    // card 7.5 degrees.
                    card.setRotation(15 * dx / getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && canDrag()) {
                    TimeItemModel model = getModel(mTopPosition);
                    if (model.getOnClickListener() != null) {
                        model.getOnClickListener().OnClickListener();
                    }
                }
                mDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        // Touching the stack while it plays switches to manual mode.
        if (mPlaying) {
            stopAnimator();
            if (mHandModelListener != null) {
                mHandModelListener.HandModel();
            }
        }
    }

    private void checkDragStart(MotionEvent ev) {
        // Any direction counts, measured as straight-line distance; the start point moves to the
        // current finger so the card does not jump by the slop.
        if (!mDragging && canDrag() && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
            mDragging = true;
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
    }

    private void endDrag(boolean cancelled) {
        View card = getTopCard();
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = mVelocityTracker.getXVelocity();
        float dx = card.getTranslationX();
        // Throws when the card is more than a third of the width off centre or flung faster than
        // mFlingVelocity; a cancelled gesture always springs back.
        if (!cancelled && (Math.abs(dx) > getWidth() / 3f || Math.abs(velocityX) > mFlingVelocity)) {
            // A fast fling picks the side by its direction, e.g. dragged 50 px right but flung
            // left at 4000 px/s on density 3 throws left; otherwise the offset's sign decides.
            boolean like = Math.abs(velocityX) > mFlingVelocity ? velocityX > 0 : dx > 0;
            throwTopCard(like, mVelocityTracker.getYVelocity());
        } else {
            // Springs back in 200 ms, half the throw duration.
            card.animate().translationX(0).translationY(0).rotation(0).setDuration(THROW_DURATION / 2).start();
        }
    }
}
