/*
 * Screen for writing a travel diary entry from text and up to nine images, either as a new entry
 * or by editing an existing DiaryItem passed in the "soe" extra. For a new entry, initView starts
 * a one-shot Baidu location request. onReceiveLocation then fills in the city and the converted
 * coordinates and sets canSend. For an edit, the text, area, date and images are loaded from the
 * item instead. The send button runs checkData, then createData, then saveData. The share buttons
 * keep their selected state in view tags, which saveData reads when it decides where to share.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.SocialManager;
import com.pelbevik.tbulu.pgy.acount.ui.ShareAcountActivity;
import com.pelbevik.tbulu.pgy.logic.common.SendManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.logic.server.SystemService;
import com.pelbevik.tbulu.pgy.ui.adapter.SendImageGridAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.FlowLayout;
import com.pelbevik.tbulu.pgy.ui.wedget.SpanEditText;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.ImageButtonItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.LocationUtil;
import com.pelbevik.tbulu.pgy.utils.MediaScanner;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发送图文日志
 *
 */
public class SendActivity extends TemplateActivity implements OnClickListener, OnCheckedChangeListener, BDLocationListener
{
	
	/**
	 * 零时图片
	 */
	private File tempFile;
	
	/**
	 * 相册上传图片CODE
	 */
	public static final  int ALBUM_IMAGE_CODE=13;
	
	/**
	 * 拍照上传码
	 */
	public static final  int PHOTO_IMAGE_CODE=2;
	
	/**
	 * 发送类
	 */
	private 	SendManager 	   mSendM;
	/**
	 * <打开GPS>
	 */
	private static final int OPEN_GPS = 313; 
	
	/**
	 * Both managers are fetched in onCreate through getManager. They are used for the login check,
	 * for authorization and for sharing.
	 */
	private AccountManager mAm;
	private SocialManager  mSm;
	
