/*
 * Keeps list items in an ArrayList behind an Android BaseAdapter and calls notifyDataSetChanged
 * after every change to that list, while subclasses build the rows. A map keyed by item holds
 * views stored through addView. removeItem and removeAll drop entries from that map along with the
 * data.
 */
package com.pelbevik.tbulu.pgy.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于 ArrayList 的列表适配器，子类只需实现 getView(int, View, ViewGroup)。
 * 增删改都会通知刷新。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater inflater;
	/** 数据集合，始终不为 null */
	protected ArrayList<T> mList = new ArrayList<T>();
	/** 按数据项缓存的视图（getView(T) / addView） */
	private Map<T, View> mViews = new HashMap<T, View>();

	public ArrayListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 越界时返回 null
	 */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the item itself.
		return position;
	}

	/**
	 * 用 list 的内容替换当前数据（复制，不持有调用者的集合），list 为 null 时清空
	 */
	public void setList(List<? extends T> list) {
		mList.clear();
		if (list != null)
			mList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 当前数据的副本
	 */
	public ArrayList<T> getCList() {
		return new ArrayList<T>(mList);
	}

	public void addItem(T item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	public void addItems(List<? extends T> items) {
		if (items != null)
			mList.addAll(items);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		// List.remove drops only the first element equal to item, while the whole map entry for
		// that key goes.
		mList.remove(item);
		mViews.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 清空全部数据和视图缓存（不经过子类的 clear）
	 */
	public void removeAll() {
		mList.clear();
		mViews.clear();
		notifyDataSetChanged();
	}

	/**
	 * 数据项对应的缓存视图，没有时返回 null
	 */
	public View getView(T item) {
		// The lookup uses the item's equals and hashCode, so two equal items share one cached
		// view.
		return mViews.get(item);
	}

	public void addView(T item, View v) {
		mViews.put(item, v);
	}

	public <M extends BaseManager> M getManager(Class<? extends BaseManager> ownerClass) {
		// mContext is assigned in the constructor, so subclasses can call this from their own
		// constructors after super().
		return ManagerFactory.getInstance().getManager(mContext, ownerClass);
	}
}
