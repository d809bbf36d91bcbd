/*
 * Base for title-bar items: the constructor keeps the context, makes an inflater and builds the
 * item view through the subclass hook, exposed by getItemView.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**标题栏选项
 * 
 *
 */
public abstract class TitleBarItem {

	protected LayoutInflater mInflater;
	protected boolean hasList = false;
	protected View mItemView;
	protected Context mContext;

	public TitleBarItem(Context context) {
		this.mContext = context;
		// The inflater must exist before onCreatView runs, since several subclasses inflate with
		// it.
		mInflater = LayoutInflater.from(mContext);
		// Runs before any subclass constructor body, so onCreatView must not rely on subclass
		// fields, which are not yet initialised.
		mItemView = onCreatView(context);
	}

	public View getItemView() {
		return mItemView;
	}

	protected abstract View onCreatView(Context context);

	/**
	 * 获取线性布局的参数
	 */
	public LinearLayout.LayoutParams getLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}
	
	/**查看是否需要将标题栏中剩余的View移动到此处
	 * @return
	 */
	public boolean centerAll(){
		return false;
	}
}
