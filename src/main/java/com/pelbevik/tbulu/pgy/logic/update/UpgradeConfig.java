/*
 * Configuration for the upgrade feature. It builds the version-check URL, resolves the folder for
 * downloaded packages, and defines handler message codes and the download buffer size. It also
 * converts ints to and from four big-endian bytes.
 */
package com.pelbevik.tbulu.pgy.logic.update;

import android.content.Context;

import com.pelbevik.tbulu.pgy.configuration.GlobalConstant;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.FileUtil;

/**
 * 升级业务
 * 
 */
public class UpgradeConfig {

	public static final String URL_PRE = "http://app-upgrade.example/";
	public static final String URL_UPDATE = URL_PRE + "version/getVersion.htm?";

	public static String generateUpdateUrl(Context context){
		String appPackageName = AppHelper.getAppPackageName(context);
		// For example, version code 12 and package a.b give URL_UPDATE followed by
		// "current=12&package=a.b".
		return URL_UPDATE + "current=" + AppHelper.getVerCode(context) + "&package="
				+ appPackageName;
	}

	/**安装包保存目录*/
	public static String getUpdateFolderPath(){
		return FileUtil.makeDir(AppHelper.getFileSaveRoot()
				+ GlobalConstant.UpdateFileDir);
	}
	
	/**
	 * 8 * 1024 = 8192 bytes per read.
	 */
	public static final int DOWNLOAD_BUFFER_SIZE = 8 * 1024;
	public static final int MSG_DOWN_COMPLETED = 100;
	public static final int MSG_UPDATE_PROGRESSBAR = 101;
	public static final int MSG_UPDATE_EXCEPTION = 102;
	public static final int MSG_SDCARD_FULL = 103;
	public static final int MSG_SHOW_UPDATE_DIALOG = 104;
	
	/**大端序*/
	public static byte[] intToBytes(int value)   {   
		// For example, 258 becomes {0, 0, 1, 2}, with the most significant byte first.
		byte[] src = new byte[4]; 
		src[3] =  (byte) (value & 0xFF);  
		src[2] =  (byte) ((value>>8) & 0xFF);  
		src[1] =  (byte) ((value>>16) & 0xFF);  
		src[0] =  (byte) ((value>>24) & 0xFF);  
		return src; 
	}

	public static int bytesToInt(byte[] src,int offset) {  
		// Inverse of intToBytes: {0, 0, 1, 2} gives 258. Each mask drops sign-extension bits from
		// negative bytes. offset + 3 must lie inside src, or an ArrayIndexOutOfBoundsException is
		// thrown.
		return (   
				((src[offset+3] & 0xFF)) 
	            |((src[offset+2] << 8) & 0xFF00)   
	            |((src[offset+1] << 16) & 0xFF0000)   
	            |((src[offset] << 24)  & 0xFF000000)  
	            );
	} 
}
