/*
 * Shows a four-page swipeable guide with a circle page indicator, and reports this device's
 * details to the server each time the screen is created. The pager's adapter inflates each page
 * once and keeps it by position. It fills each page's background by looking up a drawable named
 * bg_guide_N through reflection. A click handled here opens MainActivity and closes the guide.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.indicator.CirclePageIndicator;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Description 引导界面
 */

public class GuideUserActivity extends BaseActivity implements View.OnClickListener {

	public static final String GUIDED = "guided";



	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_user);


		mViewPager = (ViewPager) getViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) getViewById(R.id.indicator);

		mViewPager.setAdapter(new GuideAdapter(this));
		mIndicator.setViewPager(mViewPager);

		// The report runs after the pager is set up. Any failure while building or submitting it
		// is caught and logged inside updateDevice, so the guide is still shown.
		updateDevice();
	}

	@Override
	protected String getPageTag() {
		return "引导页";
	}

	/**
	 * Builds a DEVICE request from the model, IMEI, IMSI, network kind, product type, version
	 * name, the UMENG_CHANNEL manifest meta-data value and the OS release, then submits it through
	 * ProtocolManager. The listener ignores both success and failure.
	 */
	private void updateDevice() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			HttpAction action = new HttpAction(MethodType.DEVICE, this);
			action.putJson("deviceName", android.os.Build.MODEL);
			action.putJson("imei", AppHelper.getIMEI(this));
			action.putJson("imsi", AppHelper.getIMSI(this));
			// Any network that is not Wi-Fi is reported as "3g".
			action.putJson("netType", AppHelper.isWifiNetwork(this) ? "wifi" : "3g");
			action.putJson("productType", (byte) 2);
			action.putJson("version", AppHelper.getVerCodeName(this));
			// metaData is null when the manifest declares no meta-data; the NullPointerException
			// then goes to the catch below and no request is submitted.
			action.putJson("channelId", appInfo.metaData.getString("UMENG_CHANNEL"));
			action.putJson("sdkLevel", Build.VERSION.RELEASE);
			action.setActionListener(new ActionListener<Void>() {

				@Override
				public void onSuccess(Void result, int pageNo) {
				}

				@Override
				public void onFailure(int resultCode, String error) {

				}
			});
			ProtocolManager pm = getManager(ProtocolManager.class);
			pm.submit(action);
		} catch (Exception e) {
			Logger.w(e);
		}

	}

	/**
	 * Resolves a drawable name to its resource id by reading the static int field of that name on
	 * R.drawable, so "bg_guide_2" yields R.drawable.bg_guide_2. It returns 0 when no such field
	 * exists or it cannot be read.
	 */
	private int getDrewableId(String id) {
		int drewableID = 0;
		try {
			Field f = R.drawable.class.getField(id);
			drewableID = f.getInt(new R.drawable());
		} catch (Exception e) {

		}
		return drewableID;
	}

	private class GuideAdapter extends PagerAdapter {

		/**
		 * Inflated pages keyed by position. destroyItem only detaches a view from the container
		 * and keeps it here, so a page scrolled back into range reuses its first view.
		 */
		protected HashMap<Integer, View> mListViews = new HashMap<Integer, View>();
		private LayoutInflater mInflater;

		public GuideAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			if (!mListViews.containsKey(position)) {
				// Positions 0 to 2 use the first item layout and position 3, the last of
				// getCount's four, uses the second. Every page loads bg_guide_(position + 1), so
				// position 3 loads bg_guide_4.
				if (position < 3) {
					v = mInflater.inflate(R.layout.item_user_guide_1, null);
					((ImageView) v.findViewById(R.id.bg_page)).setImageResource(getDrewableId("bg_guide_" + (position + 1)));
				} else {
					v = mInflater.inflate(R.layout.item_user_guide_2, null);
					((ImageView) v.findViewById(R.id.bg_page)).setImageResource(getDrewableId("bg_guide_" + (position + 1)));
				}
				mListViews.put(position, v);
			}
			// A fresh or cached view is always taken from the map and attached. The returned view
			// is the key that isViewFromObject compares by identity.
			v = mListViews.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View view) {
		// Opens the main screen and finishes the guide, so Back from MainActivity does not return
		// here.
		redirect(MainActivity.class);
		finish();
	}

}
