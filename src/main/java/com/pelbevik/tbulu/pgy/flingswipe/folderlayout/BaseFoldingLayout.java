/*
 * Measures and positions only the first child, pinned at the top-left, so the canvas scale in
 * dispatchDraw pulls it towards the left edge. The fold changes only through setFoldFactor, which
 * clamps and invalidates so the next draw uses it; the nested ScrollToEndListener is reported by
 * subclasses.
 */
package com.pelbevik.tbulu.pgy.flingswipe.folderlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a single child and draws it folded by foldFactor (0 = open, 1 = folded away): the child
 * is squeezed horizontally towards the left edge by (1 - foldFactor) and shaded darker the further
 * it is folded.
 */
public class BaseFoldingLayout extends ViewGroup {

    public interface ScrollToEndListener {
        void ScrollToEnd();
    }

    private float mFoldFactor = 0;
    private final Paint mShadePaint = new Paint();

    public BaseFoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Also the "foldFactor" property animated by ObjectAnimator. Values are clamped to 0..1. */
    public void setFoldFactor(float foldFactor) {
        // E.g. 1.3 becomes 1 and -0.2 becomes 0; an unchanged value skips the redraw.
        foldFactor = Math.max(0, Math.min(1, foldFactor));
        if (foldFactor == mFoldFactor) {
            return;
        }
        mFoldFactor = foldFactor;
        invalidate();
    }

    public float getFoldFactor() {
        return mFoldFactor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        // The child's size is what resolveSize starts from; other children are never measured or
        // positioned.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Padding is ignored; the child starts at (0, 0), which is also the pivot of the scale
            // below.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mFoldFactor == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Fully folded draws nothing, not even the shade.
        if (mFoldFactor == 1) {
            return;
        }
        float visible = 1 - mFoldFactor;
        canvas.save();
        canvas.scale(visible, 1);
        super.dispatchDraw(canvas);
        canvas.restore();
        // Example: factor 0.25 on a 400 px wide layout draws the child 300 px wide and shades
        // those 300 px with alpha 48 (0.25 * 192); alpha stays below 192.
        mShadePaint.setColor(Color.argb((int) (mFoldFactor * 192), 0, 0, 0));
        canvas.drawRect(0, 0, getWidth() * visible, getHeight(), mShadePaint);
    }
}
