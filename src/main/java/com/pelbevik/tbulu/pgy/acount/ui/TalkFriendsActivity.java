/*
 * Lets the user recommend the app to friends. Each share row passes its platform to
 * SocialManager.openShareMedia, along with the user's display name and the official recommendation
 * text. The SMS row opens the SMS app instead, with that text prefilled. onActivityResult passes
 * results to the SSO handler registered for the request code, so platform sign-ins started while
 * sharing can complete.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.SocialManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 告诉朋友
 */
public class TalkFriendsActivity extends TemplateActivity implements View.OnClickListener {

	private SocialManager mSm;
	private AccountManager mAm;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_friends);
		mSm = getManager(SocialManager.class);
		mAm = getManager(AccountManager.class);
		mTitleBar.setTitle("告诉朋友");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mSm.supportQQPlatform(this);
	}
	
	@Override
	protected String getPageTag() {
		return "把蒲公英游记推荐给好友界面";
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.friends:
			// Every share case uses the same arguments except the platform: the true flag, the
			// display name, the recommendation text and nulls for the rest. All of them need a
			// current account entry.
			mSm.openShareMedia(this, true, SHARE_MEDIA.WEIXIN_CIRCLE, mAm.getAccountEntry().getShowName(), getString(R.string.talk2_friend_official), null, null, null, null);
			break;
		case R.id.weixin:
			mSm.openShareMedia(this, true, SHARE_MEDIA.WEIXIN, mAm.getAccountEntry().getShowName(), getString(R.string.talk2_friend_official), null, null, null, null);
			break;
		case R.id.rl_qq:
			mSm.openShareMedia(this, true, SHARE_MEDIA.QQ, mAm.getAccountEntry().getShowName(), getString(R.string.talk2_friend_official), null, null, null, null);
			break;
		case R.id.qzone:
			mSm.openShareMedia(this, true, SHARE_MEDIA.QZONE, mAm.getAccountEntry().getShowName(), getString(R.string.talk2_friend_official), null, null, null, null);
			break;
		case R.id.mobile:
			// "smsto:" has no number, so the user picks the recipient; the text goes in the
			// sms_body extra.
			Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
	        intent.putExtra("sms_body", getString(R.string.talk2_friend_official)); 
	        startActivity(intent);
			break;
		case R.id.sina:
			mSm.openShareMedia(this, true, SHARE_MEDIA.SINA, mAm.getAccountEntry().getShowName(), getString(R.string.talk2_friend_official), null, null, null, null);
			break;
		case R.id.tx:
			mSm.openShareMedia(this, true, SHARE_MEDIA.TENCENT, mAm.getAccountEntry().getShowName(), getString(R.string.talk2_friend_official), null, null, null, null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes that belong to no SSO handler return null and are skipped.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
