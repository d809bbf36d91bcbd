package com.pelbevik.tbulu.pgy;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.database.table.AccountDB;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.database.table.IndexerImageDB;
import com.pelbevik.tbulu.pgy.logic.database.table.MessageDB;
import com.pelbevik.tbulu.pgy.logic.database.table.SendCacheDB;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.database.table.UserDB;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app under test. Robolectric makes a new Application for every test, but the app keeps its
 * managers, database helper and tables in static singletons; they are dropped here so that each
 * test starts the app as a fresh process would.
 */
public class TestApp extends BaseApplication {

	@Override
	public void onCreate() {
		for (Class<?> c : new Class<?>[] { ManagerFactory.class, DatabaseHelper.class, OpenHelperManager.class,
				AccountDB.class, DiaryDB.class, IndexerImageDB.class, MessageDB.class, SendCacheDB.class,
				TripDB.class, UserDB.class }) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getName().equals("logger") && !f.getType().isPrimitive()) {
					try {
						f.setAccessible(true);
						f.set(null, null);
					} catch (Exception ignored) {
					}
				}
			}
		}
		// the image loader is a process-wide singleton too; CacheManager configures it again for this app
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		BusinessConst.setUserId(0L);
		BusinessConst.setAuthCode("");
		super.onCreate();
	}
}
