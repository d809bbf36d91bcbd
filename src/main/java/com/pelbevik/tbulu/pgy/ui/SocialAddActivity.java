/*
 * Add-follows screen: it loads a SocialAdapter list for the type and uid taken from the intent.
 * When opened from SocialActivity these are 3 and the own account id. Enter in the search box runs
 * a SearchUserAdapter search on the same list and hides the recommendation label and the
 * phone-contacts row. That row opens TelPhoneListActivity with type 4, and "完成" simply finishes.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.ui.adapter.SearchUserAdapter;
import com.pelbevik.tbulu.pgy.ui.adapter.SocialAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshBase;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.TextButtonItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

public class SocialAddActivity extends TemplateActivity implements View.OnClickListener {
	private SocialAdapter mAdapter;
	private EditText mSearchEditor;
	private SearchUserAdapter mSearchUserAdapter;
	private AccountManager mAm;
	private int type ;
	private long uid ;
	private TextView tv_tuijian;
	private RelativeLayout rl_phone_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_add);
		mAm = getManager(AccountManager.class);
		
		// Missing extra gives -1.
		type = getIntent().getIntExtra("type", -1);
		//未登录时默认为-1
		uid = getIntent().getLongExtra("uid", mAm.isLogined()?mAm.getAccountId():-1);

		// rl_phone_contact is assigned after initView, but mEditorKey only reads it when Enter is
		// pressed, which is after onCreate has returned.
		initView(type,uid);
		
		rl_phone_contact = getViewById(R.id.rl_phone_contact);
		rl_phone_contact.setOnClickListener(this);
	}

	@Override
	protected String getPageTag() {
		return "关注、粉丝添加界面";
	}

	private void initView(int type,long uid) {
		// The loading indicator is shown before the list load starts.
		showLoading("加载中");
		//初始化头部
		mTitleBar.setTitle("添加关注");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		// Finishing sets no result, so the caller gets no data back from this screen.
		mTitleBar.addItem(new TextButtonItem(this, "完成", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}), TitleBar.SIDE_TYPE.RIGHT);
		
		mAdapter = new SocialAdapter(this);
		mAdapter.setLoadSet(false);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter.setListView(listView);
		// SocialAdapter loads with the type passed in, so the list contents follow the caller's
		// type.
		mAdapter.loadData(type,uid);
		mSearchUserAdapter = new SearchUserAdapter(this);
		mSearchUserAdapter.setLoadSet(false);
		
		mSearchEditor = (EditText) findViewById(R.id.search_text);
		mSearchEditor.setOnKeyListener(mEditorKey);
		tv_tuijian = (TextView) findViewById(R.id.tv_tuijian);
	}


	private View.OnKeyListener mEditorKey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// As in the follow screen, only Enter's key-up searches and is consumed.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				if (TextUtils.isEmpty(mSearchEditor.getText())) {
					showToastInfo("关键字不能为空");
				} else {
					showLoading("搜索中");
					mSearchUserAdapter.setListView((PullToRefreshListView) findViewById(R.id.list));
					mSearchUserAdapter.loadData(mSearchEditor.getText().toString(),type,uid);
					// Once search results fill the list, the label and contacts row are hidden;
					// nothing in this screen shows them again.
					tv_tuijian.setVisibility(View.GONE);
					rl_phone_contact.setVisibility(View.GONE);
					AppHelper.socialTips = true;
				}
				return true;
			}
			return false;
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone_contact:
			// Type 4 is passed to the contacts screen.
			redirect(TelPhoneListActivity.class,"type", 4);
			break;

		default:
			break;
		}
	}

}
