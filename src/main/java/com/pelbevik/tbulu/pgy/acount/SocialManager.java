/*
 * Wraps a UMSocialService for platform authorization, third-party sign-in and posting shared
 * content. onCreat must run first, because every other method goes through mController. Sign-in
 * chains two asynchronous calls: doOauthVerify, whose AuthListener rejects results without a uid,
 * then getPlatformInfo, whose profile map buildAccount merges with the authorization Bundle into
 * an AccountEntry. Every outcome reaches the caller through Callback.notify, with a value and true
 * on success or a message and false on failure.
 */
package com.pelbevik.tbulu.pgy.acount;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.acount.entry.AccountEntry;
import com.pelbevik.tbulu.pgy.acount.entry.role.AccountRole;
import com.pelbevik.tbulu.pgy.acount.entry.role.UserRole;
import com.pelbevik.tbulu.pgy.acount.sns.SexType;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.io.File;
import java.util.Map;

/**
 * 第三方平台 (友盟社会化组件) 的授权, 登录与分享.
 * 授权状态由友盟 UMSocialService 按平台保存.
 */
public class SocialManager extends BaseManager {

	private static final String DESCRIPTOR = "com.umeng.share";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Null until onCreat runs; every public method except supportQQPlatform and
	 * unsupportQQPlatform dereferences it.
	 */
	private UMSocialService mController;

	@Override
	public void onCreat(Context context) {
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}

	@Override
	public void onDestory() {
		unsupportQQPlatform();
	}

	/**
	 * 注册 QQ 与 QQ 空间的 SSO 授权 (需要 Activity).
	 */
	public void supportQQPlatform(Activity activity) {
		// Both handlers share one app id and key; unsupportQQPlatform later removes them from
		// SocializeConfig by SHARE_MEDIA.QQ and SHARE_MEDIA.QZONE.
		new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
	}

	/**
	 * 移除 QQ 与 QQ 空间的 SSO 授权 (释放其持有的 Activity).
	 */
	public void unsupportQQPlatform() {
		SocializeConfig.getSocializeConfig().removeSsoHandler(SHARE_MEDIA.QQ);
		SocializeConfig.getSocializeConfig().removeSsoHandler(SHARE_MEDIA.QZONE);
	}

	public boolean isAuthed(Context context, SHARE_MEDIA media) {
		return mController.isAuthenticated(context, media);
	}

	/**
	 * 授权分享平台. 已授权时直接成功; 成功 notify(true, true), 失败 notify(非空提示, false).
	 */
	public void doAuth(Context context, SHARE_MEDIA media, final Callback<Boolean> callback) {
		// This short-cut answers synchronously on the caller's thread, while the doOauthVerify
		// path answers later from the SDK listener.
		if (isAuthed(context, media)) {
			callback.notify(Boolean.TRUE, true);
			return;
		}
		mController.doOauthVerify(context, media, new AuthListener(callback) {
			@Override
			void onAuthorised(Bundle value) {
				callback.notify(Boolean.TRUE, true);
			}
		});
	}

