/*
 * Collects everything for one request: the method, a JSON body, separate form parameters, the
 * result listener and a flag that ProtocolManager reads to choose how the reply is parsed. The
 * constructor seeds the body with user id, product and terminal type, app version, auth code and
 * auth type, so every request carries them unless the body is later replaced.
 */
package com.pelbevik.tbulu.pgy.protocol;

import android.content.Context;

import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.client.RequestParams;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAction{
	private JSONObject json;
	private RequestParams params;
	private ActionListener<?> mActionListener;
	private MethodType method;
	/**
	 * When true, ProtocolManager parses the reply through the result class's parseJson; when
	 * false, Gson maps the reply directly.
	 */
	private Boolean needParase;
	
	public HttpAction(MethodType method, Context mContext) {
		params = new RequestParams();
		this.method = method;
		this.needParase = false;
		
		// A null user id or auth code is left out of the body, because putJson removes keys whose
		// value is null.
		putJson("userId", BusinessConst.getUserId());
		putJson("p_productType", 2);
		putJson("p_terminalType", 2);
		putJson("p_appVersion", AppHelper.getVerCodeName( mContext ));
		putJson("authCode", BusinessConst.getAuthCode());
		putJson("authType", String.valueOf( 1));
	}

	public MethodType getMethod() {
		return method;
	}

	public Boolean getNeedParase() {
		return needParase;
	}
	
	public void setNeedParase(Boolean needParase) {
		this.needParase = needParase;
	}
	
	public void setActionListener(ActionListener<?> listener) {
		mActionListener = listener;
	}

	ActionListener<?> getActionListener() {
		return mActionListener;
	};
	
	public JSONObject getJson() {
		return json;
	}

	/**
	 * Replaces the whole body, including the common fields set in the constructor.
	 */
	public void putAll(JSONObject json) {
		this.json = json;
	}
	
	/**
	 * Returns null for a null key, a missing key or a JSON null; it also creates the body if none
	 * exists.
	 */
	public Object getJsonParam(String key) {
		Object o = null;
		if ( json == null ) 
			json = new JSONObject();
		try {
			if (key != null && !json.isNull(key))
				o = json.get( key );
		} catch (JSONException e) {
			Logger.e(e);
		}
		return o;
	}

	/**
	 * 存放json参数，注意：如果value为NULL，则移除该key
	 * 
	 * @param key
	 *            json key
	 * @param value
	 *            json value
	 */
	public void putJson(String key, Object value) {
		if ( json == null ) 
			json = new JSONObject();
		try {
			if ( value == null ) {
				json.remove( key );
			} else {
				json.put(key, value);
			}
		} catch (JSONException e) {
			Logger.e(e);
		}
	}
	
	/**
	 * ProtocolManager reads currPageIndex back as the pageNo handed to onSuccess; for example,
	 * setPageInfo(3, 20) reports page 3.
	 */
	public void setPageInfo(int page, int num) {
		putJson("currPageIndex", page);
		putJson("pageSize", num);
	}
	
	public void putParam(String key, String value) {
		params.put(key, value);
	}
	
	RequestParams getParams() {
		return params;
	}
}
