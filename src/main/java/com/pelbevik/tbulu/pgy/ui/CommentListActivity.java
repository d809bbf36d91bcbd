/*
 * Shows the comment list for one piece of content named by the starting intent, sends new comments
 * or replies to it, and toggles a like on that content. onCreate reads the intent extras and
 * builds the input box before the list adapter, because the adapter is handed that box. It then
 * prepares one reusable send request whose JSON keys are rewritten on every send. The adapter
 * holds the current reply target (user name, reply id, author), which the send button, back
 * handling and initText read or reset. Like changes are tracked in hasPraised and backGood, and
 * callbackPraised returns them with the adapter's comment total as the activity result.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.entry.BriefUserInfo;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.logic.entry.item.CommentItem;
import com.pelbevik.tbulu.pgy.logic.event.EventListener;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.event.item.Event;
import com.pelbevik.tbulu.pgy.logic.type.EvaluateType;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.adapter.CommentListAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.SpanEditText;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.CustomProgressDialog;

public class CommentListActivity extends TemplateActivity implements View.OnClickListener {

	private HttpAction mAction;
	private SpanEditText mContent;
	private AccountManager mAm;
	private ProtocolManager mPm;
	private CommentListAdapter mAdapter;
	private EventManager mEm;

	private String responseUserName;
	private CustomProgressDialog progressDialog_custom;
	private InputMethodManager mInputMethodManager;
	/**评论对象的id 此id 用来获取评论列表*/
	private Long dataId;
	/**
	 * 1 means liked and 2 (the intent default) means not liked; initView and onClick treat every
	 * value other than 1 as not liked.
	 */
	private Byte hasPraised;// 是否点过赞
	private long author;// 数据作者id
	/** 数据类型 此类型 用来获取评论列表 (10:回复评论 )*/
	private int dataType;
	//评论者
	private long otherauthor;
	/**
	 * Flipped on each successful like request, so two successful toggles cancel out and nothing
	 * about the like is reported back.
	 */
	private boolean backGood= false;//点赞状态是否改变
	/**是否处于正在发送点赞请求过程中，防止一直点赞*/
	private boolean sending=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		mAm = getManager(AccountManager.class);
		mPm = getManager(ProtocolManager.class);
		final Intent intent = getIntent();
		//评论的内容id
		 dataId = intent.getLongExtra("dataId", 0);
		 //评论的内容类型
		 dataType = intent.getIntExtra("dataType", -1);
		//评论内容的作者Id
		 author = intent.getLongExtra("author", 0);
		//是否已经点过赞
		 hasPraised = intent.getByteExtra("hasPraised", (byte) 2);
		//回复用户的用户名  
		 responseUserName = intent.getStringExtra("responseUserName");
		//评论者的用户ID
		 otherauthor=intent.getLongExtra("otherauthor",0);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Must run before initList, which passes mContent to the adapter; reversing the order
		// would give the adapter a null input box.
		initView();
		initList(dataId,dataType);
		// Runs after the extras are read because it copies dataId and dataType into the request.
		initSendAction();
		mTitleBar.addItem(new BackItem(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result has to be set before finish so the caller receives it.
				callbackPraised();
				finish();
			}
		}), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.setTitle(R.string.comment_title);
		mEm = getManager(EventManager.class);
		 //注册界面监听事件
		mEm.addUIEvent(this,"sended.event", new EventListener() {
			@Override
			public void onNotifyChange(Event event) {
				mAdapter.moveToFirst();
			}
		});
	}

	@Override
	protected String getPageTag(){
		return "评论界面";
	}
	  /* 向上一界面返回点赞状态和评论数量
	   */
	private void callbackPraised(){
		Intent intent = new Intent();
		// Without a like change the intent carries only the total.
		if(backGood){//点赞状态改变才会向界面返回状态
			if(hasPraised==1){//当前点赞状态是点过
				intent.putExtra("hasPraised", 1);
			}else if(hasPraised==2){//当前点赞状态是未点
				intent.putExtra("hasPraised", 2);
			}
		}
		//返回评论数量
		intent.putExtra("total", mAdapter.getTotal());
		setResult(RESULT_OK, intent);
	}
	
	/* 构造发送消息的Http实体类
	 */
	public void initSendAction() {
		// The same request object serves every send; these two keys are only starting values, and
		// onClick rewrites dataType, dataId, author and content before each submit.
		mAction = new HttpAction(MethodType.COMMENT_COMMIT, this);
		mAction.putJson("dataId", dataId);
		mAction.putJson("dataType", dataType);
		mAction.setActionListener(new ActionListener<Void>() {
			@Override
			public void onSuccess(Void result,int pageNO) {
				dismissLoading();
				// Clears the input and reply target through initText, then scrolls to the first
				// item.
				initText();
				mAdapter.moveToFirst();
				
				showToastInfo(R.string.send_already, false);
			}

			@Override
			public void onFailure(int resultCode, String message) {
				dismissLoading();
				showToastInfo(message);
			}
		});

	}
	  /*重写此方法主要是为了初始化输入框和要回复的人
	   */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The reply name stays for onBackPressed, which cancels the reply on the first back press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Restores the content author on the adapter and the default hint and hides the
			// keyboard; the key event still goes on to super.
			mAdapter.setAuthor(author);
			mContent.setHint(R.string.comment_hint);
			mInputMethodManager.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override 
	public void onBackPressed() {
		callbackPraised();
		// With a reply target set, the first back press only clears it and stays; the next press,
		// with no target, leaves. callbackPraised runs before either case.
		if (null != mAdapter.getUserName()) {// 如果有要回复的人则清空，没有回复的人才能返回
		initText();
		}else{
		super.onBackPressed();
		}
	}

	private void initText() {
		mContent.setText("");
		mContent.setHint(getString(R.string.comment_hint));
		mAdapter.setUserName(null);
		mAdapter.setDataType(dataType);
		// Undoes any reply target by putting back the original dataType and setting the adapter's
		// author to the signed-in account id.
		mAdapter.setAuthor(mAm.getAccountId());
		mInputMethodManager.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
	}

	public void initView() {
		// Only 1 switches the button to the liked icon; otherwise the layout's own icon stays.
		if (hasPraised == 1) {
			ImageButton imageButton = (ImageButton) findViewById(R.id.good_btn);
			imageButton.setImageResource(R.drawable.ic_good_done);
		}
		mContent = (SpanEditText) findViewById(R.id.content);
		mContent.setText("");
		// The hint shows "@name" only for a non-empty name; the same name is prefixed to the
		// content when sending.
		if (null != responseUserName && !responseUserName.equals("")) {
			mContent.setHint("@" + responseUserName);
		}
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/* 
	 * 初始化评论列表
	 * @param dataId 评论的对象id
	 * @param dataType 评论的对象类型
	 */
	private void initList(Long dataId,int dataType) {
		PullToRefreshListView listView = (PullToRefreshListView) getViewById(R.id.comment_list);
		mAdapter = new CommentListAdapter(this);
		// Reply controls appear only when the viewer is the content's author.
		mAdapter.setShowReply(author == mAm.getAccountId());
		mAdapter.setDataId(dataId);
		mAdapter.setDataType(dataType);
		mAdapter.setListView(listView);
		mAdapter.setContent(mContent);
		mAdapter.setProgressListener(new CommentListAdapter.ProgressListener() {

			@Override
			public void ProgressShow() {
				startProgressDialog();
			}

			@Override
			public void ProgressDismiss() {
				stopProgressDialog();
			}

		});
	}

	/** 开启 请稍等 加载框 */
	public void startProgressDialog() {
		// Created on demand; stopProgressDialog nulls it, so each start after a stop builds a new
		// dialog.
		if (progressDialog_custom == null) {
			progressDialog_custom = CustomProgressDialog.createDialog(this);
			progressDialog_custom.setMessage("请稍等");
		}
		progressDialog_custom.show();
	}

	/** 关闭 请稍等 加载框 */
	public void stopProgressDialog() {
		if (progressDialog_custom != null) {
			progressDialog_custom.dismiss();
			progressDialog_custom = null;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEm.clearEventOnDestory(this);
		mAdapter.clear();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.good_btn://点赞
			// A liked state sends count 2 (cancel); any other state sends count 1 (like).
			if(hasPraised==1){//已经赞
				setEvaluate(2);
			}else{
				setEvaluate(1);
			}
			break;
		case R.id.btn_send://发送按钮
			if (!mAm.isLogined()) {// 没有登录则转登陆界面
				redirect(LoginActivity.class);
			} else {
				Editable e = mContent.getText();// 获取要回复的内容
				// Rejects null, empty and space-only text: "   " with spaces removed is "", which
				// shows the empty toast. Only space characters are stripped, so tabs or line
				// breaks pass.
				if (null != e && !TextUtils.isEmpty(e.toString()) && !TextUtils.isEmpty(e.toString().replaceAll(" ", ""))) {
					String prefix = "";
					if (null != mAdapter.getUserName()) {// 回复别人
						// A reply target from the adapter wins and sends dataType 10 with the
						// adapter's reply id and author. Every branch writes all three keys
						// because mAction is reused, so a previous reply's type 10 cannot carry
						// over; the third condition holds whenever the first two fail.
						mAction.putJson("dataType", 10);
						mAction.putJson("dataId", mAdapter.getReplyId());
						mAction.putJson("author", mAdapter.getAuthor());
					}
					// 回复指定的用户
					else if (null != responseUserName && !responseUserName.equals("")) {
						mAction.putJson("dataType", dataType);
						mAction.putJson("dataId",  dataId);
						mAction.putJson("author",author);
						// For example, responseUserName "Tom" and text "hi" give content
						// "@Tom:hi"; the other two branches add no prefix.
						prefix += "@" + responseUserName + ":";
					} else if (null == mAdapter.getUserName() && (null == responseUserName || responseUserName.equals(""))) {
						mAction.putJson("dataType", dataType);
						mAction.putJson("dataId", dataId);
						mAction.putJson("author", author);
					}
					mAction.putJson("content", prefix + e);
					ProtocolManager pm = getManager(ProtocolManager.class);
					pm.submit(mAction);
					// Input is cleared as soon as the request is submitted, before the server
					// answers; onSuccess clears it again through initText.
					mContent.setText("");
					mAdapter.setUserName(null);
					mContent.setHint(R.string.comment_hint);
				} else {
					//e==null||emtry
					showToastInfo(R.string.is_emtry, false);
				}

			}
			break;
		}
	}

	private void addItem(Editable e) {
		CommentItem item = new CommentItem();
		item.date = System.currentTimeMillis();
		item.content = e.toString();
		item.user = new BriefUserInfo();
		item.user.picId = mAm.getAccountEntry().userRole.avatar;
		item.user.nickName = mAm.getAccountEntry().getShowName();
		mAdapter.addItem(item);
	}

	private void setEvaluate(final int type) {
		// Taps are ignored while a request is pending; when not logged in it goes to login and
		// sending stays false.
		if(!sending){
			if (!mAm.isLogined()) {// 没有登录则转登陆界面
				redirect(LoginActivity.class);
			}else{
				sending=true;//防止连续点赞
				HttpAction mEvaluateAction = new HttpAction(MethodType.USER_PRAISED, this);
				mEvaluateAction.putJson("uid", author);
				mEvaluateAction.putJson("dataId", dataId);
				mEvaluateAction.putJson("dataType", dataType);
				mEvaluateAction.putJson("type", EvaluateType.GOOD);
				// Carries the requested type: 1 to like, 2 to cancel.
				mEvaluateAction.putJson("count", type);
				mEvaluateAction.setActionListener(new ActionListener<Void>() {
					@Override
					public void onSuccess(Void result, int pageNO) {
						dismissLoading();
						sending=false;//请求已返回，可以继续点赞
						// hasPraised and the icon follow the requested type, not a value from the
						// server.
						if (type==1){
							hasPraised=(byte) 1;
							((ImageButton)findViewById(R.id.good_btn)).setImageResource(R.drawable.ic_good_done);
						}else{
							hasPraised=(byte) 2;
							((ImageButton)findViewById(R.id.good_btn)).setImageResource(R.drawable.ic_good_nor);
							
						}
						backGood=!backGood; //点赞状态变化才会向界面返回点赞状态
						
					}
					@Override
					public void onFailure(int resultCode, String message) {
						dismissLoading();
						sending=false;
						// A result code of -200 shows the already-liked message; any other code
						// shows the generic failure message.
						if (resultCode == -200){
						  //evaluateAlready来表示已经赞过
							showToastInfo(R.string.evaluate_already, false);
						}else{
							   //evaluateFailed来表示 点赞失败，请刷新再试
							showToastInfo(R.string.evaluate_failed, false);
					}
				}
			});
				mPm.submit(mEvaluateAction);
		}
			}

}
	
}
