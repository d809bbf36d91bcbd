/*
 * Modal progress dialog for downloading an update. Each button press is forwarded to an
 * UpdateListener: the first button stops or restarts the download, and runback sends it to the
 * background. isUpdateing holds whether the download runs, and it drives the first button's label
 * and whether runback is enabled. isClick records that a button closed the dialog; any other
 * dismissal, such as the back key, calls runback so the download keeps going. The download code
 * pushes progress and failure into the dialog through updateDownView and updateDownErrorView.
 */
package com.pelbevik.tbulu.pgy.logic.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;

public class UpdateDialog extends Dialog {

	/**更新数据监听器*/
	private UpdateListener mUpdateListener;
	/**根布局*/
	private ViewGroup mRootView;
	
	private TextView tvProgress;
	private ProgressBar pbProgress;
	private Button btn;
	private Button runback;
	private boolean isClick = false;
	private boolean isUpdateing ;

	public UpdateDialog(Context context, int theme, Update update, boolean updateing, UpdateListener updateListener) {
		super(context, theme);
		this.mUpdateListener = updateListener;
		// the download runs once the dialog is built: it is started below unless it already runs
		isUpdateing = true;
		mRootView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_update, null);
		setContentView(mRootView);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		tvProgress=(TextView) mRootView.findViewById(R.id.tvProgress);
		pbProgress=(ProgressBar) mRootView.findViewById(R.id.pbProgress);
		btn=(Button) mRootView.findViewById(R.id.cancel);
		runback = (Button) mRootView.findViewById(R.id.runback);

        // isUpdateing is true at this point, so the dialog opens offering "stop", with runback
        // enabled.
        btn.setText(isUpdateing? "停止更新":"开始更新");
        runback.setEnabled(isUpdateing);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the running state and calls the matching listener method before the
				// views are refreshed from the new state.
				if (isUpdateing) {
					doCancel();
					isUpdateing = false;
				}else{
					doStart();
					isUpdateing = true;
				}
				btn.setText(isUpdateing? "停止更新":"开始更新");
				runback.setEnabled(isUpdateing);
				isClick = true;
			}
		});
		runback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRunback();
				isClick = true;
				// isClick is set before dismiss so the overridden dismiss does not call runback a
				// second time.
				dismiss();
			}
		});
		// A true updateing tells the dialog the download already runs, so start is not called
		// again.
		if (!updateing) {
			doStart();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// When no button was pressed, closing the dialog hands the download to the background.
		if (!isClick) {
			doRunback();
		}
	}

	/**
	 * The three do* helpers do nothing when the listener is null, and they print and swallow
	 * listener exceptions so the dialog stays usable.
	 */
	private void doCancel() {
		if (mUpdateListener != null) {
			try {
				mUpdateListener.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void doStart() {
		if (mUpdateListener != null) {
			try {
				mUpdateListener.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void doRunback() {
		if (mUpdateListener != null) {
			try {
				mUpdateListener.runback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For example, 42 shows "更新进度： 42%" and sets the bar to 42.
	 */
	public void updateDownView(int precent) {
		tvProgress.setText("更新进度： "+precent+"%");
		pbProgress.setProgress(precent);
	}
	public void updateDownErrorView() {
		tvProgress.setText("更新失败！ ");
		// After a failure the button offers "start" again and runback is disabled.
		isUpdateing = false;
		btn.setText(isUpdateing? "停止更新":"开始更新");
		runback.setEnabled(isUpdateing);
	}

	public static UpdateDialog builder(Activity activity, Update update, boolean isUpdateing, UpdateListener listener) {
		return new UpdateDialog(activity, R.style.Translucent_Dialog, update, isUpdateing,listener);
	}

	/**更新监听器*/
	public interface UpdateListener {

		/**开始更新*/
		public void start();
		/**停止更新*/
		public void cancel();
		/**返回后台更新*/
		public void runback();
	}

}
