/*
 * Shows a user avatar inside a layout that onFinishInflate inflates into this view. That layout
 * supplies the image_icon_view and loading_bar children the other methods look up. Images load
 * through CacheManager either by URI or by an icon id of type IMAGE_USER. In both cases the
 * loading bar is shown when loading starts and hidden on failure, completion or cancellation.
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

public class UserImageView extends LinearLayout{

	private CacheManager mCm;
	
	public UserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCm = ManagerFactory.getInstance().getManager(context, CacheManager.class);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Attaches the inflated children to this view; until then the findViewById lookups below
		// find nothing.
		inflate(getContext(), R.layout.view_user_icon, this);
	}
	
	public void setGender(int gender){
		// Gender 2 and every other value set the same default drawable.
		if(gender == 2){
			((UserImageIconView) findViewById(R.id.image_icon_view)).setImageResource(R.drawable.ic_user_icon);
		}else{
			((UserImageIconView) findViewById(R.id.image_icon_view)).setImageResource(R.drawable.ic_user_icon);
		}
	}
	
	public void loadImage(String uri){
		// The listener changes only the loading bar's visibility. The ImageView itself is handed
		// to CacheManager along with the URI.
		mCm.loadImage(uri, (ImageView) findViewById(R.id.image_icon_view), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
		});
	}
	
	public void loadImage(Long iconId){
		// Handles the loading bar the same way as the URI overload, passing the id and the
		// IMAGE_USER type instead of a URI.
		mCm.loadImage(iconId, CacheManager.IMAGE_USER,(ImageView) findViewById(R.id.image_icon_view), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				findViewById(R.id.loading_bar).setVisibility(View.GONE);
			}
		});
	}
}
