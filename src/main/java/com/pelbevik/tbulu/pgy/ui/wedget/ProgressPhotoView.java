/*
 * Wraps a zoomable PhotoView and loads it through CacheManager from a local file, a URL or a file
 * id. A load requested before the inner view exists is kept in path and downSpec and replayed once
 * onFinishInflate builds that view.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.wedget.photoview.PhotoView;

import java.io.File;

public class ProgressPhotoView extends RelativeLayout
{      
	 private PhotoView mImage;
	 private int downSpec=-1;
	 private String path;
	 private long fileId=-1;
	 
	public ProgressPhotoView(Context context)
	{
		this(context,null);
	}
	
	public ProgressPhotoView(Context context, AttributeSet attrs)
	{
		this(context,attrs,-1);
	}

	public ProgressPhotoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		boolean isCreat=true;
		// Attribute 0 of the TextLineView styleable, true by default, decides whether the inner
		// view is built here in the constructor.
		TypedArray a= context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextLineView, -1, 0);
		isCreat=a.getBoolean(0, true);
		if(isCreat)
			onFinishInflate();
        
    }
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The layout is inflated without a parent, so its root's layout attributes are not applied
		// and addView is given MATCH_PARENT params.
		View v=LayoutInflater.from(getContext()).inflate(R.layout.widget_progress_photo, null);
		 mImage=(PhotoView) v.findViewById(R.id.p_image);
		 addView(v, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		 // Replays a load requested before mImage existed. With downSpec -1 the path is a local
		 // file; otherwise it is a URL.
		 if(!TextUtils.isEmpty(path)){
			 if(downSpec==-1) loadImage(path);
			else loadImage(path, downSpec);
		 }else if(fileId!=-1&&downSpec!=-1){
			 loadImage(fileId, downSpec);
		 }
   }
	
	 /**
	  * Null until onFinishInflate has run.
	  */
	 public  ImageView getImage(){
		 return mImage;
	 }
	 
	 
	 public void loadImage(String path){
		 this.path=path;
		 // path is stored first so that a load requested before inflation can be replayed. A
		 // missing file loads nothing.
		 if(TextUtils.isEmpty(path)||!new File(path).exists()||mImage==null) return;
		 CacheManager cm=ManagerFactory.getInstance().getManager(getContext(), CacheManager.class);
		 cm.loadImage(cm.getFile2Uri(path), mImage);
	 }
	 
	 /**
	  * downSpec is only remembered here. The URL load shows ic_ucool_mark until the image arrives.
	  */
	 public void loadImage(String url, int downSpec){
		 this.path=url;
			this.downSpec = downSpec;
			// Unlike the path overload, there is no file check: any non-empty string is handed to
			// the cache as a URL.
			if(TextUtils.isEmpty(url)||mImage==null) return;
			CacheManager cm = ManagerFactory.getInstance().getManager(getContext(), CacheManager.class);
			mImage.setImageResource(R.drawable.ic_ucool_mark);
			cm.loadImage(url, mImage);
	 }
	 
	 
	 public void loadImage(Long fileId, int downSpec){
		 // A null or 0 id is ignored. downSpec is passed to the cache as the size type.
		 if(fileId==null||fileId==0||mImage==null) return;
		 CacheManager cm=ManagerFactory.getInstance().getManager(getContext(), CacheManager.class);
		 cm.loadImage(fileId, downSpec, mImage);
	 }
}
