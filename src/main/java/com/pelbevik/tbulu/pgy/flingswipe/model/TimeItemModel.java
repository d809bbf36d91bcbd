/*
 * Holds one card's data (payload, time-interval type, area, formatted time, header flag and
 * caption) plus two optional callbacks that stay null until set.
 */
package com.pelbevik.tbulu.pgy.flingswipe.model;

public class TimeItemModel {
    /**
     * The end-of-timeline placeholder built by CardStackAdapter.clear() carries -1 here; cards
     * built from diary items leave the default 0.
     */
    public long id;
    /**
     * Card payload, whose runtime type the view dispatches on: an ImageItem, an image path String,
     * or a StringBuilder for text-only content.
     */
    public Object Objectitem;
    public String area;
    public int type;
    public String date;
    public boolean isHeader;
    public String imageContent;

    private OnCardDimissedListener mOnCardDimissedListener = null;

    public interface OnCardDimissedListener {
        void onLike();

        void onDislike();
    }

    public void setOnCardDimissedListener(OnCardDimissedListener listener) {
        this.mOnCardDimissedListener = listener;
    }

    public OnCardDimissedListener getOnCardDimissedListener() {
        return this.mOnCardDimissedListener;
    }

    private OnClickListener mOnClickListener = null;

    public interface OnClickListener {
        void OnClickListener();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public OnClickListener getOnClickListener() {
        return this.mOnClickListener;
    }

}
