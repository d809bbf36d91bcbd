/*
 * Tracks the current user's login state and runs three login paths: reusing a stored auth code, a
 * username and password request, and third-party authorisation followed by a server account check.
 * State is shared through mAccountEntry (loaded lazily from the last logged account), isGust,
 * loginByAuth and the isLoginReqing guard, and onCreat must run first to fetch the other managers.
 * Password logins end in loginedExcute, which saves the entry and remembered credentials, notifies
 * the callback and broadcasts LOGINED_KEY. logout clears the entry, broadcasts LOGIN_OUT_KEY and
 * revokes authorisation for the three social account types.
 */
package com.pelbevik.tbulu.pgy.acount;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.entry.AccountCommon;
import com.pelbevik.tbulu.pgy.acount.entry.AccountEntry;
import com.pelbevik.tbulu.pgy.acount.entry.CheckUnionEntry;
import com.pelbevik.tbulu.pgy.acount.entry.UserEntry;
import com.pelbevik.tbulu.pgy.acount.entry.UserInfo;
import com.pelbevik.tbulu.pgy.acount.entry.role.ScoreRole;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.UnionAccountActivity;
import com.pelbevik.tbulu.pgy.acount.utils.AccountHelper;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.event.item.LoginEvent;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountManager extends BaseManager {

	/**
	 * Broadcast action sent by loginedExcute after a successful password login; AUTO_LOGIN_KEY is
	 * a shared boolean read with default true, and LOGIN_OUT_KEY is the broadcast sent by logout.
	 */
	public final static String LOGINED_KEY = "logined";
	public final static String AUTO_LOGIN_KEY = "auto.login";
	public final static String LOGIN_OUT_KEY = "loginout";

	private Handler mHandler;

	private SocialManager mSm;

	/**
	 * Starts true in onCreat and is cleared only when a non-TEMP account logs in; isLogined
	 * reports false while it is set.
	 */
	private boolean isGust;
	/**
	 * Gates showDialog only; hideDialog dismisses the loading view whatever its value.
	 */
	private boolean showLoading;

	private ConfigurationManager mCm;

	private EventManager mEm;

	private ProtocolManager mPm;

	private AccountEntry mAccountEntry;
	
	/**
	 * Lets only one loginByCommon request be in flight; loginedExcute and the failure listeners
	 * release it.
	 */
	private AtomicBoolean isLoginReqing = new AtomicBoolean(false);

	/**
	 * Set when a non-TEMP account logs in from the stored auth code; while it is true,
	 * loginByAuthCode does nothing and returns false.
	 */
	private boolean loginByAuth;

	@Override
	public void onCreat(Context context) {
		this.isGust = true;
		this.showLoading = true;// 默认情况下显示加载框
		// Bound to the thread that calls onCreat; showDialog and loginByOther post their UI work
		// to it.
		this.mHandler = new Handler();
		this.mCm = getManager(context, ConfigurationManager.class);
		this.mEm = getManager(context, EventManager.class);
		this.mPm = getManager(context, ProtocolManager.class);
		mSm = getManager(context, SocialManager.class);
	}

	@Override
	public void onDestory() {
		// With the entry dropped, the next isLogined reloads it from storage.
		mAccountEntry = null;
	}

	private boolean isAutoLogin() {
		// Defaults to true, so auto-login runs unless false has been stored under AUTO_LOGIN_KEY.
		return mCm.getShareBoolean(AUTO_LOGIN_KEY, true);
	}
	
    public boolean isLogined() {
    	return isLogined(false);
    }
    
    public boolean isLogined(boolean noLogin) {
    	// Lazily loads the last saved account, then requires a positive uid, the logined flag and
    	// a non-guest session; the -1 that getAccountId returns when there is no role fails the
    	// uid test.
    	if(mAccountEntry == null){
    		mAccountEntry = AccountEntry.creatLastLoggedAccount(mContext);
    	}
    	return !(mAccountEntry == null || getAccountId()==null || getAccountId() <= 0 || !mAccountEntry.logined 
    			|| isGust);
	}
	 public void setShowLoading(boolean showLoading) {
		 this.showLoading = showLoading;
	}
	public AccountEntry getAccountEntry(){
		// Called for its side effect of loading the saved entry when none is cached.
		isLogined();
		return mAccountEntry;
	}

	public boolean isAuthLogin() {
		return loginByAuth;
	}
	public Long getAccountId(){
		// -1 stands for no account and fails isLogined's check for a positive uid.
		return mAccountEntry==null || mAccountEntry.accountRole == null ? Long.valueOf(-1L) : mAccountEntry.accountRole.uid;
	}
	
	public void login(Context cxt, AccountType type, Callback<String> callback) {
		login(cxt, type, callback, false);
	}
	
	public void login(final Context cxt, final AccountType type, final Callback<String> callback, boolean noAuthCode) {
		// Always reloads the stored entry, replacing any cached one, before choosing a login path.
		mAccountEntry = AccountEntry.creatLastLoggedAccount(mContext);
		// When noAuthCode is false and the stored auth code passes loginByAuthCode, the login
		// completes right here and the background work is skipped.
		if(noAuthCode || !loginByAuthCode(callback)){
			// Runs on a pool thread; showDialog posts to mHandler, but hideDialog and gotoLogin
			// are called directly from this thread.
			ThreadHelper.executeInQThreadPool(new Executable<Boolean>() {
				@Override
				public Boolean execute() throws Exception {
					AccountCommon account = AccountHelper.getAccount();
					// Order of precedence: a stored user name, then credentials remembered by
					// AccountHelper, then the login screen, or an immediate guest success for
					// TEMP. With a stored name but auto-login off, nothing is done.
					if (!TextUtils.isEmpty(mAccountEntry.accountRole.userName)) {
						//上次注销状态不再自动登录
						if(isAutoLogin()){
							showDialog(cxt, R.string.login_now);
							// This is the same isExpireIn test that loginByAuthCode makes; when it
							// holds, that method is tried again, otherwise the account logs in
							// again by its type.
							if (mAccountEntry.isExpireIn()) {
								loginByAuthCode(callback);
								hideDialog(cxt);
							} else {
								// 第三方账号重新授权登录，否则使用账号密码登录
								if(mAccountEntry.accountIsOther()){
									loginByOther(cxt, mAccountEntry.accountRole.accountType, callback);
								}else{
									callback.setTag("auto");
									loginByCommon(mAccountEntry.accountRole.userName,
											mAccountEntry.accountRole.password, mAccountEntry.accountRole.accountType.value(), callback);
								}
							}
						}
					} 
					// 第一次进入，判断是否保存过账号信息,如果保存过直接账号登录
					else if (account.isAutoLogin()) {
						showDialog(cxt, R.string.login_now);
						loginByCommon(account.getName(), account.getPassword(), account.getAccountType().value(), callback);
						callback.setTag("auto");
					} else {
						if (type != AccountType.TEMP) {
							gotoLogin(cxt);
						} else {
							// TEMP callers get success at once, with no request sent.
							callback.notify("游客登录", true);
						}
					}
					return null;
				}
			}, null);
		}
	}
	/**
	 * Succeeds only with a cached entry that has a positive uid, passes isExpireIn and has
	 * loginByAuth still false. It then puts the uid and auth code into BusinessConst, fires the
	 * login event, marks the entry logined and reports success tagged "auto", all without a
	 * network call.
	 */
	public boolean loginByAuthCode(Callback<String> callback) {
		boolean loggedIn = false;
		if(mAccountEntry != null && mAccountEntry.accountRole.uid != null && mAccountEntry.accountRole.uid > 0 
				&& mAccountEntry.isExpireIn()
				&& !loginByAuth){
			//设置授权码和userId到baseBusiness中
			BusinessConst.setUserId(mAccountEntry.accountRole.uid);
			BusinessConst.setAuthCode(mAccountEntry.accountRole.authCode);
			//通知登录事件
			mEm.notifyListener(new LoginEvent("logined.event"));
			//更新用户状态为已登录状态
			mAccountEntry.logined = true;
			//判断用户为游客还是其他用户
			if (mAccountEntry.accountRole.accountType.value() != AccountType.TEMP.value()) {
				// Only non-TEMP accounts set loginByAuth, so a guest can take this path again.
				isGust = false;
				loginByAuth = true;
			}else{
				isGust = true;
			}
			//返回登录成功回调
			if(callback != null){
				callback.setTag("auto");
				callback.notify("", true);
			}
			loggedIn = true;
		}
		return loggedIn;
	}

	/**
	 * Sends the uid with product and terminal type both fixed at 2; on success the callback
	 * receives the ScoreRole before it is stored on mAccountEntry.
	 */
	public void updateScoreRole(final Callback<ScoreRole> callBack) {
		HttpAction action = new HttpAction(MethodType.MODIFY_USER_INFO, mContext);
		action.putJson("uid", getAccountId());
		action.putJson("p_productType", 2);
		action.putJson("p_terminalType", 2);
		action.setActionListener(new ActionListener<ScoreRole>() {

			@Override
			public void onSuccess(ScoreRole result, int pageNo) {
				if(callBack != null){
					callBack.notify(result, true);
				}
				mAccountEntry.scoreRole = result;
			}

			@Override
			public void onFailure(int resultCode, String error) {
				if(callBack != null){
					callBack.notify(error, false);
				}
			}
		});
		mPm.submit(action);
	}
	
	/**
	 * Posted to mHandler so that the authorisation UI starts on that handler's thread rather than
	 * on the caller's thread.
	 */
	public void loginByOther(final Context cxt, final AccountType type, final Callback<String> callback){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Any type other than QQ_BLOG or QQ maps to SINA.
				SHARE_MEDIA platorm = SHARE_MEDIA.SINA;
				if(type == AccountType.QQ_BLOG){
					platorm = SHARE_MEDIA.TENCENT;
				} else if(type == AccountType.QQ){
					platorm = SHARE_MEDIA.QQ;
				}
				final SHARE_MEDIA finalPlatorm = platorm;
				SocialManager sm = getManager(mContext, SocialManager.class);
				sm.auth(cxt, platorm, new Callback<AccountEntry>() {
					@Override
					protected void onSucceed(AccountEntry object) {
						mAccountEntry = object;
						// The authorised entry replaces mAccountEntry before the check, so the
						// later steps read its names and type.
						saveAuthInfo(mAccountEntry.accountRole.accountType, callback);
						HttpAction action = new HttpAction(MethodType.CHECK_THIRD_PARTY_ACCOUNT, mContext);
						if(finalPlatorm == SHARE_MEDIA.QQ){
							// For QQ, an empty account user name falls back to the user role's
							// username.
							action.putJson("account",  TextUtils.isEmpty(mAccountEntry.accountRole.userName) ? mAccountEntry.userRole.username : mAccountEntry.accountRole.userName);
						}else{
							action.putJson("account", mAccountEntry.accountRole.userName);
						}
						action.putJson("accountType", mAccountEntry.accountRole.accountType.value());
						action.setActionListener(new ActionListener<CheckUnionEntry>(){
							@Override
							public void onSuccess(CheckUnionEntry result, int pageNo) {
								// A checkResult of 1 logs in by password with the third-party user
								// name. Any other value opens UnionAccountActivity with the
								// server's username, the third-party name and the type, then
								// reports success with a null message.
								if(result.checkResult == 1){
									loginByCommon(mAccountEntry.accountRole.userName, "111111", type.value(), callback);
								}else{
									Intent i = new Intent(mContext, UnionAccountActivity.class);
									i.putExtra("userName", result.username);
									i.putExtra("thirdName", mAccountEntry.accountRole.userName);
									i.putExtra("type", type.value());
									mContext.startActivity(i);
									callback.notify(null, true);
								}
							}
							private void login(final Callback<String> callback){
								HttpAction action = new HttpAction(MethodType.AUTH, mContext);
								action.putJson("username", mAccountEntry.accountRole.userName);
								action.putJson("password", "111111");
								action.putJson("accountType", mAccountEntry.accountRole.accountType.value());
								action.setActionListener(new ActionListener<UserEntry>() {
									@Override
									public void onSuccess(UserEntry result, int pageNo) {
										loginedExcute("", callback, result, false);
									}
									@Override
									public void onFailure(int resultCode, String error) {
										if(callback != null){
											callback.notify(error, false);
										}
										isLoginReqing.set(false);
									}
								});
								mPm.submit(action);
							}
							@Override
							public void onFailure(int resultCode, String error) {
								if(callback != null){
									callback.notify(error, false);
								}
								isLoginReqing.set(false);
							}
						});
						mPm.submit(action);
					}
					@Override
					protected void onError(Object object) {
						// Authorisation errors only show a toast; the caller's callback is not
						// notified.
						if(object != null){
							AppHelper.showToastInfo(cxt, object.toString());
						}
					}});
			}
		});
	}
	
	
	/**
	 * Builds a REG request from the device IMSI and IMEI, the version name and the channel
	 * meta-data entry, and submits it through mPm. An exception while reading package info or
	 * building the request is swallowed, and the callback then gets nothing.
	 */
	public void register(String name, String pwd, int type, String thirdName, final Callback<?> callback) {
		if (!AppHelper.isNetAvaliable(mContext))
			callback.notify(mContext.getString(R.string.offline), false);
		try {   
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA );
			HttpAction action = new HttpAction(MethodType.REG, mContext);
			action.putJson("userName", name);
			action.putJson("passWord", pwd);
			action.putJson("accountType", type);
			action.putJson("productType", 2);
			action.putJson("imsi", AppHelper.getIMSI(mContext));
			action.putJson("imei", AppHelper.getIMEI(mContext));
			action.putJson("thirdpartyAccount", thirdName);
			action.putJson("version", AppHelper.getVerCodeName(mContext));
			action.putJson("channel",appInfo.metaData.getString("UMENG_CHANNEL"));
			action.setActionListener(new ActionListener<Object>() {

				@Override
				public void onSuccess(Object result, int pageNo) {
					callback.notify("注册成功", true);
				}

				@Override
				public void onFailure(int resultCode, String error) {
					callback.notify(error, false);
				}
			});
			mPm.submit(action);
		} catch (Exception e) {
		}
	}

	/**
	 * Same flow as the other register, but the type is fixed at COMMON, no third-party account is
	 * sent, and the keys are "password", "AccountType", "Imsi" and "Imei".
	 */
	public void register(String name, String pwd, final Callback<?> callback) {
		if (!AppHelper.isNetAvaliable(mContext))
			callback.notify(mContext.getString(R.string.offline), false);
		try {   
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA );
			HttpAction action = new HttpAction(MethodType.REG, mContext);
			action.putJson("userName", name);
			action.putJson("password", pwd);
			action.putJson("AccountType", AccountType.COMMON.value());
			action.putJson("productType", 2);
			action.putJson("Imsi", AppHelper.getIMSI(mContext));
			action.putJson("Imei", AppHelper.getIMEI(mContext));
			action.putJson("version", AppHelper.getVerCodeName(mContext));
			action.putJson("channel",appInfo.metaData.getString("UMENG_CHANNEL"));
			action.setActionListener(new ActionListener<Object>() {

				@Override
				public void onSuccess(Object result, int pageNo) {
					callback.notify("注册成功", true);
				}

				@Override
				public void onFailure(int resultCode, String error) {
					callback.notify(error, false);
				}
			});
			mPm.submit(action);
		} catch (Exception e) {
		}
	}

	/**
	 * From any context other than LoginActivity this opens the login screen and fires the login
	 * event; the loading view is dismissed in every case.
	 */
	private void gotoLogin(final Context cxt) {
		// 自动登录失败则跳转到登录页面进行登录
		if (!(cxt instanceof LoginActivity)) {
			cxt.startActivity((new Intent(cxt, LoginActivity.class)));
			mEm.notifyListener(new LoginEvent("logined.event"));
		}
		hideDialog(cxt);
	}

	private void showDialog(final Context cxt, final int res) {
		// Only a BaseActivity can show the loading view, and only while showLoading is true; the
		// call is posted because callers may be on a pool thread.
		if (cxt instanceof BaseActivity && showLoading) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((BaseActivity) cxt).showLoading(cxt.getString(res));
				}
			});
		}
	}

	private void hideDialog(Context cxt) {
		if (cxt instanceof BaseActivity) {
			((BaseActivity) cxt).dismissLoading();
		}
	}
	
	/**
	 * changeAccount is true on the password path, where the stored role is overwritten with name,
	 * password, type, the current BusinessConst auth code and timestamps. The third-party path
	 * passes false and keeps the role apart from its uid.
	 */
	private void loginedExcute(final String pwd, final Callback<String> callback, UserEntry result, boolean changeAccount) {
		
		// 登陆成功后设定用户是否为游客
		if (result.UserInfoHttp.accountType.intValue() != AccountType.TEMP.value()) {
			// The guest flag follows the accountType the server returned, not the requested type.
			isGust = false;
		}else
			isGust = true;
		if(mAccountEntry == null){
			mAccountEntry = AccountEntry.creatLastLoggedAccount(mContext);
		}
		mAccountEntry.userRole.parseUser(result.UserInfoHttp);
		
		// The uid is copied in every case, so isLogined's positive-uid test holds afterwards.
		mAccountEntry.accountRole.uid = mAccountEntry.userRole.uid;
		if (changeAccount) {// 保存用户登录信息
			mAccountEntry.accountRole.userName = mAccountEntry.userRole.username;
			mAccountEntry.accountRole.password = pwd;
			mAccountEntry.accountRole.authorizeTime = System.currentTimeMillis();
			mAccountEntry.accountRole.accountType = mAccountEntry.userRole.accountType;
			// 25 days is 25*24*60*60*1000 = 2,160,000,000 ms, which exceeds Integer.MAX_VALUE
			// (2,147,483,647); the L suffix keeps the product from overflowing.
			mAccountEntry.accountRole.expireIn = 25L*24*60*60*1000;
			mAccountEntry.accountRole.lastLogginTime = System.currentTimeMillis();
			mAccountEntry.accountRole.lastUpdateTime = System.currentTimeMillis();
			mAccountEntry.accountRole.authCode = BusinessConst.getAuthCode();
		}
		mAccountEntry.save();
		// 非游客账号保存账号信息
		if (mAccountEntry.userRole.accountType.value() != AccountType.TEMP.value()) {
			// Non-guest accounts also save name, password and type through AccountHelper, which
			// the first-launch branch of login reads back.
			AccountCommon accountCommon = AccountHelper.getAccount();
			accountCommon.initAccount(mAccountEntry.userRole.username, pwd, mAccountEntry.userRole.accountType);
			AccountHelper.saveAccount(accountCommon);
		}
		if (callback != null)
			callback.notify("登录成功", true);

		// The guard is released and the callback notified before the entry is marked logined and
		// LOGINED_KEY is broadcast.
		isLoginReqing.set(false);
		
		mAccountEntry.logined = true;
		mContext.sendBroadcast(new Intent(LOGINED_KEY));
	}

	public void loginByCommon(String name, final String pwd, int accountType, final Callback<String> callback) {
		HttpAction action = new HttpAction(MethodType.AUTH, mContext);
		// A null name falls back to the device IMEI and a null password to an empty string.
		action.putJson("username", name == null ? AppHelper.getIMEI(mContext) : name);
		action.putJson("accountType", accountType);
		action.putJson("password", pwd == null ? "" : pwd);
		action.setActionListener(new ActionListener<UserEntry>() {

			@Override
			public void onSuccess(UserEntry result, int pageNo) {
				loginedExcute(pwd, callback, result, true);
			}

			@Override
			public void onFailure(int resultCode, String error) {
				if (callback != null)
					callback.notify(error, false);
				// getAccountEntry may reload the entry from storage; the guard is released only
				// when an entry exists.
				if (getAccountEntry() != null)
					isLoginReqing.set(false);
			}
		});
		// A call made while another request is pending is dropped without notifying its callback.
		if (!isLoginReqing.get()) {
			isLoginReqing.set(true);
			mPm.submit(action);
		}
	}
	
	private void saveAuthInfo(AccountType type, Callback<?> callback) {
		//授权成功后保存第三方授权信息
		if(mAccountEntry != null && mAccountEntry.accountIsOther()){
			// For third-party accounts, stores the access token, its expireIn and the authorise
			// time through AccountHelper.
			AccountCommon ac = AccountHelper.getAccount();
			ac.initSns(mAccountEntry.accountRole.accessToken, mAccountEntry.accountRole.expireIn, mAccountEntry.accountRole.authorizeTime);
			if(TextUtils.isEmpty(mAccountEntry.userRole.nickname)){
				UserInfo info = new UserInfo();
				info.gender = mAccountEntry.userRole.sex.getValue();
				info.nickName = mAccountEntry.userRole.nickname;
				info.signature = mAccountEntry.userRole.signature;
				info.userId = mAccountEntry.userRole.uid;
				info.mail = mAccountEntry.userRole.email;
				info.phone = mAccountEntry.userRole.phone;
				// When the nickname is empty, the profile fields are copied into a UserInfo with
				// addConfirm -1 and passed to updateAccountAsyn.
				info.addConfirm = (byte) -1;
				updateAccountAsyn(info, null);
			}
		}
	}

	private void updateAccountAsyn(UserInfo info, Callback<?> object) {
		
	}

	/**
	 * Clears the entry and marks it logged out, broadcasts LOGIN_OUT_KEY, and opens the login
	 * screen unless noLogin is true, before any social authorisation is revoked.
	 */
	public void logout(Context cxt, boolean noLogin) {
		if(mAccountEntry != null){
			mAccountEntry.clear();
			mAccountEntry.logined = false;
		}
		mContext.sendBroadcast(new Intent(LOGIN_OUT_KEY));
		if(!noLogin){
			gotoLogin(cxt);
		}
		if (mSm != null && mAccountEntry != null){
			// SINA_BLOG, QQ and QQ_BLOG map to SINA, QQ and TENCENT; other types have no social
			// authorisation to revoke.
			switch (mAccountEntry.accountRole.accountType) {
			case SINA_BLOG:
				mSm.unAuth(cxt, SHARE_MEDIA.SINA);
				break;
			case QQ:
				mSm.unAuth(cxt, SHARE_MEDIA.QQ);
				break;
			case QQ_BLOG:
				mSm.unAuth(cxt, SHARE_MEDIA.TENCENT);
				break;
			default:
				break;
			}
		}
	}

}
