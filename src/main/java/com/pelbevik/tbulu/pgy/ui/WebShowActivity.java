/*
 * Shows a titled page whose HTML content comes from the intent's "content" extra or, failing that,
 * from the EventManager's "content" data. Non-empty content is rendered with Html.fromHtml, with
 * images fetched through URLImageGetter and links made clickable. Empty or missing content shows a
 * placeholder string instead.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.item.PosItem;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.URLImageGetter;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

import java.util.ArrayList;

public class WebShowActivity extends TemplateActivity {

	private EventManager mEm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_show);
		mEm = getManager(EventManager.class);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		if (content == null)
			content = (String) mEm.getEventData("content");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.setTitle(title);
		initMap();
		TextView tv_web_content = (TextView) findViewById(R.id.web_content);
		if (TextUtils.isEmpty(content)) {
			tv_web_content.setText(R.string.content_emtry);
		} else {
			// 让 content的链接也能点
			tv_web_content.setMovementMethod(LinkMovementMethod.getInstance());
			URLImageGetter imgGetter = new URLImageGetter(this, tv_web_content);
			tv_web_content.setText(Html.fromHtml(content, imgGetter, null));
		}
	}

	@Override
	protected String getPageTag() {
		return "软件介绍界面";
	}

	private void initMap() {
		ArrayList<PosItem> posList = (ArrayList<PosItem>) getIntent().getSerializableExtra("posList");
		if (posList != null && posList.size() > 0) {
		}
	}
}
