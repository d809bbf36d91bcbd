/*
 * Shows recommended users' avatars and opens a user's profile on tap. loadData requests the first
 * page of ten from SOCIAL_LIST with type 3. A reply with users replaces the list and is saved in
 * CacheManager under a fixed key. A failure shows the error and then falls back to that saved
 * reply.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.item.SocialItem;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.SocialActivity;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

public class RecommendUserAdapter extends ArrayListAdapter<SocialItem> implements AdapterView.OnItemClickListener
{
	
	/**
	 * Field initializers run after the superclass constructor, so getManager can be called here.
	 */
	private CacheManager mCm = getManager(CacheManager.class);
	private ProtocolManager mPm = getManager(ProtocolManager.class);
	
	public RecommendUserAdapter(Context context)
	{
		super(context);
	}
	
	public void loadData()
	{
		HttpAction action = new HttpAction(MethodType.SOCIAL_LIST, mContext);
		action.putJson("type", 3);
		action.setPageInfo(1, 10);
		action.setActionListener(new ActionListener<SocialActivity.SocialListEntry>(){
			
			@Override
			public void onSuccess(SocialActivity.SocialListEntry result, int pageNo)
			{
				// A reply without fitems leaves both the shown list and the saved copy untouched.
				if (result.fitems != null)
				{
					setList(result.fitems);
					mCm.saveObject("RecommendUserAdapter", result);
				}
			}
			
			@Override
			public void onFailure(int resultCode, String error)
			{
				AppHelper.showToastInfo(mContext, error);
				mCm.readObject("RecommendUserAdapter", new Callback<Object>(){
					
					@Override
					protected void onSucceed(Object object)
					{
						// The saved object is the whole SocialListEntry stored by the last
						// successful load.
						setList(((SocialActivity.SocialListEntry) object).fitems);
					}
					
					@Override
					protected void onError(Object object)
					{
						
					}
				});
			}
		});
		mPm.submit(action);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SocialItem item = getItem(position);
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_user, null);
		}
		ImageUtil.loadIcon(((UserImageView) convertView.findViewById(R.id.icon)), item.user.picId, item.user.gender);
		// The row view carries its item so onItemClick can read it from the tapped view rather
		// than look it up by position.
		convertView.setTag(item);
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		SocialItem item = (SocialItem) view.getTag();
		((BaseActivity) mContext)
				.redirect(UserInfoActivity.class, "uid", item.user.userId, "userName",
						item.user.nickName);
	}
}
