/*
 * Lets the user pick either a diary's privacy (public or private) or its viewing layout (one of
 * three modes) and hands the choice back to the calling screen. The "type" extra picks the mode:
 * 1, the default, shows the privacy pair, and any other value shows the layout panel. Each mode's
 * title-bar save button puts the choice in a result intent, calls setResult with RESULT_OK and
 * finishes. The layout choice is held in the layout field, which onCheckedChanged updates and
 * setLayoutSlt turns into the checked state of the three buttons.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.TextButtonItem;

public class PrivacySettingsActivity extends TemplateActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Current layout mode: 1 common, 2 time, 3 images. It comes from the "layout" extra and is
     * returned as is, so an out-of-range value checks no button but is still sent back on save.
     */
    private int layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        int type = getIntent().getIntExtra("type", 1);
        // A missing "type" extra defaults to 1, so the privacy screen is shown.
        if(type ==1) {
            initPrivacy();
        }else{
            initLayout();
        }
    }

    @Override
    protected String getPageTag() {
        return "模式选择页面";
    }

    private void initLayout(){
        findViewById(R.id.layout_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.radia_group).setVisibility(View.GONE);
        layout = getIntent().getIntExtra("layout",1);
        // The initial buttons are checked before the listeners below are attached, so this setup
        // does not reach onCheckedChanged.
        setLayoutSlt(true);
        ((RadioButton)findViewById(R.id.slt_common)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.slt_time)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.slt_images)).setOnCheckedChangeListener(this);

        mTitleBar.setTitle("设置查看模式");
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.addItem(new TextButtonItem(this, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent only carries the result back to whoever started this activity for a
                // result; its DiarySettingActivity component is not launched here.
                Intent intent = new Intent(PrivacySettingsActivity.this, DiarySettingActivity.class);
                intent.putExtra("layout",layout);
                setResult(RESULT_OK,intent);
                finish();
            }
        }), TitleBar.SIDE_TYPE.RIGHT);
    }

    private void initPrivacy(){
        int privacy = getIntent().getIntExtra("privacy", 0);
        initRadio(privacy);
        mTitleBar.setTitle("私密性");
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.addItem(new TextButtonItem(this, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result is 1 only when the private button is checked; otherwise, including when
                // neither button is checked, 0 (public) is returned.
                int extra = 0;
                if(((RadioButton)findViewById(R.id.private_btn)).isChecked()){
                    extra = 1;
                }

                Intent intent = new Intent(PrivacySettingsActivity.this, DiarySettingActivity.class);
                intent.putExtra("privacy",extra);
                setResult(RESULT_OK,intent);
                finish();
            }
        }), TitleBar.SIDE_TYPE.RIGHT);
    }

    /**
     * Checks the button matching privacy; any value other than 0 or 1 leaves both as the layout
     * defines them. The two listeners make the buttons exclusive by hand: checking one unchecks
     * the other, and that uncheck calls the other listener with isChecked false, which does
     * nothing, so there is no loop.
     */
    private void initRadio(int privacy) {
        switch (privacy){
            case 0:
                ((RadioButton)findViewById(R.id.publish_btn)).setChecked(true);
                ((RadioButton)findViewById(R.id.private_btn)).setChecked(false);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.private_btn)).setChecked(true);
                ((RadioButton)findViewById(R.id.publish_btn)).setChecked(false);
                break;
        }


        ((RadioButton)findViewById(R.id.publish_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                ((RadioButton)findViewById(R.id.private_btn)).setChecked(false);
            }
        });
        ((RadioButton)findViewById(R.id.private_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    ((RadioButton)findViewById(R.id.publish_btn)).setChecked(false);
            }
        });
    }

    private void setLayoutSlt(boolean isCheck){
       // Only ever called with true here; false changes nothing.
       if (isCheck){
           switch (layout){
               case 1:
                   ((RadioButton)findViewById(R.id.slt_common)).setChecked(true);
                   ((RadioButton)findViewById(R.id.slt_time)).setChecked(false);
                   ((RadioButton)findViewById(R.id.slt_images)).setChecked(false);
                   break;
               case 2:
                   ((RadioButton)findViewById(R.id.slt_common)).setChecked(false);
                   ((RadioButton)findViewById(R.id.slt_time)).setChecked(true);
                   ((RadioButton)findViewById(R.id.slt_images)).setChecked(false);
                   break;
               case 3:
                   ((RadioButton)findViewById(R.id.slt_common)).setChecked(false);
                   ((RadioButton)findViewById(R.id.slt_time)).setChecked(false);
                   ((RadioButton)findViewById(R.id.slt_images)).setChecked(true);
                   break;
           }
       }
    }

    /**
     * Shared by the three layout buttons. Uncheck events are ignored. For example, tapping
     * slt_time sets layout to 2, and setLayoutSlt then unchecks the common and images buttons;
     * each of those unchecks comes back here with isChecked false and stops.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
        switch(buttonView.getId()){
            case R.id.slt_common:
                layout = 1;
                setLayoutSlt(isChecked);
                break;
            case R.id.slt_time:
                layout = 2;
                setLayoutSlt(isChecked);
                break;
            case R.id.slt_images:
                layout = 3;
                setLayoutSlt(isChecked);
                break;
        }
        }

    }
}
