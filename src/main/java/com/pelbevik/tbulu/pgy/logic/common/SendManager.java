/*
 * Uploads locally stored diary entries, their items and attached images to the server, and
 * broadcasts percentage progress on "send.process". autoDiaryItem gathers pending items and hands
 * an iterator to uploadItem, which sends one item at a time: each item's success listener calls
 * uploadItem again, so the next item starts only after the previous response. Items with images
 * first go through SendImagesTask, and the returned file ids are attached to the item request. The
 * float counters total, uploaded and process persist across runs and are reset when the iterator
 * runs out. uploadEntry separately sends the diary entry itself, uploading its trip first when
 * needed.
 */
package com.pelbevik.tbulu.pgy.logic.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p/>
 * 发送管理
 */
public class SendManager extends BaseManager {

    private DiaryDB mDb;
    private ProtocolManager mPm;
    private AccountManager mAm;

    /**
     * Ids (as strings) of items currently in flight. An item whose id is present is skipped, so
     * overlapping runs do not send it twice. Entries are removed on success, on failure, and when
     * the parent diary has no server id.
     */
    private Hashtable<String, DiaryItem> mUploadingEntry;

    /**
     * Parsed result of an item upload: the server-side item id, and an optional area that replaces
     * the local one when non-empty.
     */
    public class CallbackItem {
        public String area;
        public Long diid;
    }

    /**
     * Counters start at zero, and mDb, mPm and mAm are set here, so this must run before any
     * upload method.
     */
    @Override
    public void onCreat(final Context context) {
        mDb = DiaryDB.getInstance(context);
        mPm = getManager(context, ProtocolManager.class);
        mAm = getManager(context, AccountManager.class);

        mUploadingEntry = new Hashtable<>();
        uploaded = 0;
        process = 0;
        total = 0;
    }

    @Override
    public void onDestory() {
        mDb = null;
        mUploadingEntry.clear();
    }

    /**
     * Progress counters are floats so that 100/total keeps its fraction. total counts items queued
     * across calls. uploaded counts sendProcess calls, one per image plus one per item. process is
     * the percentage that gets broadcast.
     */
    private float uploaded;
    private float process;
    private float total;

