/*
 * Hosts a dialog in its own activity so any Context can raise it. The static helpers start it in a
 * new task with a dialog id and an optional Serializable parameter, onCreate reads them in
 * handIntent, and onResume calls showDialog. onShow makes mDialog visible and registers this
 * activity as its dismiss listener, so closing the dialog finishes the activity.
 */
package com.pelbevik.tbulu.pgy.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class DialogShowActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    public static final int DIALOG_OTHER_LOGIN = 0x3303;
    public static final int DIALOG_APP_UPDATEING = 0x3304;
    public static final int DIALOG_DISTANCE_REMIND = 0x3305;
    public static final String TAG_DIALOG_ID = "dialog_id";
    public static final String TAG_PARAM = "param";
    private int dialog_id = 0;
    private Serializable param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handIntent runs before BaseActivity.onCreate; when the id is missing or 0 the activity
        // is finished and the base setup (checkRule, application registration) is not run.
        if (handIntent()) {
            super.onCreate(savedInstanceState);
        }
    }
    @Override
    protected String getPageTag() { return null; }
    @Override
    protected void onResume() {
        super.onResume();
        showDialog();
    }

    @Override
    protected boolean isLoginRequired() {
        // Only nonzero ids below DIALOG_OTHER_LOGIN count as needing login; the three declared ids
        // are all at or above it, so each of them yields false.
        return dialog_id != 0 && dialog_id < DIALOG_OTHER_LOGIN;

    }

    private boolean handIntent() {
        boolean res = false;
        Intent it = getIntent();
        if (it == null) {
            this.finish();
        } else {
            // 0 doubles as "no id", so callers must pass nonzero ids.
            dialog_id = it.getIntExtra(TAG_DIALOG_ID, 0);
            param = it.getSerializableExtra(TAG_PARAM);
            if (dialog_id == 0) {
                this.finish();
            } else {
                res = true;
            }
        }
        return res;
    }

    private void showDialog() {
    }


    /**
     * mDialog must be assigned before this runs. BaseActivity.onPause dismisses it, which fires
     * onDismiss and finishes this activity.
     */
    private void onShow() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        finish();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as a service or the application,
     * start it.
     */
    public static void startActivity(Context context, int dialog_id, Serializable param) {
        Intent it = new Intent(context, DialogShowActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(TAG_DIALOG_ID, dialog_id);
        it.putExtra(TAG_PARAM, param);
        context.startActivity(it);
    }

    /**
     * Returns the Intent without starting it and without a param, so param reads back as null.
     */
    public static Intent getStartActivity(Context context, int dialog_id) {
        Intent it = new Intent(context, DialogShowActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(TAG_DIALOG_ID, dialog_id);
        return it;
    }


}
