/*
 * Fragment counterpart of TemplateActivity: onCreateView inflates activity_template, keeps the
 * inflater, looks up the container and title bar, and hides the title bar row. Subclasses then add
 * their layout with setContentView, which needs onCreateView to have run because it uses the
 * stored inflater and container. Page and session events go to MobclickAgent on resume and pause,
 * and isResumed gates the resource-id toast.
 */
package com.pelbevik.tbulu.pgy.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.umeng.analytics.MobclickAgent;

/**
 *    fragment通用模板（标题栏默认隐藏，内容通过setContentView添加）
 */
public abstract class TemplateFragment extends Fragment {
	protected ViewGroup content;
	protected TitleBar mTitleBar;
	protected boolean isResumed = false;
	protected View mContainer;
	private LayoutInflater mInflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		mContainer = inflater.inflate(R.layout.activity_template, container, false);
		mInflater = inflater;
		content = findViewById(R.id.containerLay);
		mTitleBar = findViewById(R.id.titleBar);
		hiddenTitleBar();
		return mContainer;
	}
	
	public void onPause() {
		super.onPause();
		isResumed = false;
		if (!TextUtils.isEmpty(getPageTag())) {
			MobclickAgent.onPageEnd(getPageTag()); //统计页面
		}
		MobclickAgent.onPause(getActivity()); //源自友盟代码
	}

	public void onResume() {
		super.onResume();
		isResumed = true;
		if (!TextUtils.isEmpty(getPageTag())) {
			MobclickAgent.onPageStart(getPageTag()); //统计页面
		}
		MobclickAgent.onResume(getActivity()); //源自友盟代码
	}   
	
	protected void hiddenTitleBar(){
		// Hides the whole titleBarLay row, not only mTitleBar.
		this.findViewById(R.id.titleBarLay).setVisibility(View.GONE);
	}
	
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the root's layout_ attributes are ignored and FILL_PARENT
		// params are applied below.
		View view = mInflater.inflate(layoutResID, null);
		content.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void setContentView(View view) {
		content.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public <T extends BaseManager> T getManager(Class<? extends BaseManager> ownerClass) {
		// Resolved against the host activity, which getActivity() returns only while the fragment
		// is attached.
		return ManagerFactory.getInstance().getManager(getActivity(), ownerClass);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		// Returns null instead of throwing before onCreateView has set mContainer.
		return null == mContainer ? null : (T) mContainer.findViewById(id);
	}
	
	protected abstract String getPageTag();
	
	public void showToastInfo(final String text) {
		// Not gated by isResumed, unlike the resource-id variant; display is left to AppHelper.
		AppHelper.showToastInfo(getActivity(), text);
	}
	
	public void showToastInfo(final int resId, final boolean isLong) {
		if (isResumed) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), getResources().getString(resId), isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
}