    /**
     * The iterator is consumed in place through remove(), so the caller's list shrinks as items
     * are taken. Without a network it notifies the callback with true and stops without touching
     * the counters.
     */
    private void uploadItem(Iterator<DiaryItem> itr, Callback<Void> callback) {
        if (!AppHelper.isNetAvaliable(mContext)) {
            AppHelper.showToastInfo(mContext, "sorry！你的网络又闹情绪了，稍等会再发送吧！");
            if (callback != null)
                callback.notify(null, true);
            return;
        }

        // An exhausted iterator ends the run. The counters are cleared so the next autoDiaryItem
        // starts fresh, and once cleared, total equals uploaded, so 100 is broadcast.
        if (!itr.hasNext()) {
            total = 0;
            process = 0;
            uploaded = 0;
            AppHelper.showToastInfo(mContext, "Oh Yeah！发送成功！");
            if (total == uploaded) {
                Intent intent = new Intent("send.process");
                intent.putExtra("process", 100);
                mContext.sendBroadcast(intent);
            }
            if (callback != null) {
                callback.notify(null, true);
            }
            return;
        }
        final DiaryItem item = itr.next();
        itr.remove();
        // An item already in flight is skipped, and the next one is tried at once.
        if (mUploadingEntry.containsKey(item.id.toString())) {
            uploadItem(itr, callback);
            return;
        }
        mUploadingEntry.put(item.id.toString(), item);
        try {
            DiaryEntry diary = mDb.getDataById(item.did);
            // A diary without a server did (null or 0) cannot own items on the server, so the item
            // is dropped from this run; this code does not delete it from the database.
            if (diary == null || diary.did == null || diary.did == 0) {
                mUploadingEntry.remove(item.id.toString());
                uploadItem(itr, callback);
                return;
            }
            final long realDid = diary.did;
            ActionListener<CallbackItem> listener = getDiaryItemActionListener(itr, realDid, callback, item);
            // imagePath is a JSON array that is handed to SendImagesTask. Empty or "[]" means a
            // text-only item, which is submitted directly.
            if (!TextUtils.isEmpty(item.imagePath) && !"[]".equals(item.imagePath)) {
                JSONArray array = new JSONArray(item.imagePath);
                sendImage(realDid, callback, item, listener, array);
            } else {
                HttpAction action = getDiaryItemHttpAction(item, realDid, listener);
                mPm.submit(action);
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    /**
     * On success the item is marked status 3 with its server ids, saved, released from
     * mUploadingEntry, and the chain continues through uploadItem. On failure the chain stops: the
     * remaining items in the iterator are not sent in this run, and the callback gets false.
     */
    private ActionListener<CallbackItem> getDiaryItemActionListener(final Iterator<DiaryItem> itr, final long did, final Callback<Void> callback, final DiaryItem item) {
        return new ActionListener<CallbackItem>() {

            @Override
            public void onSuccess(CallbackItem result, int pageNo) {
                item.status = 3;
                item.diid = result.diid;
                item.did = did;
                if (!TextUtils.isEmpty(result.area)) {
                    item.area = result.area;
                }
                sendProcess(item, 2);
                mDb.saveItem(item);
                mUploadingEntry.remove(item.id.toString());
                uploadItem(itr, callback);
            }

            @Override
            public void onFailure(int resultCode, String error) {
                mUploadingEntry.remove(item.id.toString());
                sendProcess(item, 2);
                if (callback != null)
                    callback.notify("sorry！工作量太大了，让我休息一下吧！", false);
            }

        };
    }

    /**
     * Adds this step's share to process and broadcasts it truncated to int. uploaded counts every
     * step, so after an item with two images it has grown by 3.
     */
    private void sendProcess(DiaryItem item, int type) {
        process += getProcessAdd(item, type);
        Intent intent = new Intent("send.process");
        intent.putExtra("process", (int) process);
        mContext.sendBroadcast(intent);
        uploaded += 1;
    }

    /**
     * Splits one item's share of 100/total into 3 parts per image plus 1 for the item record; type
     * 1 is an image step and any other value is the record step. Example with total 2 and two
     * images: size is 7, each image adds (int)(3*100/2/7) = 21 and the record adds (int)7.14 = 7,
     * giving 49 of the item's 50, because truncation drops the rest. An item without images adds
     * 100/total, which is 50 here.
     */
    private int getProcessAdd(DiaryItem item, int type) {
        try {
            if (!TextUtils.isEmpty(item.imagePath) && !"[]".equals(item.imagePath)) {
                JSONArray array = new JSONArray(item.imagePath);
                int size = array.length() * 3 + 1;
                return (int) ((type == 1 ? 3 : 1) * (100f / total / size));
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        return (int) (100f / total);
    }

    /**
     * Runs SendImagesTask through ThreadHelper's pool, and each uploaded image reports progress.
     * On success the file ids are sent as the "imgs" JSON string on the item request, which reuses
     * the item listener so the chain continues. An image error releases the item and reports
     * failure without continuing.
     */
    private void sendImage(final long did, final Callback<Void> callback, final DiaryItem item, final ActionListener<CallbackItem> listener, JSONArray array) {
        SendImagesTask task = new SendImagesTask(mContext, array,
                new Callback<Vector<Long>>() {
                    @Override
                    protected void onSucceed(Vector<Long> fileIds) {
                        HttpAction action = getDiaryItemHttpAction(item, did, listener);

                        JSONArray array = new JSONArray();
                        for (Long fileId : fileIds) {
                            array.put(fileId);
                        }
                        action.putJson("imgs", array.toString());
                        mPm.submit(action);

                    }

                    @Override
                    protected void onError(Object object) {
                        mUploadingEntry.remove(item.id.toString());
                        if (callback != null)
                            callback.notify("sorry！工作量太大了，让我休息一下吧！", false);
                    }
                });
        task.setSendImagesListener(new SendImagesTask.SendImagesListener() {
            @Override
            public void onSendImage(Long fileId) {
                sendProcess(item, 1);
            }
        });
        ThreadHelper.executeInQThreadPool(task, null);
    }

    /**
     * Items from getNeedUploadItem are included only on Wi-Fi; items from getItemByStatus are
     * always included. total grows by the batch size and process is recomputed from what is
     * already uploaded: with uploaded 3 of total 4, a batch of 2 gives total 6 and 50 percent. An
     * empty batch reports false with an empty message, and callback is dereferenced directly
     * there, so it must be non-null.
     */
    public void autoDiaryItem(Callback<Void> callback) {
        final ArrayList<DiaryItem> uploadItem = new ArrayList<>();
        if (AppHelper.isWifiNetwork(mContext)) {
            uploadItem.addAll(mDb.getNeedUploadItem());
        }
        uploadItem.addAll(mDb.getItemByStatus());
        if (uploadItem.size() > 0) {
            total += uploadItem.size();
            process = (uploaded / total) * 100;
            Intent intent = new Intent("send.process");
            intent.putExtra("process", (int) process);
            mContext.sendBroadcast(intent);
            uploadItem(uploadItem.iterator(), callback);
        } else {
            callback.notify("", false);
        }
    }

    /**
     * Creates the trip on the server from its title and begin time; the listener receives the
     * server trip id.
     */
    public void uploadTrip(TripEntry trip, ActionListener<Long> listener) {
        HttpAction action = new HttpAction(MethodType.TRIP_UPDATE, mContext);
        action.putJson("title", trip.title);
        action.putJson("createTime", trip.beginTime);
        action.setActionListener(listener);
        mPm.submit(action);
    }

    /**
     * A blank title aborts with a toast, and a null layout defaults to 1 before sending.
     */
    public void uploadEntry(final DiaryEntry entry, Long tid) {
        if (TextUtils.isEmpty(entry.title)) {
            AppHelper.showToastInfo(mContext, "日记标题不能为空");
            return;
        }
        if (entry.layout == null) {
            entry.layout = 1;
        }
        // With status 4 the trip is uploaded first. On success the server tid is stored in both
        // the trip and the entry, status becomes 1, and uploadEntry recurses with the new tid. A
        // failed trip upload does nothing, so status stays 4.
        if (entry.status != null && entry.status == 4) {
            final TripDB tripDb = TripDB.getInstance(mContext);
            final TripEntry trip = tripDb.getDataById(entry.tripId);
            uploadTrip(trip, new ActionListener<Long>() {

                @Override
                public void onSuccess(Long result, int pageNo) {
                    trip.tid = result;
                    entry.tripId = result;
                    entry.status = 1;
                    tripDb.save(trip);
                    mDb.save(entry);
                    uploadEntry(entry, result);
                }

                @Override
                public void onFailure(int resultCode, String error) {
                }
            });
            return;
        }
        // Status is 2 while sending, 3 on success and back to 1 on failure. On success the
        // returned did is stored, updateDiaryItemStatus(1, entry.id) is called, and then
        // "upload.diary.item" is broadcast.
        changerStatus(entry, 2);
        HttpAction action = new HttpAction(MethodType.DIARY_UPDATE, mContext);
        action.putJson("did", entry.did);
        action.putJson("title", entry.title);
        action.putJson("tid", tid);
        action.putJson("layout", entry.layout);
        action.putJson("cover", entry.cover);
        action.putJson("privacy", entry.privacy);
        action.putJson("createTime", entry.createTime);
        action.putJson("music", entry.music);
        action.setActionListener(new ActionListener<Long>() {

            @Override
            public void onSuccess(Long did, int pageNo) {
                entry.did = did;
                changerStatus(entry, 3);
                mDb.updateDiaryItemStatus(1, entry.id);
                mContext.sendBroadcast(new Intent("upload.diary.item"));
            }

            @Override
            public void onFailure(int resultCode, String error) {
                AppHelper.showToastInfo(mContext, "sorry！工作量太大了，让我休息一下吧！");
                changerStatus(entry, 1);
            }
        });
        mPm.submit(action);
    }

    /**
     * Persists the new status; status 2 is the only one that does not broadcast "refence.db.list".
     */
    private void changerStatus(DiaryEntry entry, int status) {
        entry.status = (byte) status;
        mDb.update(entry);
        if (status != 2) {
            mContext.sendBroadcast(new Intent("refence.db.list"));
        }
    }

    /**
     * Builds the item request from content, coordinates, area, createTime and the server did; any
     * images are added by the caller. The listener is raw-typed so that the CallbackItem listener
     * fits.
     */
    private HttpAction getDiaryItemHttpAction(DiaryItem item, Long did, ActionListener listener) {
        HttpAction action = new HttpAction(MethodType.DIARY_ITEM_UPDATE, mContext);
        action.putJson("content", item.content);
        action.putJson("lon", item.lon);
        action.putJson("lat", item.lat);
        action.putJson("area", item.area);
        action.putJson("did", did);
        action.putJson("createTime", item.createTime);
        action.setActionListener(listener);

        return action;
    }
}
