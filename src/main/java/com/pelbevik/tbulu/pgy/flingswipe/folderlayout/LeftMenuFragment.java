/*
 * Shows the cover, date, title and counts of one diary entry in the first timeline card.
 * onCreateView inflates the card, binds its views and gets the shared cache manager, so
 * setTimeCover only works after the view exists. The cover comes from a stored cover id, then a
 * local temporary file, then a rolling default image picked from the entry's ids.
 */
package com.pelbevik.tbulu.pgy.flingswipe.folderlayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

import java.util.Calendar;

public class LeftMenuFragment extends Fragment{

	public ImageView iv_auto_show;

	private CacheManager mCm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_timeline_first, container, false);
		iv_auto_show = (ImageView) view.findViewById(R.id.iv_auto_show);
		first_cover = (ImageView) view.findViewById(R.id.cover);
		first_date = (TextView) view.findViewById(R.id.date);
		image_count = (TextView) view.findViewById(R.id.image_count);
		item_count = (TextView) view.findViewById(R.id.item_count);
		first_title = (TextView) view.findViewById(R.id.title);
		// setTimeCover uses mCm to load both remote and local covers.
		mCm = ManagerFactory.getInstance().getManager(getActivity(), CacheManager.class);
		return view;
	}


	private ImageView first_cover;
	private TextView first_date;
	private TextView first_title;
	private TextView image_count;
	private TextView item_count;
	public void setTimeCover(DiaryEntry mEntry){
		Calendar tt = Calendar.getInstance();
		tt.setTimeInMillis(mEntry.createTime);

		// A positive cover id first shows a random placeholder and then asks the cache manager to
		// load the real image into the same view.
		if(mEntry.cover!=null && mEntry.cover>0){
			// Math.random() falls in [0,1), so x falls in 1..5. For example, 0.73 × 5 = 3.65
			// truncates to 3, and 3 + 1 gives 4, which selects bg_default_dt4.
			int x = (int) (Math.random() * 5) + 1;
			// 设置默认图片：

			switch (x){
			case 1:
				first_cover.setImageResource(R.drawable.bg_default_dt1);
				break;
			case 2:
				first_cover.setImageResource(R.drawable.bg_default_dt2);
				break;
			case 3:
				first_cover.setImageResource(R.drawable.bg_default_dt3);
				break;
			case 4:
				first_cover.setImageResource(R.drawable.bg_default_dt4);
				break;
			case 5:
				first_cover.setImageResource(R.drawable.bg_default_dt5);
				break;
			default:
				first_cover.setImageResource(R.drawable.bg_default_dt3);
				break;
			}
			mCm.loadImage(mEntry.cover, Integer.valueOf(CacheManager.IMAGE_COMMENT), first_cover);

		}else if(!TextUtils.isEmpty(mEntry.tempCover)){
			first_cover.setImageResource(R.drawable.bg_default_dt3);
			// The temporary cover is a local file path, so it is turned into a URI before loading.
			mCm.loadImage(mCm.getFile2Uri(mEntry.tempCover), first_cover);
		}else{
			if(mEntry.rollCover!=null && mEntry.rollCover>0){
				first_cover.setImageResource(mEntry.rollCover);
			}else {
				// The chosen image is stored back on the entry, so later calls reuse the same roll
				// cover. The entry's did is used when present, otherwise its id.
				mEntry.rollCover = ImageUtil.getRollCover(mEntry.did == null ? mEntry.id : mEntry.did);
				first_cover.setImageResource(mEntry.rollCover);
			}

		}
		first_date.setText(DateUtil.getYYYY_MM_DD(mEntry.createTime));
		// Only spaces are removed before the emptiness test, so a title of spaces alone leaves the
		// previous text in place.
		if(mEntry.title!=null&&!mEntry.title.replaceAll(" ", "").isEmpty())
			first_title.setText(mEntry.title);
		// A null count leaves the view's earlier text unchanged.
		if(mEntry.imgCount!=null)
			image_count.setText(mEntry.imgCount+"张美图");
		if(mEntry.itemCount!=null)
			item_count.setText(mEntry.itemCount+"个片刻");
	}
}
