/*
 * Base for map screens: setContentView(int) places the subclass layout in activity_template's
 * container and then looks up R.id.mapView. The pause, resume and destroy callbacks forward to
 * that MapView before calling up to BaseActivity. Loading uses the template's inline loading_panel
 * rather than a ProgressDialog.
 */
package com.pelbevik.tbulu.pgy.ui.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.pelbevik.tbulu.pgy.BaseApplication;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;

/**
 *    地图activity模板（带标题栏）
 */
public abstract class MapBaseActivity extends BaseActivity {
    private Bundle savedInstanceState;
    protected ViewGroup content;
    protected TitleBar mTitleBar;
    /**
     * These four fields hide BaseActivity's fields of the same names: BaseActivity's onCreate
     * fills its own mApp, and its pause and loading logic reads its own isResumed and mDialog, not
     * these.
     */
    protected BaseApplication mApp;
    public Dialog mDialog;
    protected ProgressDialog loadingDialog = null;
    protected boolean isResumed = false;
    protected MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the base class pauses; in onDestroy it is likewise
        // destroyed before the base teardown.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Overrides the base dialog version, so the deferred replay in onResume and the dismissLoading
     * call in onPause act on this panel.
     */
    public void showLoading(String msg) {
        this.findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.loading_txt)).setText(msg);
        this.findViewById(R.id.loading_panel).postInvalidate();
    }

    public void dismissLoading() {
        this.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        ((TextView) this.findViewById(R.id.loading_txt)).setText("");
        this.findViewById(R.id.loading_panel).postInvalidate();
    }

    protected void initMapViews() {
        // Looked up only once; if the layout has no R.id.mapView, mapView stays null and every
        // lifecycle forward is skipped.
        if (mapView == null) {
            mapView = (MapView) this.findViewById(R.id.mapView);
            if (mapView == null) {
                return;
            }
        }
    }

    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_template);
        content = getViewById(R.id.containerLay);
        mTitleBar = getViewById(R.id.titleBar);
        // Unlike the other templates, there is no -1 case: a layout id is always inflated.
        View view = getLayoutInflater().inflate(layoutResID, null);
        content.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        this.initMapViews();
    }

}
