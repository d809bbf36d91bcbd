/*
 * Initialises the push framework, the SQLite database helper and the display metrics at startup,
 * then hands every EventManager broadcast on to the event manager's listeners. Activities register
 * in a static map keyed by hash code so that exitApp can finish all of them at once. An uncaught
 * exception on any thread prints its stack trace and takes the same exit path.
 */
package com.pelbevik.tbulu.pgy;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.event.item.Event;

import java.util.Hashtable;
import java.util.Iterator;

public class BaseApplication extends Application {

	/**
	 * Filled in onCreate; getDensity falls back to 1 until then.
	 */
	private DisplayMetrics dm;

	/**
	 * activity集合
	 */
	private static final Hashtable<Integer, Activity> activityMap = new Hashtable<Integer, Activity>();
	private EventManager mEm;
	
	public static final boolean isJunit = false;

	@Override
	public void onCreate() {
		super.onCreate();
		FrontiaApplication.initFrontiaApplication(this);
		// 启动时创建SQLite数据库
		DatabaseHelper.getHelper(this);
		dm = getResources().getDisplayMetrics();
		mEm = ManagerFactory.getInstance().getManager(this,
				EventManager.class);
		
		// Installed before the receiver is registered, so from here on any crash finishes the
		// tracked activities and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		registerReceiver(mEventBroad, new IntentFilter(
				EventManager.EVENT_MANAGER_BROAD));
	}
	
	private BroadcastReceiver mEventBroad = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "event" extra becomes the name of the Event passed to mEm; a broadcast without
			// it passes null to the Event constructor.
			String event = intent.getStringExtra("event");
			mEm.notifyListener(new Event(event));
		}
	};

	public void addActivity(Activity activity) {
		// Keyed by hashCode, so adding the same activity twice keeps one entry, and removeActivity
		// must get the same instance.
		activityMap.put(activity.hashCode(), activity);
	}

	public void removeActivity(Activity activity) {
		activityMap.remove(activity.hashCode());
	}

	public void exitApp() {
		// onTerminate runs first to stop push work and drop the receiver, before the activities
		// finish and System.exit(0) ends the process.
		onTerminate();
		Iterator<Activity> itr = activityMap.values().iterator();
		while (itr.hasNext()) {
			itr.next().finish();
		}
		activityMap.clear();
		System.exit(0);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		PushManager.stopWork(this);
		// Unregistering a receiver that is not registered throws, for example on a second call;
		// the empty catch ignores that.
		try {
			unregisterReceiver(mEventBroad);
		} catch (Exception e) {
		}
	}

	public float getDensity() {
		// Before onCreate this returns 1, so 10 dp maps to 10 px; at density 2 it would map to 20
		// px.
		return dm != null ? dm.density : 1f;
	}

	private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			exitApp();
		}
	};
}
