/*
 * Full-size image viewer that pages through a list of images passed in the intent. Each page is a
 * ProgressPhotoView loaded by file id, by path string or from an ImageItem's fid. The pager opens
 * at the "position" extra. Clicks on a page and on the title bar's more button both reach onClick,
 * which finds the current page's view through the views map and opens ImageEditorDialog with its
 * bitmap.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.ImageEditorDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.ProgressPhotoView;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.ImageButtonItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原图展示
 */
public class ImagePagers extends TemplateActivity implements
        View.OnClickListener {
    private CacheManager mCm;
    private ViewPager pager;

    /**
     * Last view created for each position; onClick reads it for the current page. Entries are
     * overwritten on re-instantiation but never removed in destroyItem.
     */
    private Map<Integer, View> views = new HashMap<Integer, View>();
    /**
     * Page count, fixed once in onCreate; later changes to the list would not change getCount.
     */
    private int size;
    private ImageEditorDialog mImageEditorDialog;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final List<Object> imgs = new ArrayList<Object>();
        List<Object> imgsTemp = (List<Object>) intent
                .getSerializableExtra("images");
        // The "images" extra is used when present; otherwise the list comes from "imagesPath".
        // Either must hold a List.
        if (imgsTemp == null) {
            imgs.addAll((List<Object>) intent
                    .getSerializableExtra("imagesPath"));
        } else {
            imgs.addAll(imgsTemp);
        }
        size = imgs.size();
        mCm = getManager(CacheManager.class);
        setContentView(R.layout.activity_image_pager);
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.addItem(
                new ImageButtonItem(this, R.drawable.ic_more, this),
                TitleBar.SIDE_TYPE.RIGHT);
        mTitleBar.setTitle("查看原图");
        PagerAdapter mAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return size;
            }

            @Override
            public View instantiateItem(ViewGroup container, int position) {
                final ProgressPhotoView photoView = new ProgressPhotoView(
                        container.getContext());
                // The loading background colour shows until the real image replaces it.
                photoView.getImage().setImageResource(R.color.loading_image_bg);
                // Long elements are file ids, String elements are paths, and ImageItem elements
                // supply their fid. An element of any other type keeps the placeholder.
                if (imgs.get(position) instanceof Long) {
                    photoView.loadImage((Long) imgs.get(position),
                            0);
                } else if (imgs.get(position) instanceof String) {
                    photoView.loadImage((String) imgs.get(position));
                } else if (imgs.get(position) instanceof ImageItem) {
                    photoView.loadImage(((ImageItem) imgs.get(position)).fid,
                            0);
                }
                container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                // The tag keeps the source element so the view can be traced back to its list
                // entry.
                photoView.setTag(imgs.get(position));
                photoView.setOnClickListener(ImagePagers.this);
                // Replaces any older view for this position, so onClick always finds the page
                // currently attached.
                views.put(position, photoView);
                return photoView;

            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Only detaches the view; the views map entry stays until instantiateItem
                // overwrites it.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        pager = (ViewPager) getViewById(R.id.pager);
        pager.setAdapter(mAdapter);
        // The starting page defaults to 0 when no "position" extra is given.
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // The dialog is created on first use and reused for later clicks.
        if (mImageEditorDialog == null)
            mImageEditorDialog = new ImageEditorDialog(this);
        ProgressPhotoView image = (ProgressPhotoView) views.get(pager
                .getCurrentItem());
        // Opens the dialog only once a bitmap has loaded. While the placeholder colour or any
        // non-bitmap drawable is shown, the click does nothing.
        if (image.getImage().getDrawable() instanceof BitmapDrawable) {
            mImageEditorDialog
                    .setBitmap(((BitmapDrawable) image.getImage().getDrawable())
                            .getBitmap());
            mImageEditorDialog.show();
        }
    }

}
