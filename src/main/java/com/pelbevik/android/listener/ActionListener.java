package com.pelbevik.android.listener;

/**
 * sesId is passed to both callbacks so a reply can be matched to its request.
 */
public interface ActionListener {
	/**
	 * 消息发送成功
	 * @param responseJson 返回的JSON字符串
	 */
	void success(short sesId, String responseJson);

	/**
	 * 消息发送失败
	 * @param errorCode 错误码
	 * @param errorMsg 错误信息
	 */
	void failed(short sesId, int errorCode, String errorMsg);
}
