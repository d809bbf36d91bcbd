/*
 * General activity template: setContentView(int) installs activity_template, keeps its container,
 * title bar and root, and inflates the subclass layout into containerLay. Loading is drawn with
 * the template's loading_panel rather than BaseActivity's ProgressDialog. The guide methods are
 * empty hooks.
 */
package com.pelbevik.tbulu.pgy.ui.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;

/**
 *    activity通用模板（带标题栏）
 */
public abstract class TemplateActivity extends BaseActivity {

	protected ViewGroup content, view_root;
	protected TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_template);
		content = getViewById(R.id.containerLay);
		mTitleBar = getViewById(R.id.titleBar);
		view_root = getViewById(R.id.view_root);
		// With -1 only the template is installed, and setContentView(View) adds the content
		// afterwards.
		if (layoutResID != -1) {
			View view = getLayoutInflater().inflate(layoutResID, null);
			setContentView(view);
		}
	}

	/**
	 * content is set only by setContentView(int), so this throws NullPointerException if called
	 * first.
	 */
	public void setContentView(View view) {
		content.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	protected boolean showDefaultBackground() {
		return false;
	}
	

	/**
	 * Base onResume and onPause reach this override and the dismissLoading below, so the panel
	 * must exist before the activity resumes.
	 */
	public void showLoading(String msg) {
		this.findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
		((TextView) this.findViewById(R.id.loading_txt)).setText(msg);
		this.findViewById(R.id.loading_panel).postInvalidate();
	}

	public void dismissLoading() {
		this.findViewById(R.id.loading_panel).setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.loading_txt)).setText("");
		this.findViewById(R.id.loading_panel).postInvalidate();
	}

	protected boolean isShowLoading() {
		return false;
	}

	protected void showGuide(View achroView, int imgId, int offset,
			boolean isButtom, int textAlgin, int textId,
			View.OnClickListener nextListener) {
	}

	protected void hideGuide() {
	}

}
