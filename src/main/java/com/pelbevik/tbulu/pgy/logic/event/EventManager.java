/*
 * Routes events, keyed by an action string, to listeners registered per Context in three
 * registries: UI listeners run through a Handler, async listeners run on an AsyncTask thread, and
 * broadcast listeners are reached through one system BroadcastReceiver per action.
 * notifyListener(Event) serves the first two registries, while notifyListener(Context, Event)
 * sends an app-local broadcast that the receiver from addBroadReceiverEvent turns back into an
 * Event. Listeners are dropped per action with the remove methods or per Context with
 * clearEventOnDestory. A separate one-shot key/value store lets one caller leave data that the
 * next caller takes.
 */
package com.pelbevik.tbulu.pgy.logic.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.event.item.Event;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p/>
 * 事件监听管理器
 */
public class EventManager extends BaseManager {

    public final static String EVENT_MANAGER_BROAD = "event.manager.broad"; // 广播消息动作

    /**
     * Created in onCreat, so it posts to the looper of the thread that called onCreat; onDestory
     * sets it to null.
     */
    public Handler mUIHanler; // 附属于UI线程的Hander

    /**
     * Maps each action to a Context-to-listener map, which holds one listener per context, so a
     * second add from the same context replaces the first.
     */
    private Hashtable<String, HashMap<Context, EventListener>> mUIEventMap; // Ui监听数据，主要用于Ui的通知

    private Hashtable<String, HashMap<Context, EventListener>> mAsyncEventMap; // 异步监听数据，在后台线程中通知

    /**
     * One-shot handoff store: each value is removed on its first read.
     */
    private Hashtable<String, Object> mEventStack;

    /**
     * Listeners for actions delivered by system broadcast; the receivers that feed them are kept
     * in mBroadcastReceiverStack, one per action.
     */
    private Hashtable<String, HashMap<Context, EventListener>> mBroadcastReceiverEventMap;

    private Hashtable<String, BroadcastReceiver> mBroadcastReceiverStack;

    public void setEventData(String key, Object obj) {
        // Hashtable rejects null keys and values, so a null key or obj throws
        // NullPointerException.
        mEventStack.put(key, obj);
    }

    public Object getEventData(String key) {
        // Uses remove, not get, so a second read of the same key returns null.
        return mEventStack.remove(key);
    }

    @Override
    public void onCreat(Context context) {
        // Every map and the handler are created here, so all other methods need onCreat to have
        // run first.
        mUIHanler = new Handler();
        mUIEventMap = new Hashtable<String, HashMap<Context, EventListener>>();
        mAsyncEventMap = new Hashtable<String, HashMap<Context, EventListener>>();
        mEventStack = new Hashtable<String, Object>();
        mBroadcastReceiverEventMap = new Hashtable<String, HashMap<Context, EventListener>>();
        mBroadcastReceiverStack = new Hashtable<String, BroadcastReceiver>();
    }

    @Override
    public void onDestory() {
        // Only the UI and async registries are cleared; broadcast listeners and registered
        // receivers remain.
        mUIEventMap.clear();
        mAsyncEventMap.clear();
        mUIHanler = null;
    }

    /**
     * 数据改变增加ui通知
     */
    public void addUIEvent(Context cxt, String action, EventListener respon) {
        // Creates the per-action map on first use; a null action throws, since Hashtable rejects
        // null keys.
        if (!mUIEventMap.containsKey(action)) {
            mUIEventMap.put(action, new HashMap<Context, EventListener>());
        }

        HashMap<Context, EventListener> hm = mUIEventMap.get(action);
        hm.put(cxt, respon);
    }

    /**
     * 添加广播通知
     */
    public void addBroadReceiverEvent(final Context cxt, final String action, EventListener respon) {
        // Only one receiver per action, held by the application context so that any screen can
        // replace or remove it: any earlier receiver is unregistered first, and a failed
        // unregister is ignored.
        if (mBroadcastReceiverStack.containsKey(action)) {
            BroadcastReceiver br = mBroadcastReceiverStack.remove(action);
            if (br != null) {
                try {
                    cxt.getApplicationContext().unregisterReceiver(br);
                } catch (Exception e) {

                }
            }
        }

        // 增加注册
        BroadcastReceiver receive = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 分发通知
                if (mBroadcastReceiverEventMap.containsKey(action)) {
                    Iterator<EventListener> itr = mBroadcastReceiverEventMap.get(action).values().iterator();

                    // Builds a fresh Event for each broadcast and restores the tag from the
                    // intent's "tag" extra, which is null when the sender set no tag.
                    Event event = new Event(action);
                    event.setTag(intent.getSerializableExtra("tag"));

                    while (itr.hasNext()) {
                        EventListener listener = itr.next();
                        listener.onNotifyChange(event);
                    }
                }
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33; with it only this app's broadcasts arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cxt.getApplicationContext().registerReceiver(receive, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            cxt.getApplicationContext().registerReceiver(receive, new IntentFilter(action));
        }
        // Records the receiver so that a later add or removeBroadEvent can unregister it.
        mBroadcastReceiverStack.put(action, receive);

