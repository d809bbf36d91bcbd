/*
 * Turns new camera photos into diary entries when shown. show starts loadAlume, which scans the
 * media store on a pool thread for photos taken since this account's last scan and groups them by
 * day. Each photo is saved as a DiaryItem under an existing or new DiaryEntry for its day. Back on
 * the UI thread, the result writes the diary count or dismisses the dialog when nothing was
 * grouped. Separately, after three seconds a result panel chosen by a preference replaces the
 * loading panel. Every button notifies the callback and dismisses; the context must be a
 * BaseActivity.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.ui.CommonSettingActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.LocationUtil;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class LoadAlumeDialog extends Dialog implements OnClickListener
{

	/**
	 * Prefix of the per-account preference key that holds the last scan time in milliseconds.
	 */
	private static final String LOADING_TIME="loading.time";
	private Window mWindow;
	private WindowManager.LayoutParams mWmParams;
	private Context mContext;
	private DiaryDB mDiaryDB;
	private ConfigurationManager mCm;
	private AccountManager mAm;
	/**
	 * Notified with (null, true) whenever a button closes the dialog.
	 */
	private Callback<?> callback;
	public LoadAlumeDialog(Context context, Callback<?> callback)
	{
		super(context, R.style.Translucent_Dialog_DimEnabled);
		this.mWindow=this.getWindow();
		this.mWmParams=mWindow.getAttributes();
		this.mWmParams.gravity = Gravity.CENTER;
		this.mContext=context;
		mDiaryDB=DiaryDB.getInstance(context);
		mCm=((BaseActivity)mContext).getManager(ConfigurationManager.class);
		mAm=((BaseActivity)mContext).getManager(AccountManager.class);
		this.callback=callback;
		this.setContentView(R.layout.view_load_photo);
		findViewById(R.id.goto_setting).setOnClickListener(this);//去设置
		findViewById(R.id.ok_close).setOnClickListener(this);//点击除了去设置的任何地方都应该关闭
		findViewById(R.id.ok_close_2).setOnClickListener(this);//点击除了去设置的任何地方都应该关闭
	}
	
	@Override
	public void show()
	{
		super.show();
		loadAlume();
	}
	
	private void loadAlume(){
		ThreadHelper.executeInQThreadPool(new Executable<Object>()
		{
			
			@Override
			public Object execute() throws Exception
			{
				// Keys are day strings from DateUtil.getYMD. Each list gets its first item in the
				// same step that creates it, so get(0) always has an element.
				final HashMap<String, ArrayList<DiaryItem>> temp=loadPhoto();
				DiaryEntry entry;
				Iterator<String> itr=temp.keySet().iterator();
				ArrayList<DiaryItem> list;
				while (itr.hasNext())
				{
					list=temp.get(itr.next());
					// The account's diary that already exists for the first photo's day gets the new
					// items added. Otherwise a new local entry is created with the user id, or -1 when not logged in.
					entry=mDiaryDB.getDiaryByDate(list.get(0).createTime, mAm.isLogined()?mAm.getAccountId():-1L);
					if(entry==null){
						entry=new DiaryEntry();
						entry.createTime=list.get(0).createTime;
						entry.privacy=0;
						entry.status=(byte) 1;
						entry.imgCount=list.size();
						entry.itemCount=list.size();
						entry.userId=mAm.isLogined()?mAm.getAccountId():-1L;
						// imagePath is stored as ["path"]
						entry.tempCover=list.get(0).imagePath.substring(2,list.get(0).imagePath.length()-2);
						// tempCover above is the first photo's path: for ["/a.jpg"], substring(2,
						// length-2) gives /a.jpg. creat returns the id that the items below store
						// in did.
						entry.id=mDiaryDB.creat(entry);
					}
					for (DiaryItem it : list)
					{
						it.did=entry.id;
						mDiaryDB.saveItem(it);
					}
				}
				
				((BaseActivity)mContext).runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// With no day groups the dialog closes; otherwise both notices show the
						// number of diaries.
						if(temp.size()==0){
							dismiss();
						}else {
							((TextView)findViewById(R.id.diary_notify)).setText("成功生成"+temp.size()+"个日记！");
							((TextView)findViewById(R.id.diary_notify2)).setText("发现你有新的照片，已经帮你整理生成了"+temp.size()+"个日记！");							
						}
					}
				});
				
				return null;
			}
		}, null);
		// The Handler is made on the thread that calls show, and the panels switch after 3000 ms
		// whether or not the scan has finished.
		new Handler().postDelayed(new Runnable()
		{
			
			public void run()
			{
				// The loading panel is hidden either way: true shows again_panel and false shows
				// finish_panel.
				boolean autoLoad=mCm.getShareBoolean("auto.load.photo", false);
				if(autoLoad){
					findViewById(R.id.again_panel).setVisibility(View.VISIBLE);
					findViewById(R.id.loading_panel).setVisibility(View.GONE);
					findViewById(R.id.finish_panel).setVisibility(View.GONE);
				}else {
					findViewById(R.id.again_panel).setVisibility(View.GONE);
					findViewById(R.id.loading_panel).setVisibility(View.GONE);
					findViewById(R.id.finish_panel).setVisibility(View.VISIBLE);
				}
			};
		}, 3000);
	}
	
	private long tzOffset;
	private HashMap<String,ArrayList<DiaryItem>> loadPhoto(){
		// This is 0 on an account's first scan, so every matching camera photo qualifies.
		long time=mCm.getShareLong(LOADING_TIME+mAm.getAccountId(), 0);
		tzOffset=28800000-TimeZone.getDefault().getRawOffset();
		// Selects rows whose DATE_TAKEN is after the last scan and whose path contains Camera,
		// newest first, so days are grouped from the most recent backwards.
		Cursor cursor=mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATE_TAKEN+" > "+(time)
				+" and "+MediaStore.Images.Media.DATA+" LIKE '%Camera%'", null, MediaStore.Images.ImageColumns.DATE_TAKEN +" desc");
		Logger.i("why_time+tzOffset="+time+tzOffset);
		Logger.i("why_cursor.getCount="+cursor.getCount());
		String time_str=DateUtil.getMDHMS(time);
		Logger.i("why_timestr="+time_str);
		Logger.i("why_mAm.getAccountId()="+mAm.getAccountId());
		int path_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int date_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
		
		String path,key,lastStr=null;
		HashMap<String,ArrayList<DiaryItem>> temp=new HashMap<String,ArrayList<DiaryItem>>();
		
		DiaryItem item;
		long date;
		// On an empty cursor, moveToFirst fails and isAfterLast is true, so an empty map is
		// returned.
		cursor.moveToFirst();
		// group photos by day, at most 10 days; a finished day with fewer than 3 photos is dropped
		while (!cursor.isAfterLast())
		{
			path = cursor.getString(path_index);
			date=cursor.getLong(date_index);
			if(time>date) break;
			key=DateUtil.getYMD(date);
			Logger.i("why_key="+key);
			if(!temp.containsKey(key)){
				// The cap is checked before a new day is added. Example: for days A (5 photos), B
				// (2) and C, when C starts B is removed, leaving A and C.
				if(temp.size()==10) break;
				temp.put(key, new ArrayList<DiaryItem>());
				if(lastStr!=null&&temp.get(lastStr).size()<3) temp.remove(lastStr);
				lastStr=key;
			}
			item=new DiaryItem();
			item.imagePath="[\""+path+"\"]";
			item.createTime=date;
			item.status=2;
			// EXIF read failures are ignored and the item keeps its default lon and lat. The
			// LocationUtil result is read as longitude, then latitude.
			try
			{
				ExifInterface exifInterface = new ExifInterface(path);
				double[] gps = LocationUtil.getGPSStr2Double(
						exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE),
						exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
				if(gps!=null){
					item.lon=gps[0];
					item.lat=gps[1];
				}
			}
			catch (IOException e)
			{
				
			}
			temp.get(key).add(item);
			cursor.moveToNext();
		}
		cursor.close();
		// The current time is stored as the new start point, so the next scan skips everything up
		// to now, including photos from days dropped above.
		mCm.putShareLong(LOADING_TIME + mAm.getAccountId(), System.currentTimeMillis());
		return temp;
	}

	@Override
	public void onClick(View v)
	{
		// Click handlers run on the UI thread, so runOnUiThread in the default branch runs at
		// once; both branches notify, then dismiss.
		switch (v.getId())
		{
		case R.id.goto_setting:
			((BaseActivity)mContext).redirect(CommonSettingActivity.class);
			callback.notify(null, true);
			dismiss();
			break;
		default:
			((BaseActivity)mContext).runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					callback.notify(null, true);
					dismiss();					
				}
			});
			break;
		}
	}
	
	

}
