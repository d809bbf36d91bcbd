/*
 * Shows the list of followed users' travel notes, but only while an account is logged in. onCreate
 * registers a receiver for login and logout broadcasts. onCreateView builds the list layout plus
 * the empty-tips layout and checks the login state at that moment. load builds a fresh
 * FragmentAdapter of the follow type bound to the list, and showLoggedOut clears the adapter,
 * disables pulling and shows the empty tip. Later broadcasts make the same choice, and onDestroy
 * unregisters the receiver.
 */
package com.pelbevik.tbulu.pgy.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.ui.adapter.FragmentAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshBase;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

/**
 * 关注的人的游记列表（首页“关注”标签）。未登录时不请求，只显示空提示；
 * 登录后新建适配器加载（HttpAction 创建时就带上了当时的账号），退出登录时清空。
 */
public class AttensionFragment extends TemplateFragment {

	private AccountManager mAm;
	private FragmentAdapter mAdapter;
	private PullToRefreshListView mList;
	private View mTips;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is live from onCreate, before onCreateView has found the list, so
			// broadcasts that arrive earlier are ignored.
			if (mList == null)
				return;
			if (AccountManager.LOGINED_KEY.equals(intent.getAction())) {
				load();
			} else if (AccountManager.LOGIN_OUT_KEY.equals(intent.getAction())) {
				showLoggedOut();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAm = getManager(AccountManager.class);
		IntentFilter filter = new IntentFilter(AccountManager.LOGINED_KEY);
		filter.addAction(AccountManager.LOGIN_OUT_KEY);
		// RECEIVER_NOT_EXPORTED exists from TIRAMISU on and keeps other apps' broadcasts away from
		// this receiver; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mBroadcastReceiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.fragment_list);
		// 空提示叠在列表上方，由 FragmentAdapter 按加载结果显示或隐藏
		mTips = inflater.inflate(R.layout.view_attention_empty, null);
		setContentView(mTips);
		mList = findViewById(R.id.list);
		if (mAm.isLogined()) {
			load();
		} else {
			showLoggedOut();
		}
		return mContainer;
	}

	/** 新建适配器并加载第 1 页 */
	private void load() {
		// A logout may have set DISABLED, so pulling from the top is turned back on before
		// loading.
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Each call replaces mAdapter; setListView then binds the new adapter to the list and
		// posts its first-page load.
		mAdapter = new FragmentAdapter(getActivity());
		mAdapter.setType(FragmentAdapter.ATTENSION_TYPE);
		mAdapter.setAttensionTips(mTips);
		mAdapter.setListView(mList);
	}

	/** 未登录：清空列表、禁止下拉，只显示空提示 */
	private void showLoggedOut() {
		if (mAdapter != null)
			mAdapter.clear();
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		mTips.findViewById(R.id.attention_empty).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the registration made on the same hosting activity in onCreate.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected String getPageTag() {
		return "关注界面";
	}
}
