package com.pelbevik.android.listener;

/**
 * An abstract class, not an interface, so onProgressChanged can stay optional with an empty
 * default.
 */
public abstract class OnFileProgressListener {
	/**
	 * 失败
	 * @param errorCode
	 * @param errorMsg
	 */
	public abstract void onError(int errorCode, String errorMsg);

	/**
	 * 成功
	 * @param fileEntId
	 */
	public abstract void onSuccess(long fileEntId);

	/**
	 * 文件上传的进度（可选）
	 * @param percent
	 */
	public void onProgressChanged(int percent) {
	}
}
