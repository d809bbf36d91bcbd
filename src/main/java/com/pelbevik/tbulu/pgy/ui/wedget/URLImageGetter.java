package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;

/**
 * Image getter for Html.fromHtml. Each image starts as an empty drawable; once the image loader
 * has the bitmap, the drawable takes it (scaled down to the TextView's width) and the text is set
 * again so the TextView lays out the new size. Sources without a scheme are read from the assets.
 */
public class URLImageGetter implements Html.ImageGetter
{
	private final Context mContext;
	private final TextView mTextView;

	public URLImageGetter(Context context, TextView textView)
	{
		mContext = context;
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source)
	{
		final UrlDrawable drawable = new UrlDrawable();
		String uri = source.contains("://") ? source : "assets://" + (source.startsWith("/") ? source.substring(1) : source);
		CacheManager cm = ManagerFactory.getInstance().getManager(mContext, CacheManager.class);
		cm.loadImage(uri, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				if (loadedImage == null)
					return;
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth)
				{
					height = height * maxWidth / width;
					width = maxWidth;
				}
				drawable.mDrawable = new BitmapDrawable(mContext.getResources(), loadedImage);
				drawable.mDrawable.setBounds(0, 0, width, height);
				drawable.setBounds(0, 0, width, height);
				mTextView.setText(mTextView.getText());
			}
		});
		return drawable;
	}

	/** Placeholder that draws the loaded bitmap once there is one. */
	private static class UrlDrawable extends BitmapDrawable
	{
		private Drawable mDrawable;

		@Override
		public void draw(Canvas canvas)
		{
			if (mDrawable != null)
				mDrawable.draw(canvas);
		}
	}
}