	/**
	 * 数据库
	 */
	private DiaryDB mDiaryDB;
	/**
	 * 发图
	 */
	private SendImageGridAdapter mSendImageGridAdapter;
	/**
	 * 编辑文本
	 */
	private SpanEditText mContent;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The managers and the database are set up before the init calls, which use them.
		// initSendImage must run before initView, because initView adds edited images to the
		// adapter that initSendImage creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send);
		mSm = getManager(SocialManager.class);
		mAm = getManager(AccountManager.class);
		mSendM=getManager(SendManager.class);
		mDiaryDB=DiaryDB.getInstance(this);
		mSm.supportQQPlatform(this);
		// Stays false until onReceiveLocation gets a usable fix. checkData reads it to decide
		// whether to offer the GPS dialog.
		canSend = false;
		initSendImage();
		initView();
		initBtn();
	}
	
	/**
	 * Fixed page label handed to TemplateActivity through this override.
	 */
	@Override
	protected String getPageTag()
	{
		return "随手写日记界面";
	}
	
	/**
	 * 图文编辑
	 */
	private DiaryItem diaryItem;
	
	/**
	 * <载入视图>
	 */
	private void initView()
	{
		mContent = (SpanEditText) getViewById(R.id.content);
		// A null extra means a new diary entry. Otherwise the passed item is edited in place and
		// saved back.
		diaryItem=(DiaryItem)getIntent().getSerializableExtra("soe");
		if(diaryItem==null)
		{
			//添加随手写日记
			diaryItem=new DiaryItem();
			// New entries start locating at once, so the area and coordinates can arrive while the
			// user writes.
			isEditor=false;
			/* 准备定位异步任务 */
            activate();
            long time=System.currentTimeMillis();
            ((TextView)findViewById(R.id.date)).setText(DateUtil.getYMD(time)+" "+DateUtil.getHM(time));
            // The tag holds epoch milliseconds. saveData copies it into createTime when the item
            // has none.
            findViewById(R.id.date).setTag(System.currentTimeMillis());
		}else{
			// Edit mode starts no location request, so the loading bar is hidden straight away.
			isEditor=true;
			mContent.setText(diaryItem.content);
			findViewById(R.id.loading_bar).setVisibility(View.GONE);
			((TextView)findViewById(R.id.area)).setText(diaryItem.area);
			((TextView)findViewById(R.id.date)).setText(DateUtil.getYMD(diaryItem.createTime)+" "+DateUtil.getHM(diaryItem.createTime));
			findViewById(R.id.date).setTag(diaryItem.createTime);
			// imagePath is a JSON array of path strings, and "[]" means no images. On a
			// JSONException the error is logged, and any paths already added stay in the grid.
			if(!TextUtils.isEmpty(diaryItem.imagePath)&&!"[]".equals(diaryItem.imagePath))
			{
				try
				{
					JSONArray array=new JSONArray(diaryItem.imagePath);
					for (int j = 0; j < array.length(); j++)
					{
						mSendImageGridAdapter.addItem(array.getString(j));
					}
				} catch (JSONException e)
				{
					Logger.e(e);
				}
			}
		}
	}
	/**
	 * 编辑模式
	 */
	private boolean isEditor;
	
	/**
	 * <初始化数据>
	 */
	private void initSendImage()
	{
		// The SystemService is started each time this screen is created.
		startService(new Intent(SendActivity.this, SystemService.class));
		// The adapter's own click handling is reached through this listener, which passes each
		// click back to the adapter.
		mSendImageGridAdapter=new SendImageGridAdapter(this,true, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSendImageGridAdapter.onClick(v);
			}
		});
		FlowLayout grid = (FlowLayout) findViewById(R.id.image_grid);
		grid.setAdapter(mSendImageGridAdapter);
		// An optional single image path under "image_camra" is preloaded into the grid.
		String image=getIntent().getStringExtra("image_camra");
		if(!TextUtils.isEmpty(image))
		{
			mSendImageGridAdapter.addItem(image);
		}
		if (diaryItem!=null)//编辑模式
		{
			if(!TextUtils.isEmpty(diaryItem.imagePath))
			{
				try {
					JSONArray array=new JSONArray(diaryItem.imagePath);
					if(array.length()>0&&(array.get(0) instanceof String))
					{
						for (int i = 0; i < array.length(); i++)
						{
							mSendImageGridAdapter.addItem(array.getString(i));
						}
					}
				} catch (JSONException e) {
					Logger.e(e);
				}
			}
		}
	}
	
	/**
	 * <添加按钮>
	 */
	private void initBtn()
	{
		// The back item closes at once when there is no text and no image. Otherwise it asks for
		// confirmation first, just as onBackPressed does.
		mTitleBar.addItem(new BackItem(this, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(TextUtils.isEmpty(mContent.getText())&&mSendImageGridAdapter.getCount()<1)
				{
					finish();
				}else{
					showAlterDialogNoTitle(null, "是否退出编辑旅行日记？", new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							finish();
						}
					});
				}
			}
		}), TitleBar.SIDE_TYPE.LEFT);
		// The send button's clicks go to this activity's onClick.
		mTitleBar.addItem(new ImageButtonItem(this, R.drawable.btn_send, this), TitleBar.SIDE_TYPE.RIGHT);
		mTitleBar.setTitle("编辑旅行日记");
	}
	
	/**
	 * <停止定位>
	 */
	public void deactivate()
	{
		// The client is created only by activate, which runs for new entries only, so in edit mode
		// it is still null here.
		if (null != mLocationClient)
		{
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Uri uri = null;
		// 选择系统图库
		if (requestCode==ALBUM_IMAGE_CODE&&data==null) {
			// A cancelled gallery pick gives null data, and returning here keeps data.getData()
			// from being called on null.
			return;
		}
		String albumPath=null;
		switch (requestCode)
		{
		case PHOTO_IMAGE_CODE: // 拍照
			// tempFile was set by captureImg in onClick. A null result, such as a cancelled
			// capture, adds nothing.
			File file = AppHelper.captureImgOnActivityResult(this,
					resultCode, data, tempFile);
			if(file!=null){
				// The new photo is registered with the media scanner as a JPEG before its path is
				// added.
				MediaScanner.getInstace().scanFile(this, new MediaScanner.ScanFile(file.getPath(), "image/jpeg"));
				uri = Uri.fromFile(file);
			}else {
				return;
			}
			break;
		case ALBUM_IMAGE_CODE:
			Uri albumUri = data.getData();

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(albumUri, proj, null, null, null);
			// -1 when a provider gives no cursor or no such column
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			albumPath = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
			// Without a path (e.g. a document provider's image) a copy of the content is used.
			if (albumPath == null)
				albumPath = AppHelper.copyToTemp(this, albumUri);
			// content that can't be read gives no image
			if (albumPath == null)
				return;
			break;
		// This is the result of the location settings screen opened from checkData. If GPS is now
		// on, the offline flag is cleared and a fresh online request is made.
		case OPEN_GPS:
			if (AppHelper.isGpsEnable(this))
			{
				findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
				isofflined=false;
				mLocationClient.requestLocation();// 请求定位
			}
			return;
		default:
			return;
		}
		// Example: a camera photo at /x/a.jpg gives the uri path /x/a.jpg, while a gallery pick
		// gives the DATA column path or a temporary copy.
		String imgPath=uri==null?albumPath:uri.getPath();
		// The same path is never added twice. A repeat only shows a toast.
		if (mSendImageGridAdapter.isContain(imgPath))
		{
			showToastInfo(R.string.image_dep, false);
		}
		else
		{
			mSendImageGridAdapter.addItem(imgPath);
			mSendImageGridAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Location updates are stopped when the screen goes away, through the same null-guarded
		// method.
		deactivate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed()
	{
		if(TextUtils.isEmpty(mContent.getText())&&mSendImageGridAdapter.getCount()<1)
		{
			finish();
		}else{
			showAlterDialog(getString(R.string.warning), "是否退出编辑旅行日记", new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}
	/**
	 * 关闭日记详情界面的广播
	 */
	public static final String FINISH_DIARYDETAIL="finish_diarydetail";

	/**
	 * Central click handler for the photo, album, share and send buttons.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_photo:
			// The limit of 9 counts images already in the grid, so with 8 present one more may be
			// added.
			if(mSendImageGridAdapter.getCount()<9)
			{
				// The returned file is kept so that onActivityResult can read the captured photo
				// from it.
				tempFile = AppHelper.captureImg(SendActivity.this, PHOTO_IMAGE_CODE);
			}else{
				showToastInfo("最多只能发送9张图片");
			}
			break;
		case R.id.btn_alume:
			if(mSendImageGridAdapter.getCount()<9)
			{
				Intent getAlbum=new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("image/*");
				startActivityForResult(getAlbum, ALBUM_IMAGE_CODE);
			}else{
				showToastInfo("最多只能发送9张图片");
			}
			break;
		// The WeChat buttons share at once when there is text or an image, passing the first image
		// if there is one. They do not toggle a tag like the other platforms do.
		case R.id.wx:
			if (!isEmpty())
			{
				mSm.openShareMedia(this, true, SHARE_MEDIA.WEIXIN, null, mContent.getText().toString(), null, null, null,mSendImageGridAdapter.getItem(0)==null?null:new File(mSendImageGridAdapter.getItem(0)));
				((ImageView) findViewById(R.id.wx)).setImageResource(R.drawable.ic_auth_weixin);
			}
			break;
		case R.id.wx_f:
			if (!isEmpty())
			{
				mSm.openShareMedia(this, true, SHARE_MEDIA.WEIXIN_CIRCLE, null, mContent.getText().toString(), null, null, null,mSendImageGridAdapter.getItem(0)==null?null:new File(mSendImageGridAdapter.getItem(0)));
				((ImageView) findViewById(R.id.wx_f)).setImageResource(R.drawable.ic_auth_weixin_f);
			}
			break;
		case R.id.qz:
			// QZone, Sina and Tencent only toggle a selection here. The actual share happens in
			// saveData for each button whose tag is set.
			setShare((ImageView) findViewById(R.id.qz), SHARE_MEDIA.QZONE, R.drawable.ic_qz_nor, R.drawable.ic_auth_qzone);
			break;
		case R.id.btn_sina:
			setShare((ImageView) findViewById(R.id.btn_sina), SHARE_MEDIA.SINA, R.drawable.ic_sina_nor, R.drawable.ic_auth_sina);
			break;
		case R.id.btn_tx:
			setShare((ImageView) findViewById(R.id.btn_tx), SHARE_MEDIA.TENCENT, R.drawable.ic_tx_nor, R.drawable.ic_auth_q_weibo);
			break;
		// sending is set before createData, so checkData rejects any later taps while a send is
		// under way.
		case R.id.tb_image_btn:
			if(!checkData()){
				sending=true;
				createData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <修改分享按钮背景>
	 * 
	 * @param shareButton
	 * @param share_media
	 * @param resNor
	 * @param resAuth
	 */
	private void setShare(final ImageView shareButton, SHARE_MEDIA share_media, final int resNor, final int resAuth)
	{

		// A non-null tag means the platform is selected. Tapping again clears the tag and restores
		// the normal icon.
		if (shareButton.getTag() != null)
		{
			shareButton.setImageResource(resNor);
			shareButton.setTag(null);
		}
		else
		{
			// Selecting requires authorization first. The icon and the tag change only in
			// onSucceed, and an error shows a toast only when it carries a message.
			mSm.doAuth(SendActivity.this, share_media, new Callback<Boolean>()
			{
				@Override
				protected void onSucceed(Boolean object)
				{
					shareButton.setImageResource(resAuth);
					shareButton.setTag(true);
				}
				
				@Override
				protected void onError(Object object)
				{
					if (object != null)
					{
						showToastInfo(object.toString());
					}
				}
			});
		}
	}

	/**
	 * Set by onReceiveLocation once a fix is stored. When true, checkData skips the GPS prompt.
	 */
	private boolean canSend;
	/**
	 * 检查是否不能发送，返回true表示不发送
	 */
	private boolean checkData()
	{
		// Returns true when sending must not go ahead. This happens when a send is already
		// running, when the entry is empty, or when the GPS dialog has been shown.
		if(sending)return true;
		boolean flag = isEmpty();
		// 行程定位
		if (!flag ) {
			// Only new entries without a fix and with GPS off are prompted. Edited entries keep
			// their stored location.
			if (!canSend&&!isEditor && !AppHelper.isGpsEnable(this)) {
				// "确定" opens the location settings with the OPEN_GPS request code. "发送" goes ahead
				// and sends without coordinates.
				showAlterDialog("提示", "定位失败，是否打开GPS定位", "确定", "发送", new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						try {
							startActivityForResult(intent, OPEN_GPS);
						} catch (Exception e) {
							showToastInfo("找不到本机的GPS设置，请手动开启此功能");
						}
						dismissAlterDialog();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						sending=true;
						createData();
					}
				});
				// This flips false to true, so the caller does not send while the dialog is open.
				// Sending then depends on the button the user chooses.
				flag = !flag;
			}
		}
		return flag;
	}
	
	/**
	 * 
	 * 发送中
	 */
	private boolean sending;
	
	/**
	 * 文字和图片都为空时提示并返回true
	 */
	private boolean isEmpty()
	{
		// The entry counts as empty only when the text is empty or made only of spaces and there
		// are also no images. Text alone or one image alone is enough to send.
		boolean flag=false;
		// Only the space character is removed here, so text made only of tabs or newlines counts
		// as content.
		if (TextUtils.isEmpty(((TextView) findViewById(R.id.content)).getText()) || "".equals(((TextView) findViewById(R.id.content)).getText().toString().replaceAll(" ", "")))
		{
			if (mSendImageGridAdapter.getCount() < 1)
			{
				showToastInfo("内容不能为空");
				flag=true;
			}
		}
		return flag;
	}

	/**
	 * <保存数据>
	 */
	private void createData() {
		// The confirm dialog appears only on a non-wifi network with at least one image attached.
		// Text-only entries save directly.
		if(!AppHelper.isWifiNetwork(this)&&mSendImageGridAdapter.getCount()>0)
		{
			showAlterDialog("提示", "当前不是wifi网络，是否需要发送", "确定", "保存", new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					saveData();
					dismissAlterDialog();
				}
			},new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					saveData();
					dismissAlterDialog();
				}
			});
			// On a non-wifi network with images attached, both dialog buttons call saveData.
			// Returning here keeps it from running a second time.
			return;
		}
		saveData();
	}

	/**
	 * 保存数据
	 */
	private void saveData()
	{
		// New items take their time from the date view's tag. Edited items keep the createTime
		// they already have.
		if (diaryItem.createTime == null)
		{
			diaryItem.createTime = (Long) findViewById(R.id.date).getTag();
		}
		diaryItem.content = ((TextView) findViewById(R.id.content)).getText() == null ? null : ((TextView) findViewById(R.id.content)).getText().toString();
		int	size=mSendImageGridAdapter.getCount();
		// Edit mode rewrites the item's image list, saves it and returns the item. It does not
		// touch the diary entry's counts.
		if (isEditor)
		{
			JSONArray images=new JSONArray();
			if(size>0)
			{
				for (int i = 0; i < size; i++)
				{
					images.put(mSendImageGridAdapter.getItem(i));
				}
			}
			// "[]" when every image was removed, so the old ones do not come back.
			diaryItem.imagePath=images.toString();
			mDiaryDB.saveItem(diaryItem);
			Intent i=new Intent(this,DiaryDetailActivity.class);
			i.putExtra("soe", diaryItem);
			// The caller receives the edited item under "soe".
			setResult(RESULT_OK, i);
			finish();
		}
		else
		{
		// 打开的行程
		long accountId = -1;
		if (mAm.isLogined()) {
			accountId = mAm.getAccountId();
		}
		DiaryEntry entry = mDiaryDB.getOpenDiary(accountId,true);
		
		JSONArray images=new JSONArray();
		if(size>0)
		{
			for (int i = 0; i < size; i++)
			{
				images.put(mSendImageGridAdapter.getItem(i));
			}
			diaryItem.imagePath=images.toString();
			// The entry's cover becomes this item's first image when the entry has no cover or its
			// cover file no longer exists.
			if(TextUtils.isEmpty(entry.tempCover)||!new File(entry.tempCover).exists())
			{
				entry.tempCover=mSendImageGridAdapter.getItem(0);
			}
			// Example: an entry with a null imgCount and 3 new images gets 3, and an entry with 5
			// and 3 new images gets 8.
			entry.imgCount = entry.imgCount == null ? images.length() : entry.imgCount + images.length();
		}
		// The entry takes its area from this item only when the entry has none yet.
		if(TextUtils.isEmpty(entry.area)){
			if(!TextUtils.isEmpty(diaryItem.area)){
				entry.area = diaryItem.area;
			}
		}
		
		// Each save adds one item to the entry, starting from 1 when the count is null.
		entry.itemCount = entry.itemCount == null ? 1 : entry.itemCount + 1;
		mDiaryDB.save(entry);
		// The item is linked to its entry through the entry's id, which is read after the entry
		// has been saved.
		diaryItem.did = entry.id;
		
		// 修正旅行为存储中的行程数据
		if (entry.status != null && entry.status == 3) {
			diaryItem.status=1;
		}
		mDiaryDB.saveItem(diaryItem);
		
		sendBroadcast(new Intent("upload.diary.item"));
		
		//分享
		try {
			// The text suffix is added only for the shares below, after saveItem has already been
			// called for this item.
			if(diaryItem.content.equals("")){
					diaryItem.content = "来自蒲公英游记";
			} else {
				diaryItem.content = diaryItem.content + "___来自蒲公英游记";
			}
			String targeturl =  "http://www.2bulu.com/trip/download.htm";
			// Each platform whose button was tagged by setShare gets the suffixed text and the
			// download link. The first image is attached when the entry has any.
			if (findViewById(R.id.qz).getTag()!=null) {
				mSm.openShareMedia(this, true, SHARE_MEDIA.QZONE, null, diaryItem.content, "蒲公英游记", targeturl, null,images.length()>0?new File(images.getString(0)):null);
			}
			if (findViewById(R.id.btn_sina).getTag()!=null) {
				mSm.openShareMedia(this, true, SHARE_MEDIA.SINA, null, diaryItem.content, "蒲公英游记", targeturl, null,images.length()>0?new File(images.getString(0)):null);
			}
			if (findViewById(R.id.btn_tx).getTag()!=null) {
				mSm.openShareMedia(this, true, SHARE_MEDIA.TENCENT, null, diaryItem.content, "蒲公英游记", targeturl, null,images.length()>0?new File(images.getString(0)):null);
			}
		} catch (JSONException e) {
			Logger.e(e);
		}
		
		// The list and detail screens are told to refresh or close, and then the detail screen for
		// this entry opens with the entry under "diaryEntry".
		sendBroadcast(new Intent("refence.db.list"));
		Intent i = new Intent(FINISH_DIARYDETAIL);
		sendBroadcast(i);
		redirect(DiaryDetailActivity.class, "diaryEntry", entry);
		finish();
		}
	}

	/**
	 * 定位客户端
	 */
	public LocationClient mLocationClient = null;

	/**
	 * <开始定位>
	 */
	public void activate()
	{
		try
		{
			// The client is configured for one high-accuracy request with GPS, a 10-second
			// timeout, gcj02 coordinates and address data. Any exception is only logged.
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(this);
			
			LocationClientOption option = new LocationClientOption();
			
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);// 打开gps
			option.setTimeOut(1000 * 10);
			option.setCoorType("gcj02");// 返回的定位结果是国测局经纬度
			option.setScanSpan(-1);// 只定位一次
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		catch (Exception e)
		{
			Logger.e(e);
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// When a share option is switched on while none of Sina, Tencent or QZone is authorized,
		// the user is offered the account-linking screen.
		if (isChecked && !mSm.isAuthed(this, SHARE_MEDIA.SINA) && !mSm.isAuthed(this, SHARE_MEDIA.TENCENT) && !mSm.isAuthed(this, SHARE_MEDIA.QZONE))
		{
			showAlterDialog("关联账号", "你没有关联分享的账号，是否去关联？", new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissAlterDialog();
					redirect(ShareAcountActivity.class);
				}
			}, new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismissAlterDialog();
				}
			});
		}
	}

	/** 是否已改为离线定位 **/
	private boolean isofflined=false;
	
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		// Once the client has switched to offline mode, results without a fix are ignored until
		// OPEN_GPS resets the flag; the offline fix itself is taken.
		if(isofflined&&(location==null||location.getLatitude()==0))return; 
		// The loading bar is hidden for every result that gets past the offline guard, including a
		// null result.
		findViewById(R.id.loading_bar).setVisibility(View.GONE);
		if (null == location)
		{
			return;
		}
		// The area is updated only when a city name comes back, so a result without an address
		// keeps the earlier text.
		if(!TextUtils.isEmpty(location.getCity())){
			diaryItem.area = location.getCity();
			((TextView)findViewById(R.id.area)).setText(diaryItem.area);
		}
		// The gcj02 result is converted to GPS coordinates before it is stored. Example: a
		// latitude of 0 after conversion counts as no fix.
		LatLng latLng = LocationUtil.gcj2Gps(new LatLng(location.getLatitude(), location.getLongitude()));
		// The first result without a fix switches to one offline request. A result without a fix
		// in offline mode was already dropped by the guard above.
		if(latLng.latitude == 0 && !isofflined){
			isofflined=true;
			mLocationClient.requestOfflineLocation();
		}else{
			canSend = true;
			// 行程定位
				diaryItem.lat = latLng.latitude;
				diaryItem.lon = latLng.longitude;
				// After a usable fix, the listener is removed, so later results do not overwrite
				// the stored coordinates.
				mLocationClient.unRegisterLocationListener(this);
		}
	}
}
