/*
 * Gives the same nine-cell or five-cell image panel as ImageLayout, but the grid comes from
 * view_image_panel_replay and a single image starts on the loading colour. setImages toggles rows
 * through initImage, fills each view from Long ids, String paths or ImageItem entries, and keeps
 * the list. A tap then opens ImagePagers at the index given by ImageLayout.position. setLayoutType
 * should run before setImages so both see the same inflated layout.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.ImagePagers;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;

import java.util.ArrayList;

public class ImageLayout_Replay extends LinearLayout implements View.OnClickListener
{
	public static final int COMMON_TYPE = 1;
	/**
	 * Type 2 is also accepted and handled like COMMON_TYPE.
	 */
	public static final int IMAGE_TYPE_5 = 3;
	/**
	 * Type 1 after onFinishInflate, and changed only by setLayoutType.
	 */
	private int layoutType;
	/**
	 * The list most recently passed to setImages with at least one entry; read by onClick.
	 */
	private ArrayList<Object> imagesList;

	public ImageLayout_Replay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		layoutType = COMMON_TYPE;
		View.inflate(super.getContext(), R.layout.view_image_panel_replay, this);// 默认 - 9宫格
	}

	public void setLayoutType(int type)
	{
		// Needed because inflate appends to this view; an unknown type leaves it with no children.
		this.removeAllViews();// 清空
		this.layoutType = type;

		switch (layoutType)
		{
		case COMMON_TYPE:
		case 2:
			View.inflate(super.getContext(), R.layout.view_image_panel_replay, this);// 9宫格
			break;
		case IMAGE_TYPE_5:
			View.inflate(super.getContext(), R.layout.view_image_diary_panel_5, this);// 5宫格
			break;
		}
	}

	public void setImages(ArrayList<Object> images, CacheManager cm)
	{
		// A null or empty list changes nothing, not even the row visibility.
		if (images == null || images.size() == 0)
		{
			return;
		}
		initImage(images);
		imagesList=images;

		// image views image1..image9 are looked up by field name
		Class<R.id> c = R.id.class;


		// With one image and a layout lacking signle_image, the loop below fills image1 instead.
		if (images.size() == 1 && findViewById(R.id.signle_image)!=null)
		{
            ImageView image = (ImageView)findViewById(R.id.signle_image);
            image.setImageResource(R.color.loading_image_bg);
			image.setOnClickListener(this);
			if (images.get(0) instanceof Long)
			{
				cm.loadImage((Long)images.get(0), CacheManager.IMAGE_COMMENT, image);
			}
			else if (images.get(0) instanceof String)
			{
				String path = (String)images.get(0);
				cm.loadImage(cm.getFile2Uri(path), image);
			}
			else if (images.get(0) instanceof ImageItem)
			{
				cm.loadImage(((ImageItem)images.get(0)).fid, CacheManager.IMAGE_COMMENT, image);
			}

		}
		else
		{
			// Example: two images fill image1 and image2, and image3 to image9 get a transparent
			// colour but keep the click listener.
			for (int i = 0; i < 9; i++)
			{
				try
				{
					// Looks up the generated id field named image1 to image9. A missing view
					// returns from the method, while a missing field is only logged.
					ImageView image = (ImageView)findViewById(c.getField("image" + (i + 1)).getInt(null));
					if (image == null)
					{
						return;
					}
					image.setImageResource(R.color.loading_image_bg);
					image.setOnClickListener(this);
					if (i >= images.size())
					{
						image.setImageResource(R.color.transparent);
						continue;
					}
					if (images.get(i) instanceof Long)
					{
						// Long ids use the small size in grid types 1 and 2 and IMAGE_COMMENT
						// otherwise. ImageItem ids always use IMAGE_COMMENT.
						if(layoutType==COMMON_TYPE||layoutType==2){
							cm.loadImage((Long) images.get(i), CacheManager.IMAGE_COMMENT_SMALL,image);
						}else {
							cm.loadImage((Long) images.get(i), CacheManager.IMAGE_COMMENT, image);
						}
					}
					else if (images.get(i) instanceof String)
					{
						String path = (String)images.get(i);
						cm.loadImage(cm.getFile2Uri(path), image);
					}
					else if (images.get(i) instanceof ImageItem)
					{
						cm.loadImage(((ImageItem)images.get(i)).fid, CacheManager.IMAGE_COMMENT, image);
					}
				}
				catch (Exception e)
				{
					Logger.e(e);
				}
			}
		}
	}

	private void initImage(ArrayList<Object> images)
	{
		switch (layoutType)
		{
			case COMMON_TYPE:
			case 2:
				// Example: seven images show row3, row2 and row1 and hide signle_image. Three
				// images leave only row1.
				if (images.size() < 7)
				{
					findViewById(R.id.row3).setVisibility(GONE);
				}
				else
				{
					findViewById(R.id.row3).setVisibility(VISIBLE);
				}
				if (images.size() < 4)
				{
					findViewById(R.id.row2).setVisibility(GONE);
				}
				else
				{
					findViewById(R.id.row2).setVisibility(VISIBLE);
				}
				if(images.size()==1){
					findViewById(R.id.signle_image).setVisibility(VISIBLE);
					findViewById(R.id.row1).setVisibility(GONE);
				}else {
					findViewById(R.id.signle_image).setVisibility(GONE);
					findViewById(R.id.row1).setVisibility(VISIBLE);
				}
				break;
			case IMAGE_TYPE_5:
				// Example: two images hide image5, row2 and image3 but show colume2.
				if (images.size() < 5)
				{
					findViewById(R.id.image5).setVisibility(GONE);
				}
				else
				{
					findViewById(R.id.image5).setVisibility(VISIBLE);
				}
				if (images.size() < 4)
				{
					findViewById(R.id.row2).setVisibility(GONE);
				}
				else
				{
					findViewById(R.id.row2).setVisibility(VISIBLE);
				}
				if (images.size() < 3)
				{
					findViewById(R.id.image3).setVisibility(GONE);
				}
				else
				{
					findViewById(R.id.image3).setVisibility(VISIBLE);
				}
				if (images.size() < 2)
				{
					findViewById(R.id.colume2).setVisibility(GONE);
				}
				else
				{
					findViewById(R.id.colume2).setVisibility(VISIBLE);
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onClick(View v)
	{
		// Assumes a BaseActivity context. The whole list is opened, not just the tapped image,
		// on the tapped one.
		BaseActivity activity = (BaseActivity)getContext();
		// Tapping signle_image gives index 0.
		activity.redirect(ImagePagers.class, "images", imagesList, "position", ImageLayout.position(v));
	}
}
