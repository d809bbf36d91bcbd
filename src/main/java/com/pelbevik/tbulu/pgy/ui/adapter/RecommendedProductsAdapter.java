/*
 * Shows a list of recommended apps, each with an icon, a name, an HTML subtitle and a download
 * button, and downloads and installs the APK the user picks. The constructor starts two loads that
 * both end in setList. One is a background fetch of the app info from a server whose host comes
 * from the system property pgy.app.server. The other is a read of the copy cached under the key
 * "apps", and whichever calls setList last decides what is shown. Each AppInfo's process field
 * carries the download state between onClick, the progress listener and getView: null means idle,
 * and a number means a download is running at that progress.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.toolclient.FileServerUtil;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.Apps;
import com.pelbevik.tbulu.pgy.logic.entry.item.AppInfo;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.FileUtil;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 推荐
 */
public class RecommendedProductsAdapter extends ArrayListAdapter<AppInfo> implements
		View.OnClickListener {

	private CacheManager mCm;
	/**
	 * Directory for downloaded APKs, created under the app's file save root; each file in it is
	 * named by the package name plus ".apk".
	 */
	private String mDownFileRoot;

	public RecommendedProductsAdapter(Context context) {
		super(context);
		mCm = getManager(CacheManager.class);
		mDownFileRoot = FileUtil.makeDir(AppHelper.getFileSaveRoot()
				+ "downCache/");
		// Runs in the thread pool because it does blocking network I/O. The parsed result is
		// passed to the UI thread for setList and is then written to the cache, so a later start
		// can show it before the network answers.
		ThreadHelper.executeInQThreadPool(new Executable<Object>() {

			@Override
			public Object execute() throws Exception {
				InputStream stream = new URL(
						"http://" + System.getProperty("pgy.app.server", "app-upgrade.example") + "/version/getAppInfo.htm")
						.openStream();
				StringBuffer sb = new StringBuffer();
				byte[] temp = new byte[1024 * 4];
				int len = 0;
				// Reads the response in 4 KB chunks until read returns -1 and joins them into one
				// string for Apps.parse.
				while ((len = stream.read(temp)) != -1) {
					sb.append(new String(temp, 0, len));
				}

				final Apps apps = Apps.parse(mContext, sb.toString());
				((BaseActivity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((BaseActivity) mContext).dismissLoading();
						setList(apps.getAppinfoList());
					}
				});
				// Saved after the UI update is posted, so the cached copy is replaced on each
				// successful fetch.
				mCm.saveObject("apps", apps);
				return null;
			}
		}, null);

		// The cache read runs alongside the fetch; onError does nothing, so a missing cache entry
		// leaves the list to the network result.
		mCm.readObject("apps", new Callback<Apps>() {

			@Override
			protected void onSucceed(Apps object) {
				((BaseActivity) mContext).dismissLoading();
				setList(object.getAppinfoList());
			}

			@Override
			protected void onError(Object object) {

			}

		});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo item = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_download_app, null);
		}
		// Rows are recycled, so every field, tag, listener and the progress state below is set
		// again on each call; otherwise a reused row would keep another app's state.
		mCm.loadImage(item.getIcon(), (ImageView) convertView.findViewById(R.id.icon));
		((TextView) convertView.findViewById(R.id.user_name)).setText(item
				.getName());
		((TextView) convertView.findViewById(R.id.content)).setText(Html
				.fromHtml(item.getSubtitle()));
		// The button carries its AppInfo as its tag, which onClick reads to know which app to
		// download.
		convertView.findViewById(R.id.btn_download).setTag(item);
		convertView.findViewById(R.id.btn_download).setOnClickListener(this);

		// A non-null process means a download is running, so the row shows the downloading icon
		// and the progress bar at that value; otherwise both are reset.
		if (item.process != null) {
			((ImageButton) convertView.findViewById(R.id.btn_download))
					.setImageResource(R.drawable.ic_download_down);
			convertView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
			((ProgressBar) convertView.findViewById(R.id.pb))
					.setProgress(item.process);
		} else {
			((ImageButton) convertView.findViewById(R.id.btn_download))
					.setImageResource(R.drawable.ic_download_normal);
			convertView.findViewById(R.id.pb).setVisibility(View.GONE);
			((ProgressBar) convertView.findViewById(R.id.pb)).setProgress(0);
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_download: {
			final AppInfo item = (AppInfo) view.getTag();
			// Only an idle item starts a download, so taps during a running download do nothing.
			if (item.process == null) {
				((ImageButton) view)
						.setImageResource(R.drawable.ic_download_down);
				// Setting 0 marks the item busy at once, and the notifyDataSetChanged at the end
				// of this branch then shows its progress bar before the first callback arrives.
				item.process = 0;
				final File filePath = new File(mDownFileRoot + item.getPkg()
						+ ".apk");
				// Any earlier file for this package is deleted so that the download starts from no
				// file.
				if (filePath.exists()) {
					filePath.delete();
				}
				// The first argument is the current time truncated to a short. The expected size
				// comes from item.getSize() and the source from item.getApkurl().
				FileServerUtil.downloadByURL((short) System.currentTimeMillis(),
						filePath.getPath(), item.getSize(),
						new OnFileProgressListener() {

							@Override
							public void onError(int errorCode, final String error) {
								// Cleared on the UI thread, where getView reads it.
								((BaseActivity) mContext)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// Setting process back to null makes the button
												// startable again and hides the progress bar on the
												// next getView.
												item.process = null;
												AppHelper.showToastInfo(mContext, error);
												notifyDataSetChanged();
											}
										});
							}

							@Override
							public void onProgressChanged(int process) {
								// Only a larger value is stored and redrawn. For example, 30
								// followed by 40 redraws for each step, while a repeated 40 is
								// skipped.
								if (process > item.process) {
									item.process = process;
									((BaseActivity) mContext)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													notifyDataSetChanged();
												}
											});
								}
							}

							@Override
							public void onSuccess(long fileId) {
								((BaseActivity) mContext)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// The finished app leaves the list before the
												// installer is opened for the saved file with the
												// APK MIME type.
												removeItem(item);
												Intent intent = new Intent();
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setAction(Intent.ACTION_VIEW);
												intent.setDataAndType(
														Uri.fromFile(filePath),
														"application/vnd.android.package-archive");
												mContext.startActivity(intent);
											}
										});
							}
						}, item.getApkurl(), -1);
				notifyDataSetChanged();
			}
		}
		}
	}
}
