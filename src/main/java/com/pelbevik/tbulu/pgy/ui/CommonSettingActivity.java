/*
 * Shows one setting, automatic photo loading, as a check box bound to the shared boolean
 * "auto.load.photo" in ConfigurationManager: the box starts from the stored value and each change
 * is written straight back.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

public class CommonSettingActivity extends TemplateActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private ConfigurationManager mCm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_setting);
		mTitleBar.setTitle("通用设置");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		// Reads "auto.load.photo", defaulting to false, as its readers do, when nothing has been stored yet. The same
		// key is written in onCheckedChanged.
		mCm = getManager(ConfigurationManager.class);
		((CheckBox)findViewById(R.id.ck_auto_load_photo)).setChecked(mCm.getShareBoolean("auto.load.photo", false));
		((CheckBox)findViewById(R.id.ck_auto_load_photo)).setOnCheckedChangeListener(this);
	}
	
	@Override
	protected String getPageTag(){
		return "通用设置界面";
	}

    @Override
    public void onClick(View v) {
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches on view id; only ck_auto_load_photo is handled, and the value is stored on
		// every change with no confirm step.
		switch (buttonView.getId()) {
        case R.id.ck_auto_load_photo:
			mCm.putShareBoolean("auto.load.photo", isChecked);
			break;

		default:
			break;
		}
	}
}
