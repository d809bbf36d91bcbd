/*
 * Binds each AreaItem into an item_auto_text row, with its name and pname in two text views, so it
 * can serve as the drop-down list of an auto-complete field.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.item.AreaItem;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;

public class AutoCompleteTextAdapter extends ArrayListAdapter<AreaItem>{

	public AutoCompleteTextAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaItem item = getItem(position);
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_auto_text, null);
		}
		((TextView)convertView.findViewById(R.id.area)).setText(item.name);
		((TextView)convertView.findViewById(R.id.p_area)).setText(item.pname);
		// Tagging the row with its item lets a selection handler read the chosen AreaItem back
		// from the view.
		convertView.setTag(item);
		return convertView;
	}
}
