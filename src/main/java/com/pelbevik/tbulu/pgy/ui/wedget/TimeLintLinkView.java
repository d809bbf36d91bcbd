/*
 * Draws one timeline connector into a new bitmap and shows it as this ImageView's image. The
 * drawing has an optional diagonal from the previous item, a horizontal line through the current
 * item's icon, and the item's date under the icon. Header items also get a period-of-day label
 * above the icon. Each setLinkType call builds a new bitmap sized from the screen and dimension
 * resources.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.adapter.TimeLineDiaryItemAdapter;

public class TimeLintLinkView extends ImageView {

	public TimeLintLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setLinkType(TimeLineDiaryItemAdapter.PagerItem last, TimeLineDiaryItemAdapter.PagerItem cur){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Height is the screen height minus 60dp and the title bar. For example, 1280px at density
		// 2 with a 96px title bar gives h = 1280 - 120 - 96 = 1064. That makes e = 532, and with
		// startBuff 60, s = 472.
		int h = dm.heightPixels - (int)(60 * dm.density) - getResources().getDimensionPixelOffset(R.dimen.titlebar_height);
		int w = getResources().getDimensionPixelOffset(R.dimen.timeline_link_width);
		int startBuff = (int)(30 * dm.density);
		// The icon centre sits two fifths of the way across, so a 100px width puts it at x 40.
		int iconX = w * 2 / 5;
		int s = h/2 - startBuff;
		int e = h / 2;
		
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3 * dm.density);
		paint.setColor(getResources().getColor(R.color.light_black));
		// The diagonal from the left edge at height s down to the icon centre is drawn only when a
		// previous item exists.
		if(last != null){
			canvas.drawLine(0, s, iconX, e, paint);
		}

		// cur must be non-null, because getIcon and the text drawing below read its fields.
		BitmapDrawable d = getIcon(cur);
		canvas.drawLine(iconX, e, w, e, paint);
		canvas.drawBitmap(d.getBitmap(),  iconX - d.getIntrinsicWidth() / 2, e - d.getIntrinsicHeight() / 2, null);
		if(!TextUtils.isEmpty(cur.date)){
			Rect rect = new Rect();
			Paint textPaint = new Paint();
			textPaint.setShadowLayer(1.0F, 1.0F, 1.0F, getResources().getColor(R.color.white));  //设置阴影效果
			textPaint.setTextSize(13 * getResources().getDisplayMetrics().density);
			textPaint.setColor(getResources().getColor(R.color.setting_tx_color));
			textPaint.getTextBounds(cur.date, 0, cur.date.length() - 1, rect);  //测量文字宽高
			// The date starts at the icon's left edge, with its baseline the icon's full height
			// plus 6px below the centre line.
			canvas.drawText(cur.date, iconX - d.getIntrinsicWidth() / 2, e + d.getIntrinsicHeight() + 6, textPaint);
		}
		if(cur.isHeader){
			String typeName = getTypeName(cur.type);
			Rect rect = new Rect();
			Paint textPaint = new Paint();
			textPaint.setShadowLayer(1.0F, 1.0F, 1.0F, getResources().getColor(R.color.white));  //设置阴影效果
			textPaint.setTextSize(13 * getResources().getDisplayMetrics().density);
			textPaint.setColor(getResources().getColor(R.color.setting_tx_color));
			textPaint.getTextBounds(typeName, 0, typeName.length() - 1, rect);  //测量文字宽高
			canvas.drawText(typeName, iconX - d.getIntrinsicWidth() / 2 + rect.width() / 2, e - d.getIntrinsicHeight() / 2 - 5, textPaint);
		}
		canvas.save();
		
		setImageBitmap(b);
	}
	
	/**
	 * Maps 1 to 4 to morning, noon, afternoon and evening labels. Any other value returns null.
	 */
	private String getTypeName(int type){
		String s = null;
		switch (type) {
		case 1:
			s = "上午";
			break;
			
		case 2:
			s = "中午";
			break;
			
		case 3:
			s = "下午";
			break;
			
		case 4:
			s = "晚上";
			break;

		}
		return s;
	}
	
	/**
	 * Header items get the icon for their type, 1 to 4, and null for any other type. Non-header
	 * items always get the generic time icon.
	 */
	private BitmapDrawable getIcon(TimeLineDiaryItemAdapter.PagerItem cur){
		BitmapDrawable d = null;
		if(cur.isHeader){
			switch (cur.type) {
			case 1:
				d = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_pd_morning);
				break;
			case 2:
				d = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_pd_noon);
				break;
			case 3:
				d = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_pd_afternoon);
				break;
			case 4:
				d = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_pd_night);
				break;

			}
		}else{
			d = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_other_time);
		}
		return d;
	}
}
