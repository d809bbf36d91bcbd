/*
 * Lazily creates one manager per class and caches it in mManagers, with the singleton and each
 * lookup guarded by synchronized methods. getManager also records the application context of any
 * Context it receives.
 */
package com.pelbevik.tbulu.pgy.logic;

import android.content.Context;

import java.util.HashMap;

/**
 * 管理器工厂: 每个管理器类只创建一个实例.
 * 首次创建会调用 onCreat, 多个管理器在其中 new Handler(), 因此首次获取应在主线程.
 */
public class ManagerFactory {

	private static ManagerFactory instance;

	private static Context sAppContext;

	private final HashMap<Class<? extends BaseManager>, BaseManager> mManagers = new HashMap<Class<? extends BaseManager>, BaseManager>();

	private ManagerFactory() {
	}

	public static synchronized ManagerFactory getInstance() {
		if (instance == null) {
			instance = new ManagerFactory();
		}
		return instance;
	}

	/**
	 * 最近一次 getManager 所用 Context 的应用级 Context; 尚未调用时为 null.
	 */
	public static Context getAppContext() {
		return sAppContext;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T extends BaseManager> T getManager(Context context, Class<? extends BaseManager> cls) {
		if (context != null) {
			Context app = context.getApplicationContext();
			// Falls back to the given context when getApplicationContext returns null; a null
			// context leaves the previous value in place.
			sAppContext = app != null ? app : context;
		}
		BaseManager manager = mManagers.get(cls);
		if (manager == null) {
			try {
				// Needs an accessible no-argument constructor; any creation failure becomes a
				// RuntimeException naming the class.
				manager = cls.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("cannot create manager " + cls.getName(), e);
			}
			manager.mContext = context;
			// 先放入再 onCreat: 管理器在 onCreat 中会互相获取
			mManagers.put(cls, manager);
			manager.onCreat(context);
		}
		return (T) manager;
	}
}
