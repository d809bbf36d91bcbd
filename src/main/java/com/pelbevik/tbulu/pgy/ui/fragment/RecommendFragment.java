/*
 * Builds the recommended travel-note tab. It inflates the list layout, creates a FragmentAdapter
 * set to the recommend type and binds it to the pull-to-refresh list, which posts the first-page
 * load.
 */
package com.pelbevik.tbulu.pgy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.adapter.FragmentAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

/**
 * 推荐游记列表（首页“推荐”标签），先显示缓存的第 1 页再从网络刷新
 */
public class RecommendFragment extends TemplateFragment {

	private FragmentAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.fragment_list);
		PullToRefreshListView list = findViewById(R.id.list);
		mAdapter = new FragmentAdapter(getActivity());
		// The type is set before binding, while the first load has only been posted and has not
		// yet run.
		mAdapter.setType(FragmentAdapter.RECOMMEND_TYPE);
		// 绑定列表后即加载第 1 页
		mAdapter.setListView(list);
		return mContainer;
	}

	@Override
	protected String getPageTag() {
		return "推荐界面";
	}
}
