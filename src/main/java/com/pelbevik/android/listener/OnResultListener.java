/*
 * Single-method callback carrying a request's serial number, result code and message.
 */
package com.pelbevik.android.listener;

/**
 * 文件服务请求 (如取消上传/下载) 的结果回调.
 */
public interface OnResultListener {

	void onResponse(short serialNo, int resultCode, String resultMsg);
}
