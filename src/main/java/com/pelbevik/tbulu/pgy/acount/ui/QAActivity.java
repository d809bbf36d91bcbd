/*
 * Shows the FAQ list, built from question and answer pairs in the bundled asset qa.txt. onCreate
 * reads that asset into a QaAdapter and attaches the adapter to a list with pull-to-refresh turned
 * off. The adapter inflates one row per QAItem and caches it under that item through addView and
 * getView(item). Tapping a row's header uses the cached row to show or hide the answer and swap
 * the arrow icon.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshBase;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * 常见问题
 */
public class QAActivity extends TemplateActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        
        mTitleBar.addItem(new BackItem(this),TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.setTitle(R.string.settings_help);
        PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.list);
        // The content is fixed, so pull-to-refresh is switched off and nothing reloads it.
        list.setMode(PullToRefreshBase.Mode.DISABLED);
        QaAdapter adapter = new QaAdapter(this);
        BufferedReader reader = null;
        InputStream inputStream = null;
        try 
        {
            inputStream = getResources().getAssets().open("qa.txt");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // 每条问题占两行：标题一行，答案一行
            String line = reader.readLine();
            // Each pass reads a title line and then its answer line, so four lines give two items.
            // With an odd line count, the last item's ask is null because readLine hit end of
            // stream.
            while(line != null)
            {
                QAItem item = new QAItem();
                item.title = line;
                item.ask = reader.readLine();
                adapter.addItem(item);
                line = reader.readLine();
            }
           
        } 
        catch (IOException e) 
        {
            // A read failure is only logged; items read before it stay in the adapter and are
            // still shown.
            Logger.e(e);
        }
        finally 
        {
            // closeQuietly accepts null and ignores close errors, so both closes run even when
            // opening the asset failed.
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(inputStream);
        }
        // The adapter is attached after loading, so the list appears with all parsed items at
        // once.
        list.setAdapter(adapter);
    }
    
    private class QaAdapter extends ArrayListAdapter<QAItem> implements View.OnClickListener
    {

        public QaAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QAItem item = getItem(position);
            // convertView is ignored; each item's row is inflated once, cached under that item,
            // and returned again on later calls.
            if(getView(item)==null)
            {
                View v = inflater.inflate(R.layout.item_qa, null);
                v.findViewById(R.id.group_panel).setOnClickListener(this);
                // The tag ties the clicked panel back to its item, so onClick can find the cached
                // row.
                v.findViewById(R.id.group_panel).setTag(item);
                ((TextView) v.findViewById(R.id.qustion)).setText(item.title);
                ((TextView) v.findViewById(R.id.ask)).setText(item.ask);
                addView(item, v);
            }
            return getView(item);
        }

        @Override
        public void onClick(View v) 
        {
            QAItem item = (QAItem) v.getTag();
            View parent = getView(item);
            ImageView arrow = (ImageView) parent.findViewById(R.id.arrow);
            TextView ask = ((TextView) parent.findViewById(R.id.ask));
            // Only GONE and VISIBLE are toggled; an INVISIBLE answer is left unchanged.
            if(ask.getVisibility() == View.GONE)
            {
                arrow.setImageResource(R.drawable.ic_arrow_abovt);
                ask.setVisibility(View.VISIBLE);
            }
            else if(ask.getVisibility() == View.VISIBLE)
            {
                arrow.setImageResource(R.drawable.ic_arrow_blow);
                ask.setVisibility(View.GONE);
            }
            
        }
    } 
    
    private class QAItem
    {
        public String title;
        public String ask;
    }

	
	@Override
	protected String getPageTag() {
		return "常见问题界面";
	}
}
