package com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 自定义层新建一个实现该接口的布局，它将被称为加载布局。
 * A View which is placed in to the PullToRefreshBase which represents the
 * loading state of the Layout.
 * 
 */
public interface ILoadingLayout
{
	/**
	 * 设置释放标签的可刷新
	 * 
	 * @param releaseLabel - The label to set.
	 */
	void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * 设置推标签为可刷新
	 * 
	 * @param pullLabel - The label to set.
	 */
	void setPullLabel(CharSequence pullLabel);
	
	/**
	 * 设置刷新标签
	 * 
	 * @param refreshingLabel - The label to set.
	 */
	void setRefreshingLabel(CharSequence refreshingLabel);
	
	/**
	 * 设置最后更新的标签。
	 * Set the last updated label.
	 */
	void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置刷新可绘对象。
	 * 
	 * @param drawable - drawable object (or null)
	 */
	void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置标签显示的字体样式
	 * 
	 * @param tf The typeface to use.
	 */
	public void setTextTypeface(Typeface tf);
}
