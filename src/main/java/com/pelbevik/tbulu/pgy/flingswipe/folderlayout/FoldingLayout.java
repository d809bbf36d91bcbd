/*
 * Turns a horizontal drag into fold progress. A drag counts once the finger moves more than the
 * touch slop sideways and further sideways than vertically; from then on each pixel moved left
 * adds 1/width to the fold factor recorded at ACTION_DOWN. onInterceptTouchEvent and onTouchEvent
 * share the same start and drag-detection steps, so taps still reach the child until a drag
 * begins.
 */
package com.pelbevik.tbulu.pgy.flingswipe.folderlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Folding layout driven by touch: dragging to the left folds the child, dragging back unfolds it.
 * Dragging it fully folded reports ScrollToEnd.
 */
public class FoldingLayout extends BaseFoldingLayout {

    private final int mTouchSlop;
    private ScrollToEndListener mScrollToEndListener;
    private float mDownX, mDownY, mStartFactor;
    private boolean mDragging;

    public FoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollToEndListener(ScrollToEndListener listener) {
        mScrollToEndListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
        }
        // Children keep receiving events until a horizontal drag is detected; then this layout
        // takes the gesture.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (mDragging && getWidth() > 0) {
                    float previous = getFoldFactor();
                    // Example: width 400, fold 0 at touch-down, finger 100 px left of the drag
                    // start gives 0.25; moving right lowers it, and setFoldFactor clamps to 0..1.
                    setFoldFactor(mStartFactor + (mDownX - ev.getX()) / getWidth());
                    // Fires only on the move that reaches 1 from below, so staying at the end does
                    // not repeat it, but unfolding and folding again does.
                    if (previous < 1 && getFoldFactor() == 1 && mScrollToEndListener != null) {
                        mScrollToEndListener.ScrollToEnd();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing leaves the fold wherever the drag stopped; nothing animates it back.
                mDragging = false;
                return true;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartFactor = getFoldFactor();
        mDragging = false;
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            // Start from here so the fold does not jump by the slop distance.
            mDownX = ev.getX();
        }
    }
}
