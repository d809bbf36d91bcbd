/*
 * Uploads a list of local image paths one after another and collects the ids the server returns.
 * Each image is scaled into a temp file when possible and uploaded through ProtocolManager; on
 * success, the original is copied into the local file directory under a name equal to its id. The
 * next upload starts only from the previous one's success callback, so uploads never overlap, and
 * the first error ends the chain. The final result or failure is posted to the Handler made in the
 * constructor. The listener, however, is called directly from the upload callbacks.
 */
package com.pelbevik.tbulu.pgy.logic.common;

import android.content.Context;
import android.os.Handler;

import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.tbulu.pgy.configuration.GlobalConstant;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.FileUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;

public class SendImagesTask extends Executable<Void>{

	private Handler mHandler;
	private Vector<String> images;
	private Vector<Long> imagesOutput;
	private ProtocolManager mPm;
	private Context mContext;
	private Callback<Vector<Long>> mCallback;
	private SendImagesListener mSendImagesListener;
	
	public void setSendImagesListener(SendImagesListener mSendImagesListener) {
		this.mSendImagesListener = mSendImagesListener;
	}

	/**
	 * 
	 * @param images 图片的本地路径列表
	 */
	public SendImagesTask(Context context, JSONArray images, Callback<Vector<Long>> callback){
		// With a null or empty array, every field stays null, so execute does nothing and the
		// callback never fires.
		if(images != null && images.length() > 0){
			this.images = new Vector<String>();
			this.imagesOutput = new Vector<Long>();
			// If an entry fails to read, copying stops there and the paths already read are kept.
			try {
				for (int i = 0; i < images.length(); i++) {
					this.images.add(images.getString(i));
				}
			} catch (Exception e) {
				Logger.e(e);
			}
			mPm = ManagerFactory.getInstance().getManager(context, ProtocolManager.class);
			// Handler() binds to the constructing thread's looper, so the constructor must run on
			// a thread that has one.
			mHandler = new Handler();
			mContext = context;
			mCallback = callback;
		}
	}
	
	@Override
	public Void execute() throws Exception {
		if(images != null){
			sendImageList(images.iterator());
		}
		return null;
	}
	
	private void sendImageList(final Iterator<String> itr){
		if(itr.hasNext()){
			final String path = itr.next();
			// Removing each path as it is taken leaves images holding only the paths not yet
			// started.
			itr.remove();
			File tempFile = AppHelper.getTempFile();
			// Tries to scale into the temp file with bounds 800 and 1280; if that fails, the
			// original file is uploaded.
			if (!ImageUtil.smallBitmap(path, tempFile.getPath(), 800, 1280)) {
				tempFile = new File(path);
			}
			final File toFile = tempFile;
			mPm.uploadFile(toFile.getPath(), 0, CacheManager.IMAGE_COMMENT_UPLOAD, new OnFileProgressListener() {
			
				@Override
				public void onSuccess(long id) {
					// Only a file whose name ends in .temp is deleted after the upload.
					if (toFile.getName().endsWith(".temp")) {
						toFile.delete();
					}
					if (new File(path).exists()) {
						try {
							// Copies the original into the local file directory with the returned
							// id as its name. A copy failure is logged and does not stop the
							// chain.
							FileUtil.asSaveFile(path, FileUtil.makeDir(AppHelper.getFileSaveRoot() + GlobalConstant.LocalFileDir) + id, true);
						} catch (Exception e) {
							Logger.e(e);
						}
					}
					imagesOutput.add(id);
					// setSendImagesListener must be called before execute, because both callbacks
					// call the listener without a null check.
					mSendImagesListener.onSendImage(id);
					if (itr.hasNext()) {
						// Recurses from inside the success callback to start the next upload.
						sendImageList(itr);
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mCallback.notify(imagesOutput, true);
							}
						});
					}
				}
			
				@Override
				public void onError(int errCode, final String errorMessage) {
					if (toFile.getName().endsWith(".temp")) {
						toFile.delete();
					}
					// On failure the listener receives 0 instead of an id.
					mSendImagesListener.onSendImage(0L);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// errorMessage is not passed on; the callback gets a fixed string and
							// false, and the unsent paths stay in images.
							mCallback.notify("上传中断", false);
						}
					});
				}
			});
		}
	}
	
	public interface SendImagesListener{
		abstract void onSendImage(Long id);
	} 
}
