package com.pelbevik.tbulu.pgy.logic.entry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelbevik.tbulu.pgy.logic.entry.item.AppInfo;
import com.pelbevik.tbulu.pgy.utils.InstalledAppsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * @ClassName: Apps
 * @Description: 推荐应用列表对象
 */
public class Apps implements Serializable{

	/**应用列表*/
	@ElementList(required=false)
	private ArrayList<AppInfo> applist = new ArrayList<AppInfo>(0);
	

	public Apps() {
	}

	/**
	 * @Title: parse
	 * @Description: 解析XML并过滤推荐应用
	 * @param cxt
	 * @param ret
	 * @return
	 */
	public static Apps parse(Context cxt, String ret) {
		// If the XML cannot be read, the empty instance built here is returned, so callers always
		// get a non-null Apps.
		Serializer serializer = new Persister();
		Apps apps = new Apps();
		try {
			apps = serializer.read(Apps.class, ret);
		} catch (Exception e) {
			Log.e("", "Apps.parse " + e.toString());
		}
		// Filtering removes entries from the parsed list in place.
		filterApps(cxt, apps.applist);
		return apps;
	}
	
	/**
	 * @Title: filterApps
	 * @Description: 过滤推荐应用
	 * @param applist
	 */
	public static void filterApps(Context cxt, List<AppInfo> applist){
		if(applist == null || applist.isEmpty()) return;
		
		// Removal goes through the iterator; removing from the list inside a for-each would throw
		// ConcurrentModificationException.
		Iterator<AppInfo> iterator = applist.iterator();
		while (iterator.hasNext())  // 遍历的过程中删除
		{
			AppInfo ai = iterator.next();
			
			/*删除本app、字段缺项或已安装的*/
			boolean isMySelf = false, isBadData = false;
			String appPkg = cxt.getPackageName();
			// An empty package name is treated the same as this app's own package.
			if(TextUtils.isEmpty(ai.getPkg()) || appPkg.equals(ai.getPkg())) {
				isMySelf = true;
			}
			if(TextUtils.isEmpty(ai.getName()) || TextUtils.isEmpty(ai.getPkg()) || TextUtils.isEmpty(ai.getIcon()) || 
					TextUtils.isEmpty(ai.getApkurl()) || ai.getSize() <= 0){
				isBadData = true;
			}
			
			if(isMySelf || isBadData){
				iterator.remove();
			}else{
				/*移除手机已安装的app(com.pelbevik*除外)*/
				boolean isInstalled = false;
				// Packages containing "com.pelbevik" are kept even when installed; for them
				// isInstalled is never called.
				if(!ai.getPkg().contains("com.pelbevik") && InstalledAppsUtils.isInstalled(ai.getPkg())){
					isInstalled = true;
				}
				
				if(isInstalled) iterator.remove();
			}
		}
	}

	/**
	 * @return the appinfoList
	 */
	public List<AppInfo> getAppinfoList() {
		return applist;
	}

	/**
	 * @param appinfoList the appinfoList to set
	 */
	public void setAppinfoList(ArrayList<AppInfo> appinfoList) {
		this.applist = appinfoList;
	}
	
}
