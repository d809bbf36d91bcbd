/*
 * Shows a user's profile and, when it belongs to the logged-in account, lets it be edited and
 * saved. The ScoreRole comes from the launching intent or, if absent, from a USER_INFO request for
 * the current account id. Only after that does initView run, so every load method relies on
 * scoreRole and isMine being set. Text fields and gender go out in one MODIFY_USER_INFO request
 * from the save button, while a picked area is sent at once. A new avatar is uploaded first, and
 * only its returned file id is kept in scoreRole for the next save.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.entry.role.ScoreRole;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.ShareAcountActivity;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.TextButtonItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;
import com.pelbevik.tbulu.pgy.utils.JunitUtils;

import java.io.File;

public class UserSettingActivity extends TemplateActivity implements View.OnClickListener {

	private AccountManager mAm;
	private CacheManager mCm;
	private ProtocolManager mPm;
	private ConfigurationManager mConfig;
	private Handler mHandler;
	private ScoreRole scoreRole;
	/**
	 * True only when logged in and the profile's user id equals the account id; it decides
	 * editability, which panels show and which rows take clicks. It is boxed and stays null until
	 * scoreRole is known, so reading it earlier in initView would throw on unboxing.
	 */
	private Boolean isMine;
	private DialogViewContain iconDialog;

	/** 选图、拍照、裁剪的请求码 */
	private static final int ALBUM_IMAGE_CODE = 1;
	private static final int PHOTO_IMAGE_CODE = 2;
	private static final int PHOTO_CUT_CODE = 3;

	/**
	 * Avatar image file: set when the album or camera is opened, replaced by the captured file in
	 * the camera result, then read by the upload and by the upload callback.
	 */
	private File tempFile;
	private ProgressBar mPb;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		mAm = getManager(AccountManager.class);
		mCm = getManager(CacheManager.class);
		mPm = getManager(ProtocolManager.class);
		mConfig = getManager(ConfigurationManager.class);
		mHandler = new Handler();

		// Lets any component close this screen by broadcasting ACTIVITY_FINISH; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter(ACTIVITY_FINISH);
		registerReceiver(mBroadcastReceiver, filter);

		scoreRole = (ScoreRole) getIntent().getSerializableExtra("scoreRole");
		if (scoreRole != null) {
			// longValue compares the numeric ids rather than the identities of the boxed Long
			// objects.
			isMine = mAm.isLogined() && scoreRole.user.userId.longValue() == mAm.getAccountId().longValue();
			initView();
		} else {
			showLoading("加载中");
			HttpAction action = new HttpAction(MethodType.USER_INFO, this);
			// With no profile passed in, the logged-in account's own profile is requested instead.
			action.putJson("uid", mAm.getAccountId());
			action.setActionListener(new ActionListener<ScoreRole>() {
				public void onSuccess(ScoreRole result, int pageNo) {
					dismissLoading();
					scoreRole = result;
					isMine = mAm.isLogined() && scoreRole.user.userId.longValue() == mAm.getAccountId().longValue();
					initView();
				};

				// On failure initView is never called, so the rows stay unfilled and isMine stays
				// null.
				public void onFailure(int resultCode, String error) {
					dismissLoading();
					showToastInfo(error);
				};
			});
			mPm.submit(action);
		}

		// Runs right away, before the asynchronous fetch returns; the owner's save button is added
		// later, in initView.
		mTitleBar.setTitle("个人信息");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);

	}

	@Override
	protected String getPageTag() {
		return "用户设置界面";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Sends every editable field in one request. Texts are read straight from the views, gender is
	 * derived from the radio group, and picId is whatever the last avatar upload stored. scoreRole
	 * is changed only in onSuccess, so a failed save leaves it as it was.
	 */
	private void modifyUserInfo() {
		HttpAction action = new HttpAction(MethodType.MODIFY_USER_INFO, this);
		action.putJson("nickName", ((TextView) findViewById(R.id.nick_name)).getText());
		int checkId = ((RadioGroup) findViewById(R.id.sex)).getCheckedRadioButtonId();
		// 0 means no choice: sex_man gives 1, sex_weman gives 2, and an unchecked group (id -1)
		// keeps 0.
		int tempGender = 0;
		if (checkId == R.id.sex_man)
			tempGender = 1;
		else if (checkId == R.id.sex_weman)
			tempGender = 2;
		action.putJson("gender", tempGender);
		action.putJson("picId", scoreRole.user.picId);
		action.putJson("signature", ((TextView) findViewById(R.id.sign)).getText());
		action.putJson("interest", ((TextView) findViewById(R.id.intestine)).getText());
		// The anonymous listener can capture only effectively final locals, hence this copy.
		final int tempGender2 = tempGender;
		action.setActionListener(new ActionListener<Void>() {
			public void onSuccess(Void result, int pageNo) {
				AppHelper.showToastInfo(UserSettingActivity.this, "修改成功");
				scoreRole.user.nickName = ((TextView) findViewById(R.id.nick_name)).getText().toString();
				scoreRole.user.gender = tempGender2;
				scoreRole.user.signature = ((TextView) findViewById(R.id.sign)).getText().toString();
				scoreRole.user.interest = ((TextView) findViewById(R.id.intestine)).getText().toString();
				// The returned scoreRole also carries the last area chosen on this screen, if one was;
				// otherwise it keeps the area it came with.
				if (addressid > 0)
					scoreRole.user.addressId = addressid;

				// Reusing the launch intent puts the updated profile back under the same
				// "scoreRole" key the caller passed in.
				Intent intent = getIntent();
				Bundle b = new Bundle();
				b.putSerializable("scoreRole", scoreRole);
				intent.putExtras(b);
				setResult(Activity.RESULT_OK, intent);

				sendBroadcast(new Intent("logined"));
				finish();

			}

			public void onFailure(int resultCode, String error) {
				AppHelper.showToastInfo(UserSettingActivity.this, error);
			}

		});
		mPm.submit(action);
	}

	/**
	 * Adds the save button only for the owner, then fills each row through the load methods; each
	 * switches between editable and read-only by isMine.
	 */
	private void initView() {
		if (isMine) {
			mTitleBar.addItem(new TextButtonItem(this, "保存", new View.OnClickListener() {

				public void onClick(View v) {
					modifyUserInfo();
				}
			}), TitleBar.SIDE_TYPE.RIGHT);
		}
		et_sign = (EditText) getViewById(R.id.sign);
		if (isMine) {
			et_sign.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The clear_account view is shown only while the signature has text; in
					// onClick it empties the signature.
					if (TextUtils.isEmpty(s))
						findViewById(R.id.clear_account).setVisibility(View.GONE);
					else
						findViewById(R.id.clear_account).setVisibility(View.VISIBLE);
				}
			});
		}

		loadIcon();
		loadUserName();
		loadEditText(R.id.nick_name, scoreRole.user.nickName);
		loadGender();
		loadEditText(R.id.sign, scoreRole.user.signature);
		loadArea();
		loadEditText(R.id.intestine, scoreRole.user.interest);
		loadControl();
		initDialog();
		mPb = (ProgressBar) findViewById(R.id.pb);
	}

	/**
	 * Builds the avatar source dialog once. Its three buttons route to onClick, which dismisses it
	 * before opening the album or camera.
	 */
	private void initDialog() {
		iconDialog = new DialogViewContain(this, R.style.Translucent_Dialog_DimEnabled);
		View iconView = getLayoutInflater().inflate(R.layout.view_photo_dialog, null);
		iconView.findViewById(R.id.photo).setOnClickListener(this);
		iconView.findViewById(R.id.camra).setOnClickListener(this);
		iconView.findViewById(R.id.cancel).setOnClickListener(this);
		iconDialog.setContentView(iconView);
		iconDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/**
	 * 主要是必经是否是自己,还有是不是游客
	 */
	private void loadControl() {
		if (isMine) {
			findViewById(R.id.mine_panel).setVisibility(View.VISIBLE);
			findViewById(R.id.share_row).setOnClickListener(this);
			findViewById(R.id.setting_row).setOnClickListener(this);
			findViewById(R.id.mine_panel).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.mine_panel).setVisibility(View.GONE);
			findViewById(R.id.gust_panel).setVisibility(View.VISIBLE);
			// For other users the follow button label follows isFans: 1 shows the unfollow label,
			// and any other value shows the follow label.
			if (1 == scoreRole.extInfo.isFans) {
				((Button) findViewById(R.id.ver_msg)).setText("取消关注");
			} else {
				((Button) findViewById(R.id.ver_msg)).setText("关注他/她");
			}
		}
	}

	/**
	 * 加载头像
	 */
	private void loadIcon() {
		if (isMine) {
			findViewById(R.id.icon_row).setOnClickListener(this);
			findViewById(R.id.user_arrow).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.user_arrow).setVisibility(View.GONE);
		}
		ImageUtil.loadIcon(((UserImageView) findViewById(R.id.icon)), scoreRole.user.picId, scoreRole.user.gender);

	}

	/**
	 * 加载性别
	 */
	private void loadGender() {
		if (isMine) {
			// Gender 0 leaves the group unchecked; 1 checks sex_man, and any other positive value
			// checks sex_weman.
			if (scoreRole.user.gender > 0)
				((RadioGroup) findViewById(R.id.sex)).check(scoreRole.user.gender == 1 ? R.id.sex_man : R.id.sex_weman);
		} else {
			// Other users see a fixed text label in place of the radio group.
			findViewById(R.id.sex).setVisibility(View.GONE);
			findViewById(R.id.sex_txt).setVisibility(View.VISIBLE);
			switch (scoreRole.user.gender) {
			case 1:
				((TextView) findViewById(R.id.sex_txt)).setText("男");
				break;
			case 2:
				((TextView) findViewById(R.id.sex_txt)).setText("女");
				break;
			default:
				((TextView) findViewById(R.id.sex_txt)).setText("未知");
				break;
			}

		}
	}

	/**
	 * 加载编辑文本框
	 * 
	 * @param id
	 * @param txt
	 */
	private void loadEditText(int id, String txt) {
		// A disabled field is read-only for other users; the text is set in both cases, and a null
		// txt shows as an empty field.
		if (isMine)
			findViewById(id).setEnabled(true);
		else
			findViewById(id).setEnabled(false);
		((EditText) findViewById(id)).setText(txt);
	}

	private void loadArea() {
		if (isMine)
			findViewById(R.id.area_row).setOnClickListener(this);
		else
			findViewById(R.id.area_arrow).setVisibility(View.GONE);
		// addressId is boxed; when it is null the area label keeps its layout text.
		if (scoreRole.user.addressId != null)
			((TextView) findViewById(R.id.area)).setText(mConfig.getAreaStr(scoreRole.user.addressId));
	}

	/**
	 * 加载用户名
	 */
	private void loadUserName() {
		if (isMine) {
			findViewById(R.id.user_arrow).setVisibility(View.VISIBLE);
		}
		// The user_panel row appears only when the profile has a user name.
		if (scoreRole.user.userName != null) {
			findViewById(R.id.user_panel).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_name)).setText(scoreRole.user.userName);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An album pick that returns no data stops here, before tempFile is uploaded.
		if (requestCode == ALBUM_IMAGE_CODE && data == null) {
			return;
		}
		switch (requestCode) {
		case PHOTO_IMAGE_CODE:
			// AppHelper checks the camera result. A non-null file becomes tempFile and goes to the
			// crop screen, whose result comes back as PHOTO_CUT_CODE.
			File file = AppHelper.captureImgOnActivityResult(this, resultCode, data, tempFile);
			if (file != null) {
				tempFile = file;
				AppHelper.startPhotoZoom(this, PHOTO_CUT_CODE, file);
			}
			break;
		case ALBUM_IMAGE_CODE:
			// Uploads the file that takeImgCrop returned when the album was opened in onClick.
			mPm.sendImage(tempFile.getPath(), mPb, CacheManager.IMAGE_USER_UPLOAD, callback);
			break;

		case PHOTO_CUT_CODE:
			// A cancelled crop uploads nothing.
			if (resultCode == RESULT_OK)
				mPm.sendImage(tempFile.getPath(), mPb, CacheManager.IMAGE_USER_UPLOAD, callback);
			break;
		case SltAreaActivity.REQUEST_SELECT_AREA:
			if (data != null) {
				// -1 means no area came back. The value is still copied to addressid, which a
				// later save writes into scoreRole only when it names an area.
				int cid = data.getIntExtra("cid", -1);
				addressid = cid;
				if (cid != -1) {
					scoreRole.user.addressId = cid;
					((TextView) findViewById(R.id.area)).setText(mConfig.getAreaStr(scoreRole.user.addressId));
					// Only addressId is sent, separately from the save button. On success the
					// account entry's area text is refreshed and stored locally; a failure is
					// ignored.
					HttpAction action = new HttpAction(MethodType.MODIFY_USER_INFO, this);
					action.putJson("addressId", cid);
					action.setActionListener(new ActionListener<ScoreRole>() {
						public void onSuccess(ScoreRole result, int pageNo) {
							mAm.getAccountEntry().userRole.area = mConfig.getAreaStr(scoreRole.user.addressId);
							mAm.getAccountEntry().save();
						}

						public void onFailure(int resultCode, String error) {

						}

					});
					mPm.submit(action);
				}
			}
		default:
			break;
		}
	};

	/**
	 * 设置关注
	 * 
	 * @param type
	 *            0取消关注,1关注
	 */
	private void setAttention(final int type) {
		// On success isFans and the button label are set to match type, so the next click in
		// onClick sends the opposite type.
		HttpAction action = new HttpAction(MethodType.FOCUS_USER, this);
		action.putJson("uid", scoreRole.user.userId);
		action.putJson("type", type);
		action.setActionListener(new ActionListener<Object>() {
			public void onSuccess(Object result, int pageNo) {
				if (type == 0) {
					scoreRole.extInfo.isFans = type;
					((Button) findViewById(R.id.ver_msg)).setText("关注他/她");
				} else if (type == 1) {
					scoreRole.extInfo.isFans = type;
					((Button) findViewById(R.id.ver_msg)).setText("取消关注");
				}

			}

			@Override
			public void onFailure(int resultCode, String error) {
				showToastInfo(error);
				JunitUtils.assertTrue(error, false);
			}

		});
		mPm.submit(action);
	}

	/**
	 * 图片提交进度,上传成功后取得返回的文件fid调用图片加载的方法及可加载数据
	 */
	private com.pelbevik.tbulu.pgy.utils.Callback<Long> callback = new com.pelbevik.tbulu.pgy.utils.Callback<Long>() {
		// The icon shows the local tempFile instead of downloading it, and the returned fid
		// becomes picId so the next save sends it; errors change nothing.
		protected void onSucceed(Long fid) {
			((UserImageView) findViewById(R.id.icon)).loadImage(mCm.getFile2Uri(tempFile.getPath()));
			scoreRole.user.picId = fid;
		};

		@Override
		protected void onError(Object content) {
		}
	};
	private com.pelbevik.tbulu.pgy.utils.Callback<ScoreRole> callbacktemp;

	public static final String ACTIVITY_FINISH = "activity_finish";

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (ACTIVITY_FINISH.equals(intent.getAction())) {
				finish();
			}
		}
	};

	/**
	 * Last area id from the picker, or -1 when it returned none; 0 before any pick. modifyUserInfo
	 * copies it into scoreRole only when it is positive.
	 */
	private int addressid;

	private EditText et_sign;

	@Override
	public void onClick(View v) {
		// One handler for the follow button, clear button, dialog buttons and the owner's rows.
		// Which views reach it is set in the load methods and initDialog.
		switch (v.getId()) {
		case R.id.ver_msg:
			// Guests are sent to login. Logged-in users toggle according to isFans, and a value
			// other than 0 or 1 does nothing.
			if (mAm.isLogined()) {
				if (0 == scoreRole.extInfo.isFans) {
					setAttention(1);
				} else if (1 == scoreRole.extInfo.isFans) {
					setAttention(0);
				}
			} else {
				redirect(LoginActivity.class);
			}
			break;
		case R.id.clear_account:
			et_sign.setText("");
			break;
		case R.id.photo:
			iconDialog.dismiss();
			// Each source stores the file AppHelper returns, so onActivityResult can upload or
			// crop it.
			tempFile = AppHelper.takeImgCrop(this, ALBUM_IMAGE_CODE);
			break;
		case R.id.camra:
			iconDialog.dismiss();
			tempFile = AppHelper.captureImg(this, PHOTO_IMAGE_CODE);

		case R.id.cancel:
			iconDialog.dismiss();
			break;
		case R.id.icon_row:
			iconDialog.show();
			break;
		case R.id.area_row:
			// The picked area comes back under the "cid" extra in onActivityResult.
			redirectForResult(SltAreaActivity.class, SltAreaActivity.REQUEST_SELECT_AREA);
			break;
		case R.id.share_row:
			redirect(ShareAcountActivity.class);
			break;
		case R.id.setting_row:
			redirect(SettingActivity.class);
			break;
		default:
			break;
		}
	}
}
