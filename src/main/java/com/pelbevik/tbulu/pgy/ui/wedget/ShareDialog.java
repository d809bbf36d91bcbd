/*
 * Shows a screen-wide share sheet anchored to the bottom, with four share targets and a cancel
 * button. Callers first store text and an optional image path or bitmap through the setters, then
 * show the dialog. Tapping a target passes the stored data to SocialManager.openShareMedia and
 * dismisses the dialog. Cancel only dismisses.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.SocialManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	
	private String content;//文本或多媒体内容
	private String imagePath;
	private Bitmap bitmap;
	private SocialManager mSm;

	private Window mWindow;
	
	private WindowManager.LayoutParams mWmParams;
	
	public ShareDialog(Context context) {
		super(context, R.style.Translucent_Dialog_DimEnabled);
		mWindow = getWindow();
		mWmParams = mWindow.getAttributes();
		// Full display width and bottom gravity are set on the window's attribute object, so the
		// sheet spans the bottom edge of the screen.
		mWmParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
		mWmParams.gravity = Gravity.BOTTOM;
		
		mSm = ManagerFactory.getInstance().getManager(context, SocialManager.class);
		
		setContentView(R.layout.dialog_share_view);
		
		findViewById(R.id.sina).setOnClickListener(this);
		findViewById(R.id.tx).setOnClickListener(this);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.weixin_f).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina:
			//分享至新浪微博
			shareContent(SHARE_MEDIA.SINA);
			dismiss();
			break;
		case R.id.tx:
			//分享至腾讯微博
			shareContent(SHARE_MEDIA.TENCENT);
			dismiss();
			break;
		case R.id.weixin:
			//分享至微信好友
			shareContent(SHARE_MEDIA.WEIXIN);
			dismiss();
			break;
		case R.id.weixin_f:
			//分享至微信朋友圈
			shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
			dismiss();
			break;
		case R.id.cancel:
			//取消
			dismiss();
			break;
		}
	}
	
	private void shareContent(SHARE_MEDIA sm){
		// The bitmap is sent only when imagePath is empty and a bitmap is set. Otherwise a File is
		// built from a non-empty path, or no image is passed. For example, imagePath "/sd/a.jpg"
		// with a bitmap also set sends the file, not the bitmap.
		if(TextUtils.isEmpty(imagePath) && bitmap != null){
			mSm.openShareMedia(getContext(), true, sm, null, content, null, null, bitmap, null);
		}else{
			mSm.openShareMedia(getContext(), true, sm, null, content, null, null, null, TextUtils.isEmpty(imagePath) ? null : new File(imagePath));
		}
	}
	
	/**
	 * Overwrites both fields. A null imagePath drops any earlier path, so a stored bitmap can be
	 * used again.
	 */
	public void setContentData(String content, String imagePath){
		this.content = content;
		this.imagePath = imagePath;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public void setImagePath(String imagePath){
		this.imagePath = imagePath;
	}
	
	public void setImage(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
}
