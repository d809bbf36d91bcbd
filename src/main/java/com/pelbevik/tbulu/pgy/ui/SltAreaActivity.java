/*
 * Lets the user pick a region by drilling down the city tree held by ConfigurationManager. The
 * list starts with getCityList; tapping a node that has children puts its name in the header and
 * replaces the list with those children. Tapping a level-0 or level-1 node with no children, or
 * any level-2 node, returns that node's id as the "cid" extra with RESULT_OK and closes the
 * screen.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

public class SltAreaActivity extends TemplateActivity {
	public static final int REQUEST_SELECT_AREA = 685;
	private ConfigurationManager mCm;
	private ConfigurationManager.City mCity;
	private AreaListAdapter mAdapter;
	private TextView mAreaTxt;

	private AdapterView.OnItemClickListener clk = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's tag holds the city id set in getView, not its list position, so the city
			// is looked up again by id.
			int cityId = (Integer) view.getTag();
			ConfigurationManager.City city = mCm.getCityById(cityId);
			// Levels 0 and 1 are handled the same way. For example, tapping a province that has
			// cities shows the cities; then tapping a city with no children returns that city's
			// id.
			if(city.level == 0) {
				mCity = city;
				if(city.children == null || city.children.size() == 0) {
					sendArea();
				} else {
					mAreaTxt.setText(city.name);
					mAdapter.setList(city.children);
					mAdapter.level = 0;
				}
			} else if(city.level == 1) {
				mCity = city;
				if(city.children == null || city.children.size() == 0) {
					sendArea();
				} else {
					mAreaTxt.setText(city.name);
					mAdapter.setList(city.children);
					mAdapter.level = 1;
				}
			} else if(city.level == 2) {
				mCity = city;
				mAdapter.level = 2;
				sendArea();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_sel);
		mCm = getManager(ConfigurationManager.class);
		((ListView)findViewById(R.id.sel_list)).setOnItemClickListener(clk);
		mAdapter = new AreaListAdapter(this);
		((ListView)findViewById(R.id.sel_list)).setAdapter(mAdapter);
		mAreaTxt = (TextView) findViewById(R.id.area_txt);
		mTitleBar.setTitle("请选择所在地");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
	}

	@Override
	protected String getPageTag() {
		return "选择所在地界面";
	}

	/**
	 * mCity is always assigned just before each call, so the id sent is the node that was tapped.
	 */
	private void sendArea() {
		Intent intent = new Intent();
		intent.putExtra("cid", mCity.id);
		setResult(RESULT_OK , intent);
		finish();
	}
	
	private class AreaListAdapter extends ArrayListAdapter<ConfigurationManager.City> {

		private int level;
		public AreaListAdapter(Context context) {
			super(context);
			// The adapter starts on the top-level list; clk swaps in child lists later through
			// setList.
			setList(mCm.getCityList());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConfigurationManager.City city = getItem(position);
			// An inflated row is reused when one is passed in; only the text and tag are rebound.
			if(convertView == null) {
				convertView = View.inflate(SltAreaActivity.this, R.layout.item_area, null);
			}
			((TextView) convertView.findViewById(R.id.area)).setText(city.name);
			// The id is autoboxed to Integer here, which is the type clk casts back to.
			convertView.setTag(city.id);
			return convertView;
		}
	}
}
