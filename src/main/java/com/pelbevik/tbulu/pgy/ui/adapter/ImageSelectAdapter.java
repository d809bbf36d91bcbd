/*
 * Shows local images two to a row, grouped under date header rows that carry a select-all box.
 * Selection lives in the ImagesItem and ImageSltItem objects: each image checkbox and thumbnail
 * carries its ImageSltItem as tag, and the header box carries its row position. Checking a header
 * marks every row up to the next header. getImagePathList then collects the paths of all marked
 * images in list order.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.ImageActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import java.util.ArrayList;

public class ImageSelectAdapter extends ArrayListAdapter<ImageSelectAdapter.ImagesItem> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	
	/**
	 * Field initializers run after super(context) returns; the context must be a BaseActivity or
	 * this cast throws ClassCastException.
	 */
	private CacheManager mCm = ((BaseActivity) mContext).getManager(CacheManager.class);
	
	public static class ImagesItem
	{
		/** 是否具体时间节点的头部 */
		public boolean isHeader;
		/** 是否全选 */
		public boolean isSlt;
		/** 拍摄时间(对于头部有用) */
		public long date;
		/** 可显示的图片 */
		public ImageSltItem item1, item2;
	}
	
	public static class ImageSltItem
	{
		public String path;
		public boolean isSlt;
	}
	
	public ImageSelectAdapter(Context context)
	{
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.multiple_image_picker_imageitem, null);
		}
		ImagesItem data = getItem(position);
		if (data.isHeader)
		{
			convertView.findViewById(R.id.date_panel).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.date)).setText(DateUtil.getYMD(data.date));
			// The listener is cleared first: a recycled row's setChecked must not reach the row it
			// showed before.
			((CheckBox) convertView.findViewById(R.id.slt_all)).setOnCheckedChangeListener(null);
			((CheckBox) convertView.findViewById(R.id.slt_all)).setChecked(data.isSlt);
			((CheckBox) convertView.findViewById(R.id.slt_all)).setOnCheckedChangeListener(this);
			// onCheckedChanged reads this position back to find the row where the header's group
			// starts.
			convertView.findViewById(R.id.slt_all).setTag(Integer.valueOf(position));
		}
		else
		{
			convertView.findViewById(R.id.date_panel).setVisibility(View.GONE);
		}
		// 默认颜色
		((ImageView) convertView.findViewById(R.id.icon1)).setImageResource(R.color.wgray);
		((ImageView) convertView.findViewById(R.id.icon2)).setImageResource(R.color.wgray);
		// 加载图片和选择状态
		if (data.item1 != null)
		{
			// The gray placeholder set just above stays until this load fills the view, so a
			// recycled row doesn't keep showing the image it held before.
			mCm.loadImage(mCm.getFile2Uri(data.item1.path), ((ImageView) convertView.findViewById(R.id.icon1)));
			((CheckBox) convertView.findViewById(R.id.ivSelect1)).setOnCheckedChangeListener(null);
			((CheckBox) convertView.findViewById(R.id.ivSelect1)).setChecked(data.item1.isSlt);
			((CheckBox) convertView.findViewById(R.id.ivSelect1)).setOnCheckedChangeListener(this);
			convertView.findViewById(R.id.ivSelect1).setTag(data.item1);
			convertView.findViewById(R.id.icon1).setOnClickListener(this);
			convertView.findViewById(R.id.icon1).setTag(data.item1);
		}
		if (data.item2 != null)
		{
			mCm.loadImage(mCm.getFile2Uri(data.item2.path), ((ImageView) convertView.findViewById(R.id.icon2)));
			((CheckBox) convertView.findViewById(R.id.ivSelect2)).setOnCheckedChangeListener(null);
			((CheckBox) convertView.findViewById(R.id.ivSelect2)).setChecked(data.item2.isSlt);
			convertView.findViewById(R.id.item2).setVisibility(View.VISIBLE);
			((CheckBox) convertView.findViewById(R.id.ivSelect2)).setOnCheckedChangeListener(this);
			convertView.findViewById(R.id.ivSelect2).setTag(data.item2);
			convertView.findViewById(R.id.icon2).setOnClickListener(this);
			convertView.findViewById(R.id.icon2).setTag(data.item2);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
			convertView.findViewById(R.id.item2).setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		switch (compoundButton.getId())
		{
			case R.id.slt_all:
				int position = (Integer) compoundButton.getTag();
				ImagesItem header = getItem(position);
				setSelected(header, isChecked);
				// Example: with a header at 0, image rows 1 and 2, and the next header at 3,
				// checking row 0's box marks rows 0, 1 and 2 and stops at 3.
				for (int i = position + 1; i < getCount(); i++)
				{
					ImagesItem row = getItem(i);
					if (row.isHeader)
					{
						break;
					}
					else
					{
						setSelected(row, isChecked);
					}
				}
				// Redraws the whole list so that the boxes of every row changed above show the new
				// state.
				notifyDataSetChanged();
				break;
			case R.id.ivSelect1:
			case R.id.ivSelect2:
				ImageSltItem item = (ImageSltItem) compoundButton.getTag();
				// Only the model changes here; the clicked box already shows its own state, so no
				// redraw is needed.
				item.isSlt = isChecked;
				break;
		}
	}
	
	/**
	 * Assumes each row has item1; item2 may be null on a row holding a single image.
	 */
	private void setSelected(ImagesItem row, boolean isChecked)
	{
		row.item1.isSlt = isChecked;
		row.isSlt = isChecked;
		if (row.item2 != null)
		{
			row.item2.isSlt = isChecked;
		}
	}
	
	public ArrayList<String> getImagePathList()
	{
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++)
		{
			ImagesItem item = getItem(i);
			// Header rows hold images too, so every row is checked and paths come out in list
			// order.
			if (item.item1.isSlt)
			{
				list.add(item.item1.path);
			}
			if (item.item2 != null && item.item2.isSlt)
			{
				list.add(item.item2.path);
			}
		}
		return list;
	}
	
	/**
	 * 设置所有图片为已选中
	 */
	public void setAllSlt()
	{
		// Marks every row, headers included, and redraws once at the end.
		int size = getCount();
		for (int i = 0; i < size; i++)
		{
			setSelected(getItem(i), true);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.icon1:
			case R.id.icon2:
				// 查看大图
				ImageSltItem item = (ImageSltItem) view.getTag();
				Intent intent = new Intent(mContext, ImageActivity.class);
				// The viewer receives the image as a file URI built from its stored path.
				intent.setData(Uri.parse(mCm.getFile2Uri(item.path)));
				mContext.startActivity(intent);
				break;
			default:
				break;
		}
	}
}
