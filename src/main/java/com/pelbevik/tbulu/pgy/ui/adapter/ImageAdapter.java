/*
 * Pages a list of image ids, one full-size, center-cropped ImageView per position, filled by
 * CacheManager.loadImage. Views are built once per position and kept in mListViews. destroyItem
 * only detaches a page, and instantiateItem later re-attaches that same view without loading the
 * image again.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;

import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends PagerAdapter
{
	protected List<Long> mList;
	/**
	 * Maps each position to its built page view; entries are never removed, so it ends up holding
	 * one view for every page shown.
	 */
	protected HashMap<Integer, View> mListViews;
	
	private Context mContext;
	protected CacheManager mCm;
	private View.OnClickListener mOnClickListener;
	
	public ImageAdapter(Context context, List<Long> data)
	{
		mList = data;
		mListViews = new HashMap<Integer, View>();
		mContext = context;
		mCm = ManagerFactory.getInstance().getManager(context, CacheManager.class);
	}
	
	public void setOnClickListener(View.OnClickListener listener)
	{
		mOnClickListener = listener;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView(mListViews.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		if (!mListViews.containsKey(position))
		{
			ImageView v = new ImageView(mContext);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mListViews.put(position, v);
			mCm.loadImage(mList.get(position), CacheManager.IMAGE_COMMENT, v);
			// The listener is attached only when a view is first built, so it must be set before
			// pages are instantiated to reach them.
			if (mOnClickListener != null)
			{
				v.setOnClickListener(mOnClickListener);
			}
		}
		ImageView	v = (ImageView) mListViews.get(position);
		container.addView(v);
		return v;
	}
	
	@Override
	public int getCount()
	{
		return mList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the view itself as the page key, so object identity is the
		// match.
		return view == object;
	}
}
