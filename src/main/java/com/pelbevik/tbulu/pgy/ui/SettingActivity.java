/*
 * Settings screen that sends each row tap to another screen through redirect, shows the size of
 * the file-save root given by AppHelper, clears that folder after a confirmation dialog, and logs
 * the user out. The account-safety and feedback rows open LoginActivity instead when nobody is
 * logged in. onResume shows or hides the logout button from the current login state.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.ui.AboutActivity;
import com.pelbevik.tbulu.pgy.acount.ui.AccountSafeActivity;
import com.pelbevik.tbulu.pgy.acount.ui.CallBackPageActivity;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.QAActivity;
import com.pelbevik.tbulu.pgy.acount.ui.TalkFriendsActivity;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.FileUtil;

import java.io.File;

/**
 * @ 设置
 */
public class SettingActivity extends TemplateActivity implements View.OnClickListener {
	public static final String AUTO_LOAD_PHOTO = "auto.load.photo";
	
	/**
	 * Set in onCreate before any resume or click can run, then read for login state in onResume
	 * and in the account-safety, feedback and logout branches.
	 */
	private AccountManager mAm;
	/**
	 * Filled in iniView and refreshed inside the clear-cache confirmation callback, so it must be
	 * assigned before that dialog can be opened.
	 */
	private TextView clear_text;// 清理缓存值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mTitleBar.setTitle("设置");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mAm = getManager(AccountManager.class);
		iniView();
	}

	/**
	 * 初始化视图
	 * */
	private void iniView() {
		findViewById(R.id.account_safe).setOnClickListener(this);
		findViewById(R.id.common_setting).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.push_other).setOnClickListener(this);
		findViewById(R.id.callback).setOnClickListener(this);
		findViewById(R.id.share_ware).setOnClickListener(this);
		findViewById(R.id.clear_btn).setOnClickListener(this);
		findViewById(R.id.exit_btn).setOnClickListener(this);
		clear_text = (TextView) findViewById(R.id.clear_text);
		// The size text is computed from the same root folder that the clear-cache branch deletes,
		// so label and deletion always refer to one directory.
		clear_text.setText(FileUtil.getAutoFileOrFilesSize(AppHelper.getFileSaveRoot()));
	}

	@Override
	protected String getPageTag() {
		return "设置界面";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This is re-checked on every resume, so coming back from LoginActivity shows the logout
		// button without recreating the screen.
		if(mAm.isLogined()){
			this.findViewById(R.id.exit_btn).setVisibility(View.VISIBLE);
		}else{
			this.findViewById(R.id.exit_btn).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_safe: // 账号安全
			if(mAm.isLogined()){
				redirect(AccountSafeActivity.class);
			}else{
				redirect(LoginActivity.class);
			}
			break;
		case R.id.common_setting: // 常用设置
			redirect(CommonSettingActivity.class);
			break;
		case R.id.help:// 蒲公英帮助
			redirect(QAActivity.class);
			break;
		case R.id.push_other:
			redirect(RecommendedProductsActivity.class);
			break;
		case R.id.share_ware:
			redirect(TalkFriendsActivity.class);
			break;
		case R.id.callback: // 意见反馈
			if(mAm.isLogined()){
				redirect(CallBackPageActivity.class);
			}else{
				redirect(LoginActivity.class);
			}
			break;
		case R.id.about: // 关于
			redirect(AboutActivity.class);
			break;
		case R.id.clear_btn: // 清除蒲公英记录的本地缓存数据
			// Nothing is deleted on the first tap; deletion runs only in the confirm listener, and
			// the dialog has an empty title.
			showAlterDialogNoTitle("", "确定清理蒲公英记录的本地缓存数据？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileUtil.deleteDir(new File(AppHelper.getFileSaveRoot()));
					showToastInfo("成功清理本地缓存数据");
					// The size is read again after deletion rather than set to zero, so the label
					// shows whatever is left under the root.
					clear_text.setText(FileUtil.getAutoFileOrFilesSize(AppHelper.getFileSaveRoot()));
					dismissAlterDialog();
				}
			});
			break;
		case R.id.exit_btn: // 退出登录
			// When logged out, this shows a toast and leaves the switch without opening the
			// confirmation dialog.
			if(!mAm.isLogined()) {
				showToastInfo("当前没有登录");
				break ;
			}
			showAlterDialogNoTitle(getString(R.string.warning), "是否退出当前账号？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order: close the dialog, log out, hide the button, finish this screen, then
					// broadcast an intent with action "activity_finish" to any registered
					// receivers.
					dismissAlterDialog();
					mAm.logout(SettingActivity.this, false);
					findViewById(R.id.exit_btn).setVisibility(View.GONE);
					finish();
					sendBroadcast(new Intent("activity_finish"));
				}
			});
			break;
		}
	}

}