        // 添加通知回调监听
        if (!mBroadcastReceiverEventMap.containsKey(action)) {
            mBroadcastReceiverEventMap.put(action, new HashMap<Context, EventListener>());
        }

        HashMap<Context, EventListener> hm = mBroadcastReceiverEventMap.get(action);
        // The listener map outlives receiver replacement, so listeners added earlier for this
        // action keep getting events through the new receiver.
        hm.put(cxt, respon);
    }

    /**
     * 数据改变增加异步通知
     */
    public void addAsyncEvent(Context cxt, String action, EventListener respon) {
        if (!mAsyncEventMap.containsKey(action)) {
            mAsyncEventMap.put(action, new HashMap<Context, EventListener>());
        }

        HashMap<Context, EventListener> hm = mAsyncEventMap.get(action);
        hm.put(cxt, respon);
    }

    /**
     * 移除通知
     */
    public void removeUIEvent(String action) {
        // Drops every listener of the action, from all contexts.
        mUIEventMap.remove(action);
    }

    /**
     * 移除通知
     */
    public void removeAsyncEvent(String action) {
        mAsyncEventMap.remove(action);
    }

    /**
     * 移除无效通知
     */
    public void removeEvent(String action) {
        mUIEventMap.remove(action);
        mAsyncEventMap.remove(action);
    }

    public void removeBroadEvent(Context cxt, String action) {
        if (action == null || cxt == null) {
            return;
        }
        // Removes the listeners first, then unregisters the receiver through the application
        // context it was registered with; a failure is ignored.
        mBroadcastReceiverEventMap.remove(action);
        if (mBroadcastReceiverStack.containsKey(action)) {
            try {
                cxt.getApplicationContext().unregisterReceiver(mBroadcastReceiverStack.get(action));
            } catch (Exception e) {

            }
        }
    }

    /**
     * 清除Activity无效的监听
     */
    public void clearEventOnDestory(Context cxt) {
        // Ui监听清理
        Iterator<HashMap<Context, EventListener>> itr = mUIEventMap.values().iterator();
        while (itr.hasNext()) {
            HashMap<Context, EventListener> hm = itr.next();
            if (hm.containsKey(cxt)) {
                hm.remove(cxt);
            }
        }

        // 异步监听清理
        itr = mAsyncEventMap.values().iterator();
        while (itr.hasNext()) {
            HashMap<Context, EventListener> hm = itr.next();
            if (hm.containsKey(cxt)) {
                hm.remove(cxt);
            }
        }

        // 广播监听清理: only cxt's listener goes; an action's receiver goes with its last listener
        Enumeration<String> keys = mBroadcastReceiverEventMap.keys();
        while (keys.hasMoreElements()) {
            String action = keys.nextElement();
            HashMap<Context, EventListener> hm = mBroadcastReceiverEventMap.get(action);
            // Example: if A and B both listen to one action, clearing A leaves B and the receiver
            // in place; clearing B then empties the map and unregisters the receiver.
            hm.remove(cxt);
            if (hm.isEmpty()) {
                removeBroadEvent(cxt, action);
            }
        }
    }

    public void notifyListener(Context cxt, final Event event) {
        String action = event.getAction();
        // Delivery is indirect: only listeners added with addBroadReceiverEvent for this action
        // get the event, through their registered receiver.
        Intent intent = new Intent(action);
        // only this app's receivers get the event
        intent.setPackage(cxt.getPackageName());
        if (event.getTag() != null) {
            // The tag is cast to Serializable, so a non-null tag of another type throws
            // ClassCastException here.
            intent.putExtra("tag", (Serializable) event.getTag());
        }
        cxt.sendBroadcast(intent);
    }

    /**
     * ui通知
     */
    public void notifyListener(final Event event) {
        try {
            String action = event.getAction();

            // UI listeners run later on the handler's thread and async listeners on an AsyncTask
            // thread; an action present in both maps is delivered once on each path.
            if (mUIEventMap.containsKey(action)) {
                mUIHanler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(mUIEventMap, event);
                    }
                });
            }
            if (mAsyncEventMap.containsKey(action)) {
                // 异步发送通知
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        notifyListener(mAsyncEventMap, event);
                        return null;
                    }
                }.execute();
            }
        } catch (Exception e) {
            // Only failures while posting or starting the task reach this catch; errors thrown by
            // listeners are handled inside the private notifyListener.
            Logger.e(e);
            if (listener != null) {
                listener.onNotifyChange(new Event(Event.ERROR_ACTION));
            }
        }
    }

    private void notifyListener(final Hashtable<String, HashMap<Context, EventListener>> table, final Event event) {
        if (table == null || table.size() == 0) {
            return;
        }

        try {
            // get returns null if the action was removed after the dispatch was queued; that
            // exception, like one thrown by a listener, is logged and ends delivery to the
            // remaining listeners.
            Iterator<EventListener> itr = table.get(event.getAction()).values().iterator();
            while (itr.hasNext()) {
                EventListener listener = itr.next();
                listener.onNotifyChange(event);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private EventListener listener;

}
