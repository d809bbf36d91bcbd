/*
 * Supplies the card views for CardStackAdapter from the swipefing_item layout. getCardView
 * inflates the layout and sizes its panel from the screen size read in the constructor. The last
 * position shows the timeline end, with either a disabled first menu item or a share menu
 * depending on whether the entry has a did, and other positions go through getTimeLine.
 * getTimeLine shows a text card for a StringBuilder payload and otherwise an image card, whose
 * size and source diarytime_excuteImage picks from the payload's type. Share menu clicks reach
 * shareContent, which hands a message built from the entry title and did to the social manager.
 */
package com.pelbevik.tbulu.pgy.flingswipe.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.flingswipe.model.TimeItemModel;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.utils.ArcMenu;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 自定义默认样式的 adapter
 *
 */
public final class SimpleCardStackAdapter extends CardStackAdapter {



    private Map<Integer,View> map = new HashMap<Integer,View>();
    /**
     * Holder of the view most recently built or bound; getTimeLine and diarytime_excuteImage's
     * caller read it, so getCardView sets it before calling them.
     */
    public ListItemView listItemView = null;

    private int screenWidth = 0;
    private int screenHeight = 0;

   /**
    * Reads the full display size once from the activity's window; the card panel is sized as
    * fractions of it.
    */
   public SimpleCardStackAdapter(Context context, Activity activity) {
        super(context, activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
       screenWidth = dm.widthPixels;
       screenHeight = dm.heightPixels;
    }

    @Override
    public View getCardView(int position, TimeItemModel model, View contentView, ViewGroup parent) {

        View convertView = map.get(position);
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.swipefing_item, parent, false);
            listItemView.diarytime_item_panel = (LinearLayout)convertView.findViewById(R.id.diarytime_item_panel);
            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) listItemView.diarytime_item_panel.getLayoutParams();
            // The panel is 80% of screen width by 50% of screen height, so a 1080x1920 screen
            // gives 864x960.
            lp.width =(int)(screenWidth * 0.8);
            lp.height = (int) (screenHeight * 0.5);
            listItemView.diarytime_text_content = (TextView)convertView.findViewById(R.id.diarytime_text_content);
            listItemView.diarytime_image_panel = (LinearLayout)convertView.findViewById(R.id.diarytime_image_panel);
            listItemView.diarytime_image = (ImageView)convertView.findViewById(R.id.diarytime_image);
            listItemView.diarytime_image_text = (TextView)convertView.findViewById(R.id.diarytime_image_text);
            listItemView.time_line_end = (RelativeLayout)convertView.findViewById(R.id.time_line_end);
            listItemView.share_text_title = (TextView)convertView.findViewById(R.id.share_text_title);
            listItemView.arcMenu = (ArcMenu)convertView.findViewById(R.id.id_arcmenu);
            // The holder is stored as the tag, though getTimeLine later replaces that tag.
            convertView.setTag(listItemView);
        } else {
            convertView = map.get(position);
            listItemView = (ListItemView) convertView.getTag();
        }
        /**
         * 处理timeline的尾部
         */
        if(position == getCount() - 1){
            // The last position holds clear()'s placeholder, which has no payload, so it shows the
            // end panel instead of a card.
            listItemView.time_line_end.setVisibility(View.VISIBLE);
            listItemView.diarytime_item_panel.setVisibility(View.GONE);
            // shareContent builds its link from did, so without a did the label reads The End and
            // the first menu child is disabled.
            if (mEntry.did == null) {
                listItemView.share_text_title.setText("The End");
                /** 去掉立即分享功能 **/
                listItemView.arcMenu.getChildAt(0).setEnabled(false);
            } else {
                listItemView.share_text_title.setText("分  享");
                /**
                 * 设置分享功能侦听器
                 */
                listItemView.arcMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {

                    @Override
                    public void onClick(View view, int pos) {
                        // Menu positions 0 to 4 each pick one SHARE_MEDIA target; any other
                        // position does nothing.
                        switch (pos) {
                            case 0:
                                shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
                                break;
                            case 1:
                                shareContent(SHARE_MEDIA.TENCENT);
                                break;
                            case 2:
                                shareContent(SHARE_MEDIA.WEIXIN);
                                break;
                            case 3:
                                shareContent(SHARE_MEDIA.SINA);
                                break;
                            case 4:
                                shareContent(SHARE_MEDIA.QZONE);
                                break;
                        }
                    }
                });
            }

        }else {
            // Every position but the last hides the end panel and shows the card.
            listItemView.time_line_end.setVisibility(View.GONE);
            listItemView.diarytime_item_panel.setVisibility(View.VISIBLE);
            convertView = getTimeLine(convertView, model);
        }



        return convertView;
    }

    /**
     * 友盟分享功能
     * @param type
     */
    private void shareContent(SHARE_MEDIA type) {
        // The message is the fixed prefix, the quoted entry title and a did-based link, and the
        // same link is passed as the share target.
        String content = String.format("我分享了一篇旅行日记%s%s",
                "\"" + mEntry.title + "\"",
                "http://www.diary-share.example/trip/trip_phone_rj.htm?diaryId=" + mEntry.did);
        String target = "http://www.diary-share.example/trip/trip_phone_rj.htm?diaryId=" + mEntry.did;
        mSm.openShareMedia(mContext,true,type,null,content,null,target,null,null);
    }

    /**
     * A StringBuilder payload marks a text card; any other payload goes to the image path.
     */
    private View getTimeLine(View convertView, final TimeItemModel pageritem) {
        if(pageritem.Objectitem instanceof StringBuilder){
            listItemView.diarytime_text_content.setText(pageritem.Objectitem.toString());
            listItemView.diarytime_image_panel.setVisibility(View.GONE);
            listItemView.diarytime_text_content.setVisibility(View.VISIBLE);
            // The tag becomes null for text cards and the payload for image cards, which replaces
            // the holder tag set in getCardView.
            convertView.setTag(null);
        }else {
            try {
                /** 设置图片 **/
                diarytime_excuteImage(listItemView.diarytime_image, pageritem.Objectitem);
            } catch (JSONException e) {
                Logger.e(e);
            }
            if (TextUtils.isEmpty(pageritem.imageContent)) {
                listItemView.diarytime_image_text.setVisibility(View.GONE);
            }else{
                listItemView.diarytime_image_text.setText(pageritem.imageContent);
                listItemView.diarytime_image_text.setVisibility(View.VISIBLE);
            }
            /** 这个针对文本图层进行控制显示，默认显示，如果有设置，在进行显隐控制 **/
            listItemView.diarytime_image_panel.setVisibility(View.VISIBLE);
            convertView.setTag(pageritem.Objectitem);
            listItemView.diarytime_text_content.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * maxHeight is the screen height less 250dp, so a 1920 px screen at density 3 gives 1170;
     * maxWidth is the screen width less 40 px.
     */
    private void diarytime_excuteImage(ImageView imageView , Object objectitem) throws JSONException {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int maxHeight = dm.heightPixels - (int)(250 * dm.density);
        int maxWidth =  dm.widthPixels - 40;
        /**
         * 设置随机的背景图片
         */
        int random = (int)(Math.random() * 5) + 1;
        // Math.random() * 5 truncates to 0 to 4, so random runs from 1 to 5 and picks one of five
        // default drawables shown until the real image loads.
        switch (random){
            case 1:
                imageView.setImageResource(R.drawable.bg_default_dt1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.bg_default_dt2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.bg_default_dt3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.bg_default_dt4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.bg_default_dt5);
                break;

            default:
                imageView.setImageResource(R.drawable.bg_default_dt2);
                break;
        }

        if (objectitem instanceof ImageItem) {

            ViewGroup.LayoutParams lp_image_layout = imageView.getLayoutParams();
            // Landscape images are pinned to maxWidth and scaled by height/width, so 4000x3000
            // with maxWidth 1040 gives 1040x780. Otherwise the height is pinned to maxHeight;
            // an unknown size (0x0) gets maxWidth.
            if (((ImageItem) objectitem).width > ((ImageItem) objectitem).height) {
                lp_image_layout.width = maxWidth;
                lp_image_layout.height = maxWidth * ((ImageItem) objectitem).height / ((ImageItem) objectitem).width;
            } else {
                lp_image_layout.width = ((ImageItem) objectitem).height == 0 ? maxWidth : maxHeight * ((ImageItem) objectitem).width / ((ImageItem) objectitem).height;
                lp_image_layout.height = maxHeight;
            }
            // Loads by file id with the IMAGE_COMMENT type, and tags the view with the fid.
            mCm.loadImage(((ImageItem) objectitem).fid, CacheManager.IMAGE_COMMENT, imageView);
            imageView.setTag(((ImageItem) objectitem).fid);
        } else if (objectitem instanceof String) {
            // The imageSize elements are compared as given. When [1] exceeds [0], the width is
            // pinned and the height scales by [0]/[1]; otherwise the height is pinned. A file
            // whose size cannot be read (0x0) gets maxWidth.
            int[] imageSize = ImageUtil.getImageSize((String) objectitem);
            ViewGroup.LayoutParams lp_image_layout = imageView.getLayoutParams();
            // For example, if imageSize is {3000, 4000} with maxWidth 1040, the width is 1040 and
            // the height is 1040 * 3000 / 4000 = 780.
            if (imageSize[1] > imageSize[0]) {
                lp_image_layout.width = maxWidth;
                lp_image_layout.height = maxWidth * imageSize[0] / imageSize[1];
            } else {
                lp_image_layout.width = imageSize[0] == 0 ? maxWidth : maxHeight * imageSize[1] / imageSize[0];
                lp_image_layout.height = maxHeight;
            }
            // The local path is turned into a URI before loading.
            mCm.loadImage(mCm.getFile2Uri((String) objectitem), imageView);
            imageView.setTag(objectitem);
        }else if (objectitem instanceof Long) {
            // A Long payload shows a gray fill, then loads by that id.
            imageView.setImageResource(R.color.wgray);
            mCm.loadImage(((Long) objectitem), CacheManager.IMAGE_COMMENT, imageView);
            imageView.setTag(objectitem);
        }
        else {
            // Any other payload, including null, hides the image view.
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the layout's child views, looked up once per inflation.
     */
    public class ListItemView {
        private LinearLayout diarytime_item_panel;
        private TextView diarytime_text_content;
        private LinearLayout diarytime_image_panel;
        private ImageView diarytime_image;
        private TextView diarytime_image_text;

        private RelativeLayout time_line_end ;

        private TextView share_text_title;
        private ArcMenu arcMenu;
    }
}
