/*
 * Lists four third-party platforms, marks the ones already authorized and starts authorization
 * when one is tapped. setAuthed asks SocialManager whether a platform is authorized; if so, it
 * shows a checked icon on that row and disables it. onClick stores the tapped row id, its icon and
 * its platform in fields before calling doAuth. The shared callback reads those fields on success,
 * so a later tap replaces the values the pending callback will use.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.SocialManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 绑定第三方账号界面
 */
public class ShareAcountActivity extends TemplateActivity implements
		View.OnClickListener {

	private SocialManager mSm;
	private TextView tv_weixin;
	private SHARE_MEDIA type;
	/**
	 * clickId, leftIcon and type describe the most recent tap and are read only by the callback.
	 */
	private int clickId;
	private int leftIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_auth);
		mSm = getManager(SocialManager.class);
		tv_weixin = getViewById(R.id.tv_weixin);
		tv_weixin.setOnClickListener(this);
		findViewById(R.id.qq_zone).setOnClickListener(this);
		findViewById(R.id.sina_weibo).setOnClickListener(this);
		findViewById(R.id.tx_weibo).setOnClickListener(this);
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.setTitle("绑定第三方账号");
		setAuthed(SHARE_MEDIA.TENCENT, R.id.tx_weibo,
				R.drawable.ic_auth_q_weibo);
		setAuthed(SHARE_MEDIA.QZONE, R.id.qq_zone, R.drawable.ic_auth_qzone);
		setAuthed(SHARE_MEDIA.SINA, R.id.sina_weibo, R.drawable.ic_auth_sina);
		setAuthed(SHARE_MEDIA.WEIXIN, R.id.tv_weixin, R.drawable.ic_auth_weixin);
		mSm.supportQQPlatform(this);
	}

	@Override
	protected String getPageTag() {
		return "绑定第三方账户界面";
	}

	/** 已授权的平台显示选中图标并禁用点击 */
	private void setAuthed(SHARE_MEDIA type, int id, int leftIcon) {
		// Rows for platforms that are not authorized are left unchanged. After a successful
		// authorization this check runs again, so the row is marked only if the manager now
		// reports it as authorized.
		if (mSm.isAuthed(this, type)) {
			((TextView) findViewById(id)).setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(leftIcon), null,
					getResources().getDrawable(R.drawable.ic_org_sel), null);
			// Disabling the row stops an authorized platform from being authorized again.
			findViewById(id).setEnabled(false);
		}
	}

	private Callback<Boolean> callback = new Callback<Boolean>() {
		@Override
		protected void onSucceed(Boolean object) {
			showToastInfo("授权成功");
			setAuthed(type, clickId, leftIcon);
		}

		@Override
		protected void onError(Object object) {
			// The error object is shown with toString, so this call needs a non-null value.
			showToastInfo(object.toString());
		}
	};

	@Override
	public void onClick(View view) {
		clickId = view.getId();
		switch (view.getId()) {
		case R.id.qq_zone:
			leftIcon = R.drawable.ic_auth_qzone;
			type = SHARE_MEDIA.QZONE;
			mSm.doAuth(this, type, callback);
			break;
		case R.id.sina_weibo:
			leftIcon = R.drawable.ic_auth_sina;
			type = SHARE_MEDIA.SINA;
			mSm.doAuth(this, type, callback);
			break;
		case R.id.tv_weixin:
			leftIcon = R.drawable.ic_auth_weixin;
			type = SHARE_MEDIA.WEIXIN;
			mSm.doAuth(this, type, callback);
			break;
		case R.id.tx_weibo:
			leftIcon = R.drawable.ic_auth_q_weibo;
			type = SHARE_MEDIA.TENCENT;
			mSm.doAuth(this, type, callback);
			break;
		}
	}

}
