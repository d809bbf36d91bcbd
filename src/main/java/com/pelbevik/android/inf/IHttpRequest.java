package com.pelbevik.android.inf;

import com.pelbevik.android.listener.ActionListener;
import com.pelbevik.android.sysconst.MethodType;

import org.json.JSONObject;

/**
 * TCP业务请求接口
 * 
 *
 */
public interface IHttpRequest {
	
	/**
	 * 请注册登陆TCP修改接口,需要新增
	 * @param mt 
	 * @param json
	 * @param listener
	 * @return sequence
	 */
	public short submit(MethodType mt, JSONObject json,ActionListener listener);
	
	/**
	 * 退出登陆 reqLoginOut
	 * @param authCode 
	 * @return sequence
	 */
	public short reqLoginOut(String authCode);	

}
