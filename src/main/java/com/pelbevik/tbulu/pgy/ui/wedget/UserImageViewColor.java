/*
 * A layout that inflates a user icon view and a loading bar into itself, then loads the icon image
 * through the CacheManager obtained from ManagerFactory. The image is found either by URI or by a
 * numeric icon id in the user image category. Each load shows the loading bar when it starts and
 * hides it again on failure, completion or cancel. Children are looked up by id on every call, so
 * the methods only work once inflation has finished.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class UserImageViewColor extends LinearLayout{
	
	private CacheManager mCm;

	public UserImageViewColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCm = ManagerFactory.getInstance().getManager(context, CacheManager.class);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are added here, after XML inflation, so until this runs findViewById returns
		// null and setGender or loadImage would throw a NullPointerException.
		View.inflate(getContext(), R.layout.view_user_icon_color, this);
	}
	
	public void setGender(int gender){
		if (gender == 2)
			((UserImageIconView) findViewById(R.id.image_icon_view)).setImageResource(R.drawable.ic_user_icon_color);
		else
			((UserImageIconView) findViewById(R.id.image_icon_view)).setImageResource(R.drawable.ic_user_icon_color);
	}
	
	public void loadImage(String uri){
		// The listener only drives the loading bar; the image itself is placed into the icon view
		// by the cache manager.
		mCm.loadImage(uri, (ImageView) findViewById(R.id.image_icon_view),new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Failure, completion and cancel all hide the bar, so it never stays visible once
				// a load ends in any way.
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
		});
	}
	public void loadImage(Long iconId){
		// Same flow as the URI overload, but the image is looked up by icon id under the user
		// image category.
		mCm.loadImage(iconId, CacheManager.IMAGE_USER,(ImageView) findViewById(R.id.image_icon_view),new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
		});
	}
}
