/*
 * Static helpers for toasts, network and device state, app version, storage paths, camera capture,
 * crop intents and click throttling. The file paths are built under the external storage root plus
 * GlobalConstant directories, made with FileUtil.makeDir. The photo helpers work in pairs:
 * captureImg and takeImgCrop return the File the result will be written to. The caller keeps that
 * File and checks it after onActivityResult, for example through captureImgOnActivityResult. The
 * only shared state is the temp-file counter and the last click time.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pelbevik.tbulu.pgy.configuration.GlobalConstant;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用常用工具: 网络/设备信息, 文件路径, 拍照与裁剪, 提示.
 */
public class AppHelper {

	/** 社交搜索无结果时是否提示 */
	public static boolean socialTips;

	/**
	 * Combined with the current time so that temp files created in the same millisecond still get
	 * distinct names.
	 */
	private static final AtomicInteger TEMP_SEQ = new AtomicInteger();
	private static long lastClickTime;

	/**
	 * 显示提示, 可在任意线程调用 (投递到主线程).
	 */
	public static void showToastInfo(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		// Uses the application context when there is one, and otherwise falls back to the given
		// context.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Shows the toast directly on the main thread. From any other thread it is posted to the
		// main looper instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static boolean isNetAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isGpsEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 设备号; 无权限读取时用 ANDROID_ID 代替.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		// Failures here, such as a missing permission, are logged. ANDROID_ID is then used
		// instead, and the result is "" rather than null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			Logger.w(e);
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * SIM 卡号; 无 SIM 或无权限时为 "".
	 */
	public static String getIMSI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			Logger.w(e);
		}
		return id == null ? "" : id;
	}

	/**
	 * Returns null when the package lookup fails. getVerCodeName maps that to "" and getVerCode
	 * maps it to 0.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e);
			return null;
		}
	}

	/** versionName, 取不到时为 "" */
	public static String getVerCodeName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** versionCode, 取不到时为 0 */
	@SuppressWarnings("deprecation")
	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 文件保存根目录, 以 "/" 结尾.
	 */
	public static String getFileSaveRoot() {
		return Environment.getExternalStorageDirectory().getPath() + GlobalConstant.FileSaveRoot;
	}

	/**
	 * downCache/tmp/ 下的新临时文件 (名称以 .temp 结尾, 文件本身不创建).
	 */
	public static File getTempFile() {
		String dir = FileUtil.makeDir(getFileSaveRoot() + GlobalConstant.TempFileDir);
		// Produces names such as "<millis>_3.temp".
		return new File(dir, System.currentTimeMillis() + "_" + TEMP_SEQ.incrementAndGet() + ".temp");
	}

	/**
	 * 选取的内容 (如文档提供者给出的、没有文件路径的图片) 复制到新的临时文件; 返回其路径, 读不出时为 null.
	 */
	public static String copyToTemp(Context context, Uri uri) {
		File file = getTempFile();
		try {
			// Any failure, including a null stream or an I/O error, makes this method return null.
			FileUtils.copyInputStreamToFile(context.getContentResolver().openInputStream(uri), file);
			return file.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	/** 应用图片 (如欢迎页图片) 的保存位置 */
	public static File getAppImg(String name) {
		return new File(FileUtil.makeDir(getFileSaveRoot() + GlobalConstant.DownFileDir + "app/"), name);
	}

	public static File getAppTrafficLog() {
		return new File(FileUtil.makeDir(getFileSaveRoot() + "log/"), "traffic.log");
	}

	public static File getAppTrafficBackLog() {
		return new File(FileUtil.makeDir(getFileSaveRoot() + "log/"), "traffic_back.log");
	}

	/**
	 * 数据库路径: sdcard 为 true 且存储卡可用时放在保存根目录的 db/ 下, 否则放在应用数据库目录.
	 */
	public static String getDBPath(Context context, boolean sdcard, String dbName) {
		// Falls back to the app's internal database path when sdcard is false or external storage
		// is not mounted.
		if (sdcard && isSdcardExist()) {
			return FileUtil.makeDir(getFileSaveRoot() + "db/") + dbName;
		}
		return context.getDatabasePath(dbName).getPath();
	}

	/**
	 * 启动相机拍照, 照片写入返回的文件.
	 */
	public static File captureImg(Activity activity, int requestCode) {
		// The name has one-second resolution, and Locale.US keeps the digits ASCII.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		File file = new File(FileUtil.makeDir(getFileSaveRoot() + GlobalConstant.PhotoFileDir), name);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file, so the result intent
		// carries no image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file;
	}

	/**
	 * 拍照返回: 成功且文件存在时返回该文件, 否则 null.
	 */
	public static File captureImgOnActivityResult(Activity activity, int resultCode, Intent data, File tempFile) {
		if (resultCode != Activity.RESULT_OK || tempFile == null) {
			return null;
		}
		// A missing or zero-length file counts as a failed capture.
		return tempFile.exists() && tempFile.length() > 0 ? tempFile : null;
	}

	/**
	 * 裁剪图片, 结果覆盖原文件.
	 */
	public static void startPhotoZoom(Activity activity, int requestCode, File file) {
		// The same URI is both the input and the EXTRA_OUTPUT, so the cropped image replaces the
		// original file.
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		putCropExtras(intent, uri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选图并裁剪, 结果写入返回的临时文件 (.tmp).
	 */
	public static File takeImgCrop(Activity activity, int requestCode) {
		File file = new File(FileUtil.makeDir(getFileSaveRoot() + GlobalConstant.TempFileDir),
				"crop_" + System.currentTimeMillis() + ".tmp");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The crop extras are attached to a gallery pick, and the cropped result is written to the
		// returned file.
		putCropExtras(intent, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file;
	}

	private static void putCropExtras(Intent intent, Uri output) {
		// Requests a square 1:1 crop scaled to CROP_IMG_SIZE on both sides and saved as JPEG.
		// Setting return-data to false means the image arrives only through the output URI.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", GlobalConstant.CROP_IMG_SIZE);
		intent.putExtra("outputY", GlobalConstant.CROP_IMG_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	}

	/**
	 * 两次调用间隔小于 800ms 时返回 true.
	 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		// With calls at 1000, 1500 and 2300 ms, the call at 1500 is fast and does not update
		// lastClickTime. The call at 2300 is 1300 after 1000, so it is not fast and resets the
		// window.
		if (now - lastClickTime < 800) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
