package com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.internal;

import android.view.View;

/**
 * 此接口使得更多的方法直接调用而不是通过反射
 * 
 * Allows the direct calling of certain methods rather than using reflection
 */
public interface EmptyViewMethodAccessor
{
	/**
	 * 直接设置 EmptyView，不经过外层视图的处理
	 * 
	 * @param emptyView - The empty view
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * 设置 EmptyView 显示的内容。
	 * 
	 * @param emptyView - The empty view
	 */
	public void setEmptyView(View emptyView);
}
