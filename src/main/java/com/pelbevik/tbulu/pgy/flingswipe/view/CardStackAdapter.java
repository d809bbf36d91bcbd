/*
 * Builds a stack of card models from diary items and serves each one wrapped in FrameLayouts
 * around a view supplied by a subclass. loadNetData submits a diary-detail request for the entry
 * given to setEntry. Its success callback replaces that entry and calls loadDiaryItemData, which
 * groups items by time interval, resets mData to a single end placeholder, appends one model per
 * image or text-only item, then notifies observers and the UpdateAdapterListener. Positions are
 * read from the end of mData, so the last appended model is position 0 and the placeholder sits at
 * the last position. Only the Context/Activity constructor sets up the managers, index map and
 * image list that loading needs.
 */
package com.pelbevik.tbulu.pgy.flingswipe.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.SocialManager;
import com.pelbevik.tbulu.pgy.flingswipe.model.TimeItemModel;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * 自定义CardStackAdapter adapter
 *
 */
public abstract class CardStackAdapter extends BaseCardStackAdapter {
    /**
     * Lock held by add, pop and getCardModel around their mData access.
     */
    private final Object mLock = new Object();
    /**
     * Models in insertion order; getCardModel reads from the end, so the newest element is
     * position 0.
     */
    private ArrayList<TimeItemModel> mData;
    /**
     * Groups items by time-interval key; the groups are loaded in descending key order, since the
     * cards are played from the last position back.
     */
    private TreeMap<Integer, ArrayList<DiaryItem>> index_diaryitem;

    protected AccountManager mAm;
    protected CacheManager mCm;
    protected ProtocolManager mPm;
    protected SocialManager mSm;
    protected Context mContext;
    protected DiaryEntry mEntry;
    private DiaryDB mDiaryDB;
    /**
     * Item list of the latest network result as received, even when the cards were built from the
     * database merge; null until a load succeeds.
     */
    private ArrayList<DiaryItem> mNetDatas;
    private UpdateAdapterListener mUpdateAdapterListener;

    /**
     * Copies the given models but leaves the managers, index map and image list unset, so
     * loadDiaryItemData and loadNetData need the other constructor.
     */
    public CardStackAdapter(Context context, Collection<? extends TimeItemModel> data) {
        mContext = context;
        mData = new ArrayList<>(data);
    }

    /**
     * Gets each manager from ManagerFactory and turns on QQ support in the social manager for the
     * given activity.
     */
    public CardStackAdapter(Context context, Activity activity) {
        mContext = context;
        mData = new ArrayList<>();
        mContext = context;
        index_diaryitem = new TreeMap<Integer, ArrayList<DiaryItem>>();
        mAm = ManagerFactory.getInstance().getManager(context, AccountManager.class);
        mCm = ManagerFactory.getInstance().getManager(context, CacheManager.class);
        mPm = ManagerFactory.getInstance().getManager(context, ProtocolManager.class);
        mDiaryDB = DiaryDB.getInstance(context);
        this.imageList = new ArrayList<Object>();
        mSm = ManagerFactory.getInstance().getManager(context, SocialManager.class);
        mSm.supportQQPlatform(activity);
    }

    /**
     * 根据当前位置获取自定义的视图

     * @param position    卡片位置
     * @param model       指定位置的数据源
     * @param contentView 用户卡片视图（用于加载布局，绑定对应的View）
     * @param parent
     * @return 用户卡片视图
     */
    protected abstract View getCardView(int position,TimeItemModel model, View contentView, ViewGroup parent);

