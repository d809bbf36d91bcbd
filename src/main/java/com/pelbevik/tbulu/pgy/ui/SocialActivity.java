/*
 * Shows the follow list (type 2) or fan list (type 1) of user uid. It uses a pull-to-refresh list
 * that works in both directions and is fed by SocialAdapter. Titles, the empty-state image and the
 * add button depend on whether uid is the logged-in account. Tapping btn_start opens a search
 * panel, and Enter in its box runs a SearchUserAdapter search that takes over the same list view.
 * Cancel hides the panel, clears the box and hands the list back to SocialAdapter.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.entry.item.SocialItem;
import com.pelbevik.tbulu.pgy.ui.adapter.SearchUserAdapter;
import com.pelbevik.tbulu.pgy.ui.adapter.SocialAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshBase;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.ImageButtonItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialActivity extends TemplateActivity implements View.OnClickListener {
	private SocialAdapter mAdapter;
	private EditText mSearchEditor;
	private SearchUserAdapter mSearchUserAdapter;
	private AccountManager mAm;
	private int type ;
	private ImageView nobody_img;
	private long uid ;
	private TextView tv_social_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		mAm = getManager(AccountManager.class);
		tv_social_title = getViewById(R.id.tv_social_title);
		// Missing extra gives -1, which matches neither list type, so no title or empty-state
		// image is set.
		type = getIntent().getIntExtra("type", -1);
		//未登录时默认为-1
		uid = getIntent().getLongExtra("uid", mAm.isLogined()?mAm.getAccountId():-1);
		// True when uid equals the logged-in account id; this includes a logged-in user opening
		// the screen without a uid extra.
		boolean isMine = mAm.getAccountId()==uid?true:false;
		// Defaults to 1 when the extra is absent.
		Integer sexInteger = getIntent().getIntExtra("sexInteger", 1);
		
		// initBar runs first because it uses tv_social_title, which is assigned just above.
		initBar(type,sexInteger,isMine);
		initView(type,uid,isMine);
	}

	@Override
	protected String getPageTag() {
		return "关注、粉丝界面";
	}

	/**
	 * Inflates the tips view hidden and adds it full-size to view_root; the view is returned so
	 * the adapter can show it later.
	 */
	private View initTips() {
		View view_tips = this.getLayoutInflater().inflate(R.layout.view_tips, null);
		view_tips.setVisibility(View.GONE);
		view_root.addView(view_tips, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return view_tips;
	}
	
	private void initView(int type,long uid,boolean isMine) {
		nobody_img = getViewById(R.id.nobody_img);
		mAdapter = new SocialAdapter(this);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		// BOTH turns on pulling from the top and from the bottom.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter.setListView(listView);
		mAdapter.setLoadSet(false);
		mAdapter.loadData(type,uid);
		mSearchUserAdapter = new SearchUserAdapter(this);
		mSearchUserAdapter.setLoadSet(false);
		
		// An image is set only when the adapter count is 0 at this point. Own follows also get the
		// tips overlay; own fans, another user's follows and another user's fans each get their
		// own image.
		if (type==2&&mAdapter.getCount()==0&&isMine) {
			nobody_img.setImageResource(R.drawable.ic_none_attention_tip);
			mAdapter.setNobodyImg(nobody_img,initTips());
		}else if (type==1&&mAdapter.getCount()==0&&isMine){
			nobody_img.setImageResource(R.drawable.ic_none_fans_tip);
			mAdapter.setNobodyImg(nobody_img);
		}else if (type==2&&mAdapter.getCount()==0&&!isMine){
			nobody_img.setImageResource(R.drawable.attention_othertips);
			mAdapter.setNobodyImg(nobody_img);
		}else if (type==1&&mAdapter.getCount()==0&&!isMine){
			nobody_img.setImageResource(R.drawable.fans_othertips);
			mAdapter.setNobodyImg(nobody_img);
		}
		
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		mSearchEditor = (EditText) findViewById(R.id.search_text);
		mSearchEditor.setOnKeyListener(mEditorKey);
	}
	
	/**初始化头部*/
	private void initBar(int type,Integer sexInteger,boolean isMine){
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		// Only on one's own follow list: the right-side button opens SocialAddActivity with type 3
		// and the own account id.
		if (type==2&&isMine) {//自己的关注
			mTitleBar.addItem(new ImageButtonItem(this, R.drawable.btn_add_trip, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    redirect(SocialAddActivity.class,"type",3,"uid",mAm.getAccountId());
				}
			}), TitleBar.SIDE_TYPE.RIGHT);
		}
		// Another user's list has no search entry.
		if (!isMine) {
			findViewById(R.id.search_btn).setVisibility(View.GONE);
		}
		
		String sex = "";
		
        // Values 0, 1 and 2 all give "TA的"; any other value leaves the prefix empty, so the title
        // is just "关注" or "粉丝".
        switch (sexInteger.intValue()) {
		case 0:
			sex = "TA的";
			break;
        case 1:
        	sex = "TA的";
			break;
        case 2:
        	sex = "TA的";
			break;
		default:
			break;
		}
		// Example: type 1, not own, sex 1 gives "TA的粉丝"; type 2, own, gives "我的关注".
		if (type==2) {
			mTitleBar.setTitle(isMine?"我的关注":sex+"关注");
		}else if (type==1) {
			mTitleBar.setTitle(isMine?"我的粉丝":sex+"粉丝");
		}
		// Any type other than 2, including -1, gets the fan search label.
		tv_social_title.setText(type==2?"搜索关注":"搜索粉丝");
	}
	private View.OnKeyListener mEditorKey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter's key-up runs the search and returns true; Enter's key-down and all other
			// keys return false and are not consumed.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				if (TextUtils.isEmpty(mSearchEditor.getText())) {
					showToastInfo("关键字不能为空");
				} else {
					showLoading("搜索中");
					// The search adapter takes the same list view that SocialAdapter was bound to;
					// cancel binds it back.
					mSearchUserAdapter.setListView((PullToRefreshListView) findViewById(R.id.list));
					mSearchUserAdapter.loadData(mSearchEditor.getText().toString(),type,uid);
					// Sets a shared static flag on AppHelper after each non-empty search.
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
		case R.id.btn_start:
			// The start button and the search panel swap visibility; cancel swaps them back.
			findViewById(R.id.btn_start).setVisibility(View.GONE);
			findViewById(R.id.search_panel).setVisibility(View.VISIBLE);
			break;
		case R.id.cancel:
			findViewById(R.id.btn_start).setVisibility(View.VISIBLE);
			findViewById(R.id.search_panel).setVisibility(View.GONE);
			((EditText) findViewById(R.id.search_text)).setText("");
			// After the text is cleared, rebinding restores the follow or fan list in place of the
			// search results.
			mAdapter.setListView((PullToRefreshListView)findViewById(R.id.list));
			break;
		}
	}

	public class SocialListEntry implements Serializable {
		@Expose public ArrayList<SocialItem> fitems;
	}

}
