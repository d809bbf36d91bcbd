/*
 * Shows the recommended-products list in the shared single-list layout, with a back button, a
 * layout animation for the rows and a thin divider. Rows come from RecommendedProductsAdapter, and
 * a loading indicator is shown once the adapter is set.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.adapter.RecommendedProductsAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

public class RecommendedProductsActivity extends TemplateActivity {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_common);
        mTitleBar.setTitle("精品推荐");
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.list_animation));
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.diver_color)));
        // Density cast to int gives roughly one dp in pixels, truncated: density 1.5 gives 1 px
        // and 3.0 gives 3 px.
        mListView.setDividerHeight((int)getResources().getDisplayMetrics().density);
        mListView.setAdapter(new RecommendedProductsAdapter(this));
        showLoading("加载中");
    }

    @Override
    protected String getPageTag() {
        return "精品推荐界面";
    }
}