    /**
     * A new wrapper gets an inner FrameLayout as child 0 when
     * shouldFillCardBackground() is true, and a recycled wrapper is unpacked the same way. The
     * override must therefore return the same value for the adapter's whole lifetime.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("why_test=",""+position);
        // convertView must be null or a wrapper built earlier by this method, since it is cast
        // without a check.
        FrameLayout wrapper = (FrameLayout) convertView;
        if (wrapper == null) {
            /** 创建卡片容器帧布局 **/
            wrapper = new FrameLayout(mContext);
            /** 如果子类需要填充布局，则再次新建一个帧布局 **/
            FrameLayout outerWrapper;
            // When filling, the tree is wrapper, then an inner frame, then the card view;
            // otherwise the card view sits directly in wrapper.
            if (shouldFillCardBackground()) {
                outerWrapper = new FrameLayout(mContext);
                wrapper.addView(outerWrapper);
            } else {
                outerWrapper = wrapper;
            }
            /** 获取指定位置的数据源**/
            TimeItemModel itemData = getCardModel(position);
            /** 子类实现获取用户卡片视图**/
            View contentView = getCardView(position,itemData, null, parent);
            /** 将卡片视图添加到容器帧布局 **/
            outerWrapper.addView(contentView);
        } else {
            FrameLayout outerWrapper;
            if (shouldFillCardBackground()) {
                // A recycled wrapper is unpacked with the same rule it was built with, so
                // shouldFillCardBackground must not change between calls.
                outerWrapper = (FrameLayout) wrapper.getChildAt(0);
            } else {
                outerWrapper = wrapper;
            }
            /** 获取用户布局 **/
            View oldView = outerWrapper.getChildAt(0);
            /** 获取指定位置的数据源**/
            TimeItemModel itemData = getCardModel(position);
            /** 子类实现获取用户卡片视图**/
            View contentView = getCardView(position, itemData, oldView, parent);
            // Children are swapped only when the subclass returns a different view, so a reused
            // view keeps its slot and costs no remove and add.
            if (contentView != oldView) {
                outerWrapper.removeView(oldView);
                /** 再次添加到容器帧布局**/
                outerWrapper.addView(contentView);
            }
        }
        return wrapper;
    }

    /**
     * Override to specify if every view returned by {@link #getCardView(int, TimeItemModel, View, ViewGroup)}
     * should be placed on a fitted frame.
     * Return true, if the adapter should take care of the container view
     * the layout is inflated from. Return false, if your inflated layout
     * has a base container on its own.
     *
     * @return 如果返回 true, 则需要单独创建一个帧布局，否则直接返回布局视图
     */
    public boolean shouldFillCardBackground() {
        return true;
    }

    /**
     * 添加到队列顶部
     *
     * @param model 需要添加的对象
     */
    public void add(TimeItemModel model) {
        // Appending makes the new model position 0, because positions count from the end.
        synchronized (mLock) {
            mData.add(model);
        }

        notifyDataSetChanged();
    }

    public TimeItemModel pop() {
        TimeItemModel model;

        synchronized (mLock) {
            // Removes the last element, which is position 0; on an empty list this index is -1 and
            // the remove throws IndexOutOfBoundsException.
            model = mData.remove(mData.size() - 1);
        }

        notifyDataSetChanged();

        return model;
    }

    @Override
    public Object getItem(int position) {
        return getCardModel(position);
    }

    public TimeItemModel getCardModel(int position) {
        synchronized (mLock) {
            // Reversed indexing: with 5 models, position 0 reads index 4 and position 4 reads
            // index 0.
            return mData.get(mData.size() - 1 - position);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // TimeItemModel does not override hashCode, so each id follows the model object's
        // identity.
        return getItem(position).hashCode();
    }

    public Context getContext() {
        return mContext;
    }

    public void setUpdateAdapterListener(UpdateAdapterListener listener) {
        mUpdateAdapterListener = listener;
    }

    public void clear() {
        // Leaves a single placeholder with id -1 and no payload; it is the first element and so
        // the last position. No notification is sent here, so callers must notify.
        TimeItemModel itemModel = new TimeItemModel();
        itemModel.id = -1;
        mData.clear();
        mData.add(itemModel);
        System.gc();
    }

    /**
     * Interval type of the first card stored in the current load; 0 means no card yet, which lets
     * setAdapterItem fire the background callback once per load.
     */
    private int lastBackgroundType = 0;

    public void loadDiaryItemData(ArrayList<DiaryItem> diaryitemlist){
        // Null or empty input keeps the current cards and sends no notification.
        if(diaryitemlist == null || diaryitemlist.size() == 0) return;

        /**
         * 清空上次数据
         */
        index_diaryitem.clear();
        lastBackgroundType = 0;
        // Buckets items by the interval DateUtil.getTimeInterval gives for their creation time;
        // put on an existing bucket stores the same list again.
        for(DiaryItem item : diaryitemlist){
            int type = DateUtil.getTimeInterval(item.createTime);
            ArrayList<DiaryItem> t = index_diaryitem.get(type);
            if(t == null){
                t = new ArrayList<DiaryItem>();
            }
            t.add(item);
            index_diaryitem.put(type, t);
        }

        // Clearing only after grouping puts the placeholder at index 0, ahead of every new card.
        clear();

        // Keys run from largest to smallest, so the last cards appended, which are shown first,
        // come from the smallest key.
        Iterator<Integer> diaryitemitr = index_diaryitem.descendingKeySet().iterator();
        while(diaryitemitr.hasNext()) {
            int type = diaryitemitr.next();
            ArrayList<DiaryItem> arraylist_single_diaryitem = index_diaryitem.get(type);
            // Newest first within the group, as ComparatorItem orders by descending createTime.
            Collections.sort(arraylist_single_diaryitem, new ComparatorItem());

            /**
             * 临时变量
             */
            TimeItemModel pageritem = new TimeItemModel();

            // pageritem carries the header flag, date and caption set before each setAdapterItem
            // call into the model that gets stored, and setAdapterItem hands back a fresh one.
            for (int i = 0; i < arraylist_single_diaryitem.size(); i++) {
                DiaryItem single_diaryitem = arraylist_single_diaryitem.get(i);
                // Only a group's first item raises isHeader; the flag lands on whichever model the
                // group stores first, because an item that stores nothing passes the same
                // pageritem on.
                if (i == 0) {
                    /**
                     * 上边框
                     */
                    pageritem.isHeader = true;
                }
                try {
                    // Three image sources are tried in order (the imgs list, then the imagePath
                    // JSON array, then the imageIds JSON array), and only the first non-empty one
                    // is used.
                    if (single_diaryitem.imgs != null && single_diaryitem.imgs.size() > 0) {
                        for (int j = 0; j < single_diaryitem.imgs.size(); j++) {
                            // imageList gathers each image reference in load order; this method
                            // appends to it and never clears it.
                            this.imageList.add(single_diaryitem.imgs.get(j).fid);
                            pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
                            // The item's text becomes the caption of its first image only.
                            if (j == 0 && !TextUtils.isEmpty(single_diaryitem.content)) {
                                pageritem.imageContent = single_diaryitem.content;
                            }
                            // Each image becomes its own card, so an item with 3 images yields 3
                            // models.
                            pageritem = setAdapterItem(type, single_diaryitem.imgs.get(j), single_diaryitem.area, pageritem);
                        }

                    } else if (!TextUtils.isEmpty(single_diaryitem.imagePath) && !"[]".equals(single_diaryitem.imagePath)) {
                        // imagePath holds a JSON array of path strings, and each String becomes
                        // the card payload.
                        JSONArray array = new JSONArray(single_diaryitem.imagePath);
                        for (int j = 0; j < array.length(); j++) {
                            /**
                             * 设置日期
                             */
                            pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
                            this.imageList.add(array.getString(j));
                            pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
                            if (j == 0 && !TextUtils.isEmpty(single_diaryitem.content)) {
                                pageritem.imageContent = single_diaryitem.content;
                            }
                            pageritem = setAdapterItem(type, array.getString(j), single_diaryitem.area, pageritem);
                        }
                    } else if (!TextUtils.isEmpty(single_diaryitem.imageIds) && !"[]".equals(single_diaryitem.imageIds)) {
                        // Each imageIds element is a JSON object string that is parsed into an
                        // ImageItem, and that ImageItem becomes the payload.
                        JSONArray array = new JSONArray(single_diaryitem.imageIds);
                        for (int j = 0; j < array.length(); j++) {

                            /**
                             * 设置日期
                             */
                            pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
                            ImageItem image = (ImageItem) ProtocolManager.json2Object(array.getString(j), ImageItem.class);
                            this.imageList.add(image.fid);
                            if (j == 0 && !TextUtils.isEmpty(single_diaryitem.content)) {
                                pageritem.imageContent = single_diaryitem.content;
                            }

                            pageritem = setAdapterItem(type, image, single_diaryitem.area, pageritem);
                        }
                    }
                } catch (Exception e) {
                    // On a parse error, the cards already stored for this item stay, and the loop
                    // goes on to the text check and the next item.
                    Logger.e(e);
                }

                /** 纯文字内容 **/
                if (!TextUtils.isEmpty(single_diaryitem.content) && imageIsNull(single_diaryitem)) {
                    /**
                     * 设置日期
                     */
                    pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
                    // Reached only when the item has text and all three image fields are empty.
                    // The text is wrapped in a StringBuilder, which is how the view recognizes a
                    // text card.
                    pageritem = setAdapterItem(type, new StringBuilder(single_diaryitem.content), single_diaryitem.area, pageritem);
                }
            }
        }
        // Observers are notified only once, after the whole rebuild.
        notifyDataSetChanged();
        if(mUpdateAdapterListener != null)
            mUpdateAdapterListener.UpdateAdapter();

    }

    /**
     * Needs setEntry first, since the request sends mEntry.did and the callback reads mEntry. The
     * context must be a BaseActivity, as both callbacks cast it to dismiss loading.
     */
    public void loadNetData(){
        HttpAction action = new HttpAction(MethodType.DIARY_DETAIL, mContext);
        action.setActionListener(new ActionListener<DiaryEntry>() {
            @Override
            public void onSuccess(DiaryEntry result, int method) {
                ((BaseActivity) mContext).dismissLoading();
                // Cleared first so that a result with no items still leaves just the end
                // placeholder, since loadDiaryItemData returns early on empty input; observers
                // are told at once for that case.
                clear();
                notifyDataSetChanged();
                // The new entry keeps the id and imgCount of the entry set before the request.
                result.id = mEntry.id;
                result.imgCount = mEntry.imgCount;
                mEntry = result;
                mNetDatas = result.itemArray;
                // When the logged-in account owns the diary (matched by user.userId or userId),
                // the items are saved to the database and the cards come from the database items
                // for mEntry.id and, if set, mEntry.did. Otherwise the cards come from the
                // response alone.
                if (mAm.isLogined() && ((mEntry.user != null && mEntry.user.userId.longValue() == mAm.getAccountId().longValue()) || (mEntry.userId != null && mEntry.userId.longValue() == mAm.getAccountId().longValue()))) {
                    mDiaryDB.saveDiaryItemList(result.itemArray);
                    ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
                    list.addAll(mDiaryDB.getItemById(mEntry.id, true));
                    if (mEntry.did != null) {
                        list.addAll(mDiaryDB.getItemById(mEntry.did, false));
                    }

                    loadDiaryItemData(list);
                } else {
                    // Non-owners get cards straight from the response items.
                    loadDiaryItemData(result.itemArray);
                }
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                ((BaseActivity) mContext).dismissLoading();
            }
        });
        action.putJson("type", 1);
        action.putJson("value", mEntry.did);
        mPm.submit(action);
    }

    public interface UpdateAdapterListener{
        public void UpdateAdapter();
    }

    /**
     * True only when imgs is null or empty and imagePath and imageIds are each empty or the
     * literal "[]".
     */
    private boolean imageIsNull(DiaryItem item) {
        return (item.imgs == null || item.imgs.size() == 0) && (TextUtils.isEmpty(item.imagePath) || "[]".equals(item.imagePath)) && (TextUtils.isEmpty(item.imageIds) || "[]".equals(item.imageIds));

    }

    public interface SetBackGroundListener{
       /**
        * Receives the interval type of the first card in a load.
        */
       public void setBackGround(int type, int lastType);
    }

    private SetBackGroundListener mSetBackGroundListener;
    private ArrayList<Object> imageList;
    /**
     * 设置背景
     */
    public void setBackgroundListener(SetBackGroundListener setBackgroundListener){
        mSetBackGroundListener = setBackgroundListener;
    }

    /**
     * 设置材质给适配器
     * @param type
     * @param item
     * @param area
     * @param pi
     */
    private TimeItemModel setAdapterItem(int type, Object item, String area, TimeItemModel pi) {
        // Stores pi only when it has no payload yet: it sets the payload and type, appends pi to
        // mData and, for the first card of a load, fires the background callback. It then returns
        // a new empty model, which callers assign back so the next card starts clean.
        if (pi.Objectitem == null) {
            pi.Objectitem = item;
            pi.type = type;
            mData.add(pi);

            if(lastBackgroundType == 0){
                lastBackgroundType = type;
                // lastBackgroundType was just set to type, so both callback arguments carry the
                // same value.
                if(mSetBackGroundListener != null)
                    mSetBackGroundListener.setBackGround(type, lastBackgroundType);
            }
        }
        return new TimeItemModel();
    }

    private class ComparatorItem implements Comparator<DiaryItem> {
        @Override
        public int compare(DiaryItem diaryItem, DiaryItem diaryItem2) {
            // Newest first: times 100 and 200 give 200 - 100 = 100, a positive result, so the 200
            // item sorts ahead.
            return (int) (diaryItem2.createTime -diaryItem.createTime);
        }
    }

    /**
     * Must be called before loadNetData and before the last position's view is built, since both
     * read mEntry.
     */
    public void setEntry(DiaryEntry mEntry) {
        this.mEntry = mEntry;
    }

    public DiaryEntry getEntry() {
        return mEntry;
    }

    public ArrayList<DiaryItem> getNetDatas() {
        return mNetDatas;
    }
}
