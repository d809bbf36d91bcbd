/*
 * Manages a title bar with left, centre and right LinearLayouts, found by id in onFinishInflate,
 * so every other method needs inflation to have finished. Adding an item to a side uses the item's
 * own layout params and makes that side visible. setTitle keeps one TextView as the first centre
 * child and reuses it on later calls.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.TitleBarItem;

public class TitleBar extends RelativeLayout {
	
	private LinearLayout centerLay;
	
	private LinearLayout leftButtonLay;

	private LinearLayout rightButtonLay;
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Removes the side's children but leaves the side's visibility unchanged.
	 */
	public void removeBySide(SIDE_TYPE position){
		switch (position) {
		case LEFT:
			leftButtonLay.removeAllViews();
			break;
			
		case CENTER:
			centerLay.removeAllViews();
			break;

		case RIGHT:
			rightButtonLay.removeAllViews();
			break;
		}
	}
	
	public void addItem(TitleBarItem item, SIDE_TYPE position){
		// An item whose view is null is ignored.
		if(item.getItemView() != null){
			switch (position) {
			case LEFT:
				leftButtonLay.addView(item.getItemView(), item.getLayoutParams());
				leftButtonLay.setVisibility(View.VISIBLE);
				break;
			case CENTER:
				centerLay.addView(item.getItemView(), item.getLayoutParams());
				if(item.centerAll()){
					RelativeLayout.LayoutParams lp= (LayoutParams) centerLay.getLayoutParams();
					// An anchor of 0 removes the LEFT_OF and RIGHT_OF rules, so the centre is no
					// longer bounded by the side containers.
					lp.addRule(LEFT_OF, 0);
					lp.addRule(RIGHT_OF, 0);
				}
				centerLay.setVisibility(View.VISIBLE);
				break;
			case RIGHT:
				rightButtonLay.addView(item.getItemView(), item.getLayoutParams());
				rightButtonLay.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	public void setTitle(int titleRid){
		setTitle(getContext().getString(titleRid));
	}
	
	public void setTitle(String title){
		TextView txtTitle;
		// The TextView is created only when the centre is empty. Otherwise child 0 is cast to
		// TextView, so a centre item added before the first setTitle takes that slot.
		if(centerLay.getChildCount() == 0){
			txtTitle = new TextView(getContext());
			txtTitle.setGravity(Gravity.CENTER);
			txtTitle.setTextAppearance(getContext(), R.style.Text_View_TitleBar);
			txtTitle.setSingleLine(true);
			txtTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.titlebar_text_padding), 0,
					getResources().getDimensionPixelSize(R.dimen.titlebar_text_padding),
					getResources().getDimensionPixelOffset(R.dimen.title_bottom_padding));
			// setText applies this filter, so a 16-character title keeps only its first 12
			// characters.
			InputFilter[] filters = {new InputFilter.LengthFilter(12)};
			txtTitle.setFilters(filters);
			centerLay.addView(txtTitle);
			
			RelativeLayout.LayoutParams lp= (LayoutParams) centerLay.getLayoutParams();
			lp.addRule(LEFT_OF, 0);
			lp.addRule(RIGHT_OF, 0);
		}else{
			txtTitle = (TextView) centerLay.getChildAt(0);
		}
		txtTitle.setText(title);
	}
	
	public enum SIDE_TYPE{
		LEFT,
		CENTER,
		RIGHT
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		leftButtonLay = (LinearLayout) findViewById(R.id.leftButtonLay);
		
		rightButtonLay = (LinearLayout) findViewById(R.id.rightButtonLay);
		
		centerLay = (LinearLayout) findViewById(R.id.centerLay);
		
	}
	
	public interface OnTitleBarClickListener{
		void onLeftButtonClick();
		
		void onRightButtonClick();
	}
}
