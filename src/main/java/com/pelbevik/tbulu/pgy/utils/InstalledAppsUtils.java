/*
 * Checks by package name whether an app is installed, using the package manager of the context
 * held by ManagerFactory.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelbevik.tbulu.pgy.logic.ManagerFactory;

/**
 * 查询应用是否已安装. 使用 ManagerFactory 记录的应用 Context, 尚无 Context 时返回 false.
 */
public class InstalledAppsUtils {

	public static boolean isInstalled(String pkg) {
		Context context = ManagerFactory.getAppContext();
		if (context == null || pkg == null) {
			return false;
		}
		try {
			// A missing package throws NameNotFoundException, which is mapped to false.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
