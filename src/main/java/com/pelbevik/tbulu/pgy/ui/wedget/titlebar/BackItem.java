/*
 * Title-bar back button: the base constructor inflates the search-button layout with the back
 * drawable, and the constructor then wires the click, which finishes the hosting Activity when no
 * listener is given.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;

/**返回键
 * 
 *
 */
public class BackItem extends TitleBarItem{

	public BackItem(Context context) {
		// Passing null selects the default finish-the-Activity click behaviour.
		this(context, null);
	}
	public BackItem(Context context,View.OnClickListener onClickListener) {
		super(context);
		if(onClickListener==null){
			mItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 默认关闭当前Activity
					Activity a = (Activity) v.getContext();
					a.finish();

				}
			});
		}else{
			mItemView.setOnClickListener(onClickListener);
		}
	}
	@Override
	protected View onCreatView(Context context) {
		View btn =View.inflate(context,R.layout.item_search_btn, null);
		ImageView btnImageView =(ImageView)btn.findViewById(R.id.serch_image);
		btnImageView.setImageResource(R.drawable.btn_back);
 		return btn;
	}

}
