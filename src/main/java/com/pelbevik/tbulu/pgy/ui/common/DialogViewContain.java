/*
 * Dialog whose window is placed at the top by default. Both constructors fetch the window's
 * LayoutParams once, and the setters change gravity, vertical offset and background through them.
 */
package com.pelbevik.tbulu.pgy.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 *    对浮层的管理
 */
public class DialogViewContain extends Dialog {
    private Window mWindow;
    private WindowManager.LayoutParams mWmParams;

    public DialogViewContain(Context context) {
        super(context);
        mWindow = getWindow();
        mWmParams = mWindow.getAttributes();
        mWmParams.gravity = Gravity.TOP;
    }

    public DialogViewContain(Context context, int theme) {
        super(context, theme);
        mWindow = getWindow();
        mWmParams = mWindow.getAttributes();
        mWmParams.gravity = Gravity.TOP;
    }

    public void setGravity(int gravity) {
        mWmParams.gravity = gravity;
    }

    public void setTopMarge(int top) {
        // y is an offset from the edge chosen by gravity, so with the default Gravity.TOP it moves
        // the window down by top pixels.
        mWmParams.y = top;
    }

    public void setBackgroud(int drawable) {
        mWindow.setBackgroundDrawableResource(drawable);
    }

}
