/*
 * Shared base for the app's activities: onCreate registers the activity with BaseApplication, and
 * onDestroy clears its events through EventManager and unregisters it. onResume and onPause report
 * page start and end to MobclickAgent under getPageTag(). The isResumed flag is set in onResume
 * and cleared first in onPause, and it gates loading dialogs and toasts. A loading message
 * requested while paused is kept in loadingStr and shown on the next onResume; every
 * showAlterDialog variant reuses one AlterDialog instance.
 */
package com.pelbevik.tbulu.pgy.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevik.tbulu.pgy.BaseApplication;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.ui.wedget.AlterDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 *    Activity基类，封装通用功能
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Null when the Application object is not a BaseApplication; registration in onCreate and
	 * removal in onDestroy are then skipped.
	 */
	protected BaseApplication mApp;

	/**
	 * Whatever dialog a subclass assigns here is dismissed and dropped in onPause.
	 */
	protected Dialog mDialog;
	protected ProgressDialog loadingDialog = null;
	protected boolean isResumed = false;
	private AlterDialog alterDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// 0 means no soft input mode was set for this window, so only that case gets ADJUST_PAN
		// and a mode declared for the activity is kept.
		if (attributes.softInputMode == 0)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (getApplication() instanceof BaseApplication) {
			mApp = (BaseApplication) this.getApplication();
		}
		// finish() does not return from onCreate, so an activity rejected by checkRule() is still
		// added to mApp below; onDestroy removes it again.
		if (checkRule()==false)
		{
			this.finish();
		}
		if (mApp != null)
			mApp.addActivity(this);
		
	}
	
	 

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(getPageTag())) {
			MobclickAgent.onPageStart(getPageTag()); //统计页面
		}
			MobclickAgent.onResume(this);		
		isResumed = true;
		// 暂停期间请求的加载提示在恢复后补显示
		if (!TextUtils.isEmpty(loadingStr)) {
			showLoading(loadingStr);
			// showLoading already nulls this after a successful show; clearing here also drops the
			// text when showing failed, so it is not retried on every later resume.
			loadingStr = null; 
		}

	}

	/**
	 * listener[0] is read unconditionally, so at least one listener is required and an empty call
	 * throws ArrayIndexOutOfBoundsException. Exactly two listeners add a "取消" button wired to the
	 * second; one, three or more hide it. If the dialog is already open, the call only replaces
	 * its text and buttons.
	 */
	public void showAlterDialog(String title , String text, View.OnClickListener... listener){
		if(alterDialog==null){
			alterDialog = new AlterDialog(this);
		}
		alterDialog.setTitle(title);
		alterDialog.setMessage(text);
		alterDialog.setPositiveButton("确定", listener[0]);
		if(listener.length == 2){
			alterDialog.setNegativeButton("取消", listener[1]);
		}else{
			alterDialog.hideNegativeButton();
		}
		// Any exception from show() is logged rather than passed to the caller.
		try{
			if (alterDialog.isShowing() == false) 
				alterDialog.show();
		}catch(Exception ex){
			Logger.e(ex);
		}
	}
	
	/**
	 * Pending loading text: set by every showLoading call and cleared once the dialog is actually
	 * shown.
	 */
	protected String loadingStr;

	public void dismissAlterDialog(){
		if(alterDialog!=null)
			alterDialog.dismiss();
	}

	/**
	 * A null cancelTxt hides the negative button whatever listeners are passed. With cancelTxt set
	 * but only one listener, the negative button just dismisses the dialog. Unlike the other
	 * variants, show() is not wrapped in a try, so its exceptions reach the caller.
	 */
	public void showAlterDialog(String title , String text,String sureTxt,String cancelTxt, View.OnClickListener... listener){
		if(alterDialog==null){
			alterDialog = new AlterDialog(this);
		}
		alterDialog.setTitle(title);
		alterDialog.setMessage(text);
		alterDialog.setPositiveButton(sureTxt, listener[0]);
		if(cancelTxt!=null){
			alterDialog.setNegativeButton(cancelTxt, listener.length == 2?listener[1]:new View.OnClickListener() {
				public void onClick(View view) {
					alterDialog.dismiss();
				}
			});
		}
		else{
			alterDialog.hideNegativeButton();
		}
		if (alterDialog.isShowing() == false) 
			alterDialog.show();
	}

	/**
	 * Same button rules as the two-text showAlterDialog, but the title row is hidden and the text
	 * goes through setMessage1 instead of setMessage.
	 */
	public void showAlterDialogNoTitle(String title , String text, View.OnClickListener... listener){
		if(alterDialog==null){
			alterDialog = new AlterDialog(this);
		}
		alterDialog.setTitle(title);
		alterDialog.setTitleGone();
		alterDialog.setMessage1(text);
		alterDialog.setPositiveButton("确定", listener[0]);
			if(listener.length == 2){
				alterDialog.setNegativeButton("取消", listener[1]);
			}else{
				alterDialog.hideNegativeButton();
			}
		try{
			if (alterDialog.isShowing() == false)
				alterDialog.show();
		}catch(Exception ex){
			Logger.e(ex);
		}
	}

	@Override
	protected void onPause() {
		// Cleared before anything else, so showLoading and toast calls made during the rest of
		// pausing are deferred or dropped.
		isResumed = false;
		if (!TextUtils.isEmpty(getPageTag())) {
			MobclickAgent.onPageEnd(getPageTag());
		}
		MobclickAgent.onPause(this);
		// Dismissing also nulls the dialog, so showLoading builds a fresh ProgressDialog after
		// resume.
		dismissLoading();
		if ((mDialog != null && mDialog.isShowing())) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onPause();
	}

	public boolean isDialogShow() {
		if (mDialog != null && mDialog.isShowing())
			return true;
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager em = getManager(EventManager.class);
		em.clearEventOnDestory(this);
		if (mApp != null)
			mApp.removeActivity(this);
	}

	/**
	 * Name reported to MobclickAgent as the page; null or empty skips page tracking, and only the
	 * session calls are made.
	 */
	protected abstract String getPageTag();

	/**
	 * Unchecked cast: T must match the view's real class, or a ClassCastException is thrown where
	 * the caller assigns the result.
	 */
	public <T extends View> T getViewById(int id) {
		// noinspection unchecked
		return (T) findViewById(id);
	}

	/**
	 * @description: 使用LayoutInflater方式获取View
	 * @param res
	 */
	public <T extends View> T inflate(int res) {
		// Inflated without a parent, so layout_ attributes on the resource's root are not applied
		// to the returned view.
		LayoutInflater inflater = LayoutInflater.from(this);
		return (T) inflater.inflate(res, null);
	}

	/**
	 * Loading dialog
	 */
	public void showLoading(String msg) {
		// Recorded first so that a call made while paused is replayed by onResume.
		loadingStr = msg;
		try {
			if (isResumed) {
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(this);
					// Touches outside do not close it, but the back key does.
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.setCancelable(true);

				}
				loadingDialog.setMessage(msg);
				loadingDialog.show();
				loadingStr = null;		
			}
			
		} catch (Exception e) {
			// On failure loadingStr keeps the message, so the next onResume tries once more.
			Logger.w(e);
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Does nothing while paused or when no dialog exists; the update is not stored for later.
	 */
	public void updateLoading(String msg, int progress) {
		if (isResumed) {
			if (loadingDialog != null) {
				loadingDialog.setMessage(msg);
				loadingDialog.setProgress(progress);
			}
		}
	}



	protected boolean needExitOnLogout() {
		return true;
	}

	protected boolean isLoginRequired() {
		return true;
	}

	/**
	 * Kills the whole process, ending every activity and service in it without lifecycle
	 * callbacks.
	 */
	public void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void showToastInfo(final String text) {		
		showToastInfo(text,false);					
	}
	
	/**
	 * While paused the toast is dropped, not queued, and the text is not logged. runOnUiThread
	 * lets background threads call this.
	 */
	public void showToastInfo(final String text,final boolean isLong) {
		if (isResumed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(BaseActivity.this, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
					
					
				}
			});
			Logger.d(text);			
		}

	}
	public void showToastInfo(final int resId,final boolean isLong) {
		if (isResumed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String strResult = getResources().getString(resId);
					Toast.makeText(BaseActivity.this, strResult, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Inflates R.layout.view_toast and shows it at the given gravity with no offset; null or empty
	 * text leaves the layout's own text in place.
	 */
	public void showToastDef(final String showText, final int gravity) {
		if (isResumed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.view_toast, null);
					if (!"".equals(showText) && !TextUtils.isEmpty(showText)) {
						TextView tv_toast = (TextView) layout.findViewById(R.id.tv_toast);
						tv_toast.setText(showText);
					}
					Toast toast = new Toast(BaseActivity.this);
					toast.setGravity(gravity, 0, 0);// 设置Toast生产的位置
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
				}
			});

		}

	}
	
	
	/**
	 * args must alternate a String key and a Serializable value, e.g. redirect(A.class, "id", 5L)
	 * puts extra "id" = 5L. An odd count throws ArrayIndexOutOfBoundsException, and a wrong type
	 * throws ClassCastException. Null values are put as they are.
	 */
	public void redirect(Class<? extends Activity> activityClass,
			Object... args) {
		Intent intent = new Intent(this, activityClass);
		if (args != null) {
			int len = args.length;
			for (int i = 0; i < len; i = i + 2) {
				intent.putExtra((String) args[i], (Serializable) args[i + 1]);
			}
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Uses the same pair layout as redirect, but a pair whose value is null is skipped, so no
	 * extra is created for that key. The result returns to onActivityResult under requestCode.
	 */
	public void redirectForResult(
			Class<? extends Activity> activityClass,
			int requestCode, Object... args) {
		Intent intent = new Intent(this, activityClass);
		if (args != null) {
			int len = args.length;
			for (int i = 0; i < len; i = i + 2) {
				if (args[i + 1] != null) {
					intent.putExtra((String) args[i], (Serializable) args[i + 1]);
				}
			}
		}
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * A subclass returns false to make onCreate finish the activity at once.
	 */
	public boolean checkRule() {
		return true;
	}

	/**
	 * Sets FLAG_KEEP_SCREEN_ON, so the display stays on while this window is visible; no keyguard
	 * flag is set.
	 */
	protected void setUnLockScreen() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);
	}

	/**
	 * T is not checked: it must be the type ownerClass resolves to, or the caller gets a
	 * ClassCastException.
	 */
	public <T extends BaseManager> T getManager(Class<? extends BaseManager> ownerClass) {
		return ManagerFactory.getInstance().getManager(this, ownerClass);
	}
}
