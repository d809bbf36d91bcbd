// Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent: asks the maker's update
// service (host from the system property "pgy.umeng.server", default umeng.example) for the newest
// version it holds of this package, {"version","versionCode","updateLog","path"}, and answers on the
// main thread: UpdateStatus.Yes when versionCode is above the installed one, No when it is not or
// the service holds no version of the package, Timeout when the request or its answer fails.
package com.umeng.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static volatile boolean sAutoPopup = true;
	private static volatile UmengUpdateListener sListener;

	/** Checks the manifest keys in the SDK; nothing to check here. */
	public static void setUpdateCheckConfig(boolean check) {
	}

	/** The check runs on any network here, so the flag has no effect. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** When true, an UpdateStatus.Yes answer also shows the update dialog. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	/**
	 * Offers the new version. An Activity gets a dialog whose button opens response.path; any other
	 * context opens response.path directly.
	 */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			openDownload(context, response);
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openDownload(context, response);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static void openDownload(Context context, UpdateResponse response) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	private static void check(final Context context) {
		final String url = "http://" + System.getProperty("pgy.umeng.server", "umeng.example")
				+ "/update/newest?pkg=" + Uri.encode(context.getPackageName());
		new Thread("umeng-update") {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(fetch(url));
					int installed = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;
					if (json.getInt("errCode") == 0 && json.getInt("versionCode") > installed) {
						answer(context, UpdateStatus.Yes, new UpdateResponse(json.getString("version"),
								json.optString("updateLog"), json.getString("path")));
					} else {
						answer(context, UpdateStatus.No, null);
					}
				} catch (Exception e) {
					answer(context, UpdateStatus.Timeout, null);
				}
			}
		}.start();
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void answer(final Context context, final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = sListener;
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				if (sAutoPopup && status == UpdateStatus.Yes) {
					showUpdateDialog(context, response);
				}
			}
		});
	}
}
