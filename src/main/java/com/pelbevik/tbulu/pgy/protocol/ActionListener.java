package com.pelbevik.tbulu.pgy.protocol;

/**
 * 功能描述: 监听网络请求回调类<br>
 */
public abstract class ActionListener<T> {
	/**
	 * 成功之后的回调
	 * @param resultObj
	 * @param pageNo
	 */
	public abstract void onSuccess(T resultObj,int pageNo);
	
	/**
	 * 请求失败后的回调
	 * @param resultCode
	 * @param errorMessage
	 */
	public abstract void onFailure(int resultCode, String errorMessage);

}
