/*
 * Callback pair that is told when a fold starts and when it ends.
 */
package com.pelbevik.tbulu.pgy.flingswipe.folderlayout.listener;

public interface OnFoldListener {
	/**
	 * 折叠开始
	 */
    void onStartFold();
    /**
	 * 折叠结束
	 */
    void onEndFold();
}