	/**
	 * 第三方账号登录: 授权后读取平台资料, 返回填好 accountRole 与 userRole 的 AccountEntry.
	 * 支持 SINA, TENCENT, QQ (与 QZONE).
	 */
	public void auth(final Context context, final SHARE_MEDIA media, final Callback<AccountEntry> callback) {
		// Platforms other than SINA, TENCENT, QQ and QZONE fail here, before doOauthVerify is
		// called.
		final AccountType type = toAccountType(media);
		if (type == null) {
			callback.notify("不支持该平台登录", false);
			return;
		}
		// Unlike doAuth, this always runs doOauthVerify, even for a platform already authorized,
		// so the Bundle passed on always comes from a new verification.
		mController.doOauthVerify(context, media, new AuthListener(callback) {
			@Override
			void onAuthorised(final Bundle value) {
				// The authorization Bundle is kept for buildAccount, since uid and token come only
				// from it, not from the profile map.
				mController.getPlatformInfo(context, media, new UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// A status other than 200 or a missing map fails the sign-in even though
						// authorization itself succeeded.
						if (status != 200 || info == null) {
							callback.notify("获取用户信息失败", false);
							return;
						}
						callback.notify(buildAccount(type, value, info), true);
					}
				});
			}
		});
	}

	/** 授权结果: 带 uid 的授权交给 onAuthorised; 授权失败, 出错与取消以提示 notify(.., false). */
	private abstract class AuthListener implements UMAuthListener {
		/**
		 * Shared by doAuth and auth; this class sends only failure messages through it.
		 */
		private final Callback<?> callback;

		AuthListener(Callback<?> callback) {
			this.callback = callback;
		}

		abstract void onAuthorised(Bundle value);

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// A Bundle without a non-empty uid counts as failure, so onAuthorised and buildAccount
			// can read uid without checking.
			if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
				callback.notify("授权失败", false);
			} else {
				onAuthorised(value);
			}
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			callback.notify(errorMessage(e), false);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			callback.notify("授权取消", false);
		}
	}

	private AccountEntry buildAccount(AccountType type, Bundle value, Map<String, Object> info) {
		String uid = value.getString("uid");
		// mContext is filled by ManagerFactory before onCreat; an instance made any other way
		// passes null here.
		AccountEntry entry = AccountEntry.creatLastLoggedAccount(mContext);
		entry.accountRole = new AccountRole();
		entry.userRole = new UserRole();

		entry.accountRole.userName = uid;
		entry.accountRole.accountType = type;
		entry.accountRole.accessToken = value.getString("access_token");
		// Both authorizeTime and expireIn are kept in milliseconds.
		entry.accountRole.authorizeTime = System.currentTimeMillis();
		// A value of "7200" becomes 7,200,000 ms; a missing key makes getString return null,
		// Long.parseLong(null) throws NumberFormatException, and expireIn falls back to 0.
		try {
			// expires_in 为秒
			entry.accountRole.expireIn = Long.parseLong(value.getString("expires_in")) * 1000L;
		} catch (NumberFormatException e) {
			entry.accountRole.expireIn = 0;
		}

		entry.userRole.username = uid;
		// Profile values go through string(), so absent keys stay null rather than becoming the
		// text "null".
		entry.userRole.nickname = string(info.get("screen_name"));
		entry.userRole.sex = toSex(string(info.get("gender")));
		entry.userRole.signature = string(info.get("description"));
		entry.userRole.email = string(info.get("email"));
		entry.userRole.phone = string(info.get("phone"));
		return entry;
	}

	/**
	 * 删除平台授权.
	 */
	public void unAuth(Context context, final SHARE_MEDIA media) {
		// Failure is only logged; no callback reaches the caller either way.
		mController.deleteOauth(context, media, new SocializeClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status) {
				if (status != 200) {
					Logger.e("deleteOauth " + media + " failed: " + status);
				}
			}
		});
	}

	/**
	 * 分享到指定平台. 总是直接发送, 不打开编辑页 (调用方均传 direct=true).
	 * @param userName 分享者名称, 无 title 时作为标题, 可为 null
	 * @param title 标题, 可为 null
	 * @param targetUrl 链接, 可为 null; 不在正文中时附在正文后
	 * @param image 图片, 优先于 imageFile, 可为 null
	 * @param imageFile 图片文件, 可为 null
	 */
	public void openShareMedia(final Context ctx, boolean direct, SHARE_MEDIA media, String userName, String content,
			String title, String targetUrl, Bitmap image, File imageFile) {
		// Example: content "Hi" and targetUrl u give "Hi " + u; content already containing u is
		// used as is; null content with u gives " " + u.
		String text = content == null ? "" : content;
		if (!TextUtils.isEmpty(targetUrl) && !text.contains(targetUrl)) {
			text = text + " " + targetUrl;
		}
		// postShare takes no content arguments, so text and image must be set on the controller
		// before it.
		mController.setShareContent(text);

		UMImage umImage = null;
		// A Bitmap wins over imageFile, and a file that does not exist is skipped instead of
		// failing the share.
		if (image != null) {
			umImage = new UMImage(ctx, image);
		} else if (imageFile != null && imageFile.exists()) {
			umImage = new UMImage(ctx, imageFile);
		}
		if (umImage != null) {
			umImage.setTitle(title != null ? title : userName);
			if (!TextUtils.isEmpty(targetUrl)) {
				umImage.setTargetUrl(targetUrl);
			}
		}
		mController.setShareMedia(umImage);

		mController.postShare(ctx, media, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// The result is only shown as a toast; code 200 means success, any other code
				// shows the failure text.
				AppHelper.showToastInfo(ctx, eCode == 200 ? "分享成功" : "分享失败");
			}
		});
	}

	/**
	 * QQ and QZONE both sign in as AccountType.QQ; null makes auth fail at once.
	 */
	private static AccountType toAccountType(SHARE_MEDIA media) {
		switch (media) {
		case SINA:
			return AccountType.SINA_BLOG;
		case TENCENT:
			return AccountType.QQ_BLOG;
		case QQ:
		case QZONE:
			return AccountType.QQ;
		default:
			return null;
		}
	}

	/** 平台性别: 1/m/男 为男, 0/2/f/女 为女, 其它为保密 */
	private static SexType toSex(String gender) {
		// Literals are compared against the value, so a null gender fails every test and ends as
		// PRIVATE; "M" also matches through equalsIgnoreCase.
		if ("1".equals(gender) || "m".equalsIgnoreCase(gender) || "男".equals(gender)) {
			return SexType.MAN;
		}
		if ("0".equals(gender) || "2".equals(gender) || "f".equalsIgnoreCase(gender) || "女".equals(gender)) {
			return SexType.WOMEN;
		}
		return SexType.PRIVATE;
	}

	private static String string(Object o) {
		return o == null ? null : o.toString();
	}

	private static String errorMessage(SocializeException e) {
		// Falls back to the same text used for a Bundle without uid when the exception or its
		// message is missing.
		return e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "授权失败";
	}
}
