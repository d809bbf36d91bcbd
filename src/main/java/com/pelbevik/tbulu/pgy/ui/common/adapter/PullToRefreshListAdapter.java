/*
 * Loads one list request page by page. moveToFirst resets to page 1, shows the loading dialog and
 * submits mAction. loadMore submits the page held in currPage unless isEnd is set. setListView
 * binds the PullToRefreshListView, sends pull-down to moveToFirst and pull-up or reaching the last
 * item to loadMore, and posts the first load. The subclass listener advances currPage and isEnd,
 * then calls dismissLoading to end both the dialog and the refresh state.
 */
package com.pelbevik.tbulu.pgy.ui.common.adapter;

import android.content.Context;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshBase;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

/**
 * 分页加载的列表适配器。子类在构造函数中创建 mAction（请求）并设置监听，监听里按约定：
 * 第 1 页先 clear()，addItems(..)，isEnd = 本页条数 < PAGE_SIZE，currPage++，
 * 成功和失败都调用 dismissLoading()。
 * 下拉或 moveToFirst() 从第 1 页重新加载，上拉或滚到最后一项时加载 currPage 页。
 */
public abstract class PullToRefreshListAdapter<T> extends ArrayListAdapter<T> {

	/** 每页条数 */
	public static final int PAGE_SIZE = 20;

	/** 列表请求，由子类创建 */
	protected HttpAction mAction;
	protected ProtocolManager mPm;
	protected CacheManager mCm;
	/** 已加载到最后一页 */
	protected boolean isEnd;
	/** 下一次要请求的页码 */
	protected int currPage = 1;

	private PullToRefreshListView mListView;
	/** setListView 时是否自动加载第 1 页 */
	private boolean loadSet = true;
	/** setListView 投递的第一次加载：运行时 loadSet 仍为 true 才加载，之前已调用 moveToFirst 则取消 */
	private final Runnable mFirstLoad = new Runnable() {
		@Override
		public void run() {
			if (loadSet)
				moveToFirst();
		}
	};

	public PullToRefreshListAdapter(Context context) {
		super(context);
		// Both managers are fetched here, so subclass constructors can already use mPm and mCm
		// when they build mAction.
		mPm = getManager(ProtocolManager.class);
		mCm = getManager(CacheManager.class);
	}

	/**
	 * 从第 1 页重新加载
	 */
	public void moveToFirst() {
		if (mListView != null)
			mListView.removeCallbacks(mFirstLoad);
		isEnd = false;
		currPage = 1;
		// mAction must already exist; the same action object is reused for every request, with new
		// page info each time.
		mAction.setPageInfo(1, PAGE_SIZE);
		mPm.submit(mAction);
		showLoading();
	}

	/**
	 * 加载下一页，已到最后一页时只结束刷新状态
	 */
	protected void loadMore() {
		if (isEnd) {
			// A pull-up has already put the list into its refreshing state, so that state is ended
			// here even though no request goes out.
			if (mListView != null)
				mListView.onRefreshComplete();
			return;
		}
		// Example: after page 1 returns 20 rows the listener has raised currPage to 2, so this
		// requests page 2 with a page size of 20.
		mAction.setPageInfo(currPage, PAGE_SIZE);
		mPm.submit(mAction);
	}

	protected void showLoading() {
		if (mContext instanceof BaseActivity)
			((BaseActivity) mContext).showLoading("加载中");
	}

	/**
	 * 关闭加载框，并结束列表的刷新状态
	 */
	protected void dismissLoading() {
		if (mContext instanceof BaseActivity)
			((BaseActivity) mContext).dismissLoading();
		if (mListView != null)
			mListView.onRefreshComplete();
	}

	/**
	 * 绑定列表：设置适配器和刷新监听；随后（调用者设完参数或 setLoadSet 之后）loadSet 仍为 true 时加载第 1 页
	 */
	public void setListView(PullToRefreshListView lv) {
		mListView = lv;
		lv.setAdapter(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				moveToFirst();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		// lv.post runs mFirstLoad on the UI thread only after the caller's current code has
		// finished.
		lv.post(mFirstLoad);
	}

	public void setLoadSet(boolean loadSet) {
		this.loadSet = loadSet;
	}
}
