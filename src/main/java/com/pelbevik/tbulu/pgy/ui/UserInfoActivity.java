/*
 * Hosts one MineFragment under a title bar and forwards every activity result to it. The title is
 * the passed "userName", or a fixed title when that extra is empty.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

public class UserInfoActivity extends TemplateActivity {
	private Fragment fragment;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(-1);
		
		String userName = getIntent().getStringExtra("userName");
		if(TextUtils.isEmpty(userName)) {
			mTitleBar.setTitle("个人空间");
		} else {
			mTitleBar.setTitle(userName);
		}
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		// Sets userInfo=true on this activity's own intent, so any later reader of this intent
		// sees the flag.
		getIntent().putExtra("userInfo", true);
		// After a recreation the restored fragment is kept rather than a second one added.
		fragment = getSupportFragmentManager().findFragmentById(R.id.containerLay);
		if (fragment != null)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		fragment = Fragment.instantiate(this, MineFragment.class.getName());
		ft.add(R.id.containerLay, fragment);
		ft.commit();
	}
	
	@Override
    protected String getPageTag() {
		return "用户空间信息界面";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes straight to the fragment, which always exists because onCreate adds
		// or keeps it.
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
