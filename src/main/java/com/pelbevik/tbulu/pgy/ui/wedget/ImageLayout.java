/*
 * Shows up to nine images, either as a nine-cell grid with a separate single-image view (types 1
 * and 2) or as a five-cell layout (type 3), and opens ImagePagers on a tap. setLayoutType swaps
 * the inflated layout. setImages sets row visibility through initImage, then fills each view from
 * Long file ids, String local paths or ImageItem entries, and keeps the list for onClick. Call
 * setLayoutType before setImages, since both read whichever views are inflated at that moment.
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

public class ImageLayout extends LinearLayout implements View.OnClickListener
{
	public static final int COMMON_TYPE = 1;
	/**
	 * Layout type 2 has no constant of its own. setLayoutType, setImages and initImage treat it like
	 * COMMON_TYPE.
	 */
	public static final int IMAGE_TYPE_5 = 3;
	/**
	 * Chooses the inflated layout, which rows initImage toggles, and the cache size used for Long
	 * ids.
	 */
	private int layoutType;
	/**
	 * Stays null until setImages gets a non-empty list.
	 */
	private ArrayList<Object> imagesList;

	public ImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		layoutType = COMMON_TYPE;
		View.inflate(super.getContext(), R.layout.view_image_panel, this);// 默认 -
																			// 9宫格
	}

	public void setLayoutType(int type)
	{
		// View.inflate appends to this view, so without clearing, both layouts would stack. A type
		// other than 1, 2 or 3 leaves the view empty, and setImages then returns at the first view
		// it cannot find.
		this.removeAllViews();// 清空
		this.layoutType = type;

		switch (layoutType)
		{
		case COMMON_TYPE:
		case 2:
			View.inflate(super.getContext(), R.layout.view_image_panel, this);// 9宫格
			break;
		case IMAGE_TYPE_5:
			View.inflate(super.getContext(), R.layout.view_image_diary_panel_5, this);// 5宫格
			break;
		}
	}

	public void setImages(ArrayList<Object> images, CacheManager cm)
	{
		// Returning here leaves the earlier images and imagesList in place.
		if (images == null || images.size() == 0)
		{
			return;
		}
		initImage(images);
		imagesList=images;

		// image views image1..image9 are looked up by field name
		Class<R.id> c = R.id.class;


		// Used only when the current layout contains signle_image; otherwise a single image goes
		// through the loop into image1. This path always loads the IMAGE_COMMENT size.
		if (images.size() == 1 && findViewById(R.id.signle_image)!=null)
		{
			ImageView image = (ImageView)findViewById(R.id.signle_image);
			image.setImageResource(R.drawable.bg_default_dt3);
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
			// Example: four images in the grid fill image1 to image4, and image5 to image9 are
			// made transparent. If a slot's view is missing from the layout, the method returns
			// and later slots are left untouched.
			for (int i = 0; i < 9; i++)
			{
				try
				{
					// R.id fields are static, so getInt(null) reads the id. A missing field
					// throws, is caught below and skips only that slot.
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
						// Grid types ask for the small size for Long ids, and the five-cell layout
						// asks for IMAGE_COMMENT.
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
				// Grid rows hold three images each. Example: five images hide row3 (5 < 7), show
				// row2 and row1, and hide signle_image. One image shows only signle_image. Each
				// branch sets both states, so a reused view matches a new count.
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
				// Example: three images hide image5 and row2 and show image3 and colume2.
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
		// The context must be a BaseActivity. The full list is sent whichever image was tapped,
		// opened on the tapped one.
		BaseActivity activity = (BaseActivity)getContext();
		activity.redirect(ImagePagers.class, "images", imagesList, "position", position(v));
	}

	/** The list index of a tapped image view: image1..image9 are 0..8, signle_image is 0. */
	static int position(View image)
	{
		String name = image.getResources().getResourceEntryName(image.getId());
		// Example: an entry name of image3 gives index 2. signle_image does not start with image,
		// so it gives 0.
		return name.startsWith("image") ? Integer.parseInt(name.substring(5)) - 1 : 0;
	}
}
