/*
 * Sends business requests as HTTP posts and turns the replies into ActionListener callbacks.
 * submit routes logout and user-info changes to their own handlers, and sends every other method
 * type by flattening its JSON into a string map, using the method type's value as the URL.
 * requestResult posts through HttpTransportImpl on the calling thread and maps the HTTP status and
 * any captured exception to failure messages. On errCode 0 it stores any returned userId and
 * authCode in BusinessConst before reporting success. The static thread pool is not used here but
 * is handed out through getServices.
 */
package com.pelbevik.android.inf.impl;

import com.pelbevik.android.inf.IHttpRequest;
import com.pelbevik.android.inf.IHttpTransport;
import com.pelbevik.android.listener.ActionListener;
import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.android.sysconst.CommConst;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.android.util.ErrorCode2ErrorMsgHelper;
import com.pelbevik.android.util.Logger;
import com.pelbevik.android.util.ParamsUtil;
import com.pelbevik.android.util.SequenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP业务请求实现
 * 
 * 
 */
public class HttpRequestImpl implements IHttpRequest {

	private static Logger log = Logger.getLogger(HttpRequestImpl.class);
	/**
	 * File uploads run on this pool, and Client.stop shuts it down, after which it accepts no new
	 * tasks.
	 */
	private static ExecutorService services = Executors.newFixedThreadPool(5);

	/**
	 * Created lazily by getInstance, and the private constructor leaves getInstance as the way to
	 * obtain one.
	 */
	private static IHttpRequest	instance			= null;
	private HttpRequestImpl() {}

	public static IHttpRequest getInstance() {
		if (instance == null)
			instance = new HttpRequestImpl();
		return instance;
	}

	public static ExecutorService getServices() {
		return services;
	}

	/* (non-Javadoc)
	 * @see com.pelbevik.android.inf.IHttpRequest#submit(com.pelbevik.android.sysconst.MethodType, org.json.JSONObject, com.pelbevik.android.listener.ActionListener)
	 */
	@Override
	public short submit(MethodType mt, JSONObject json, ActionListener listener) {
		// Method types are compared by their string value, which also serves as the request URL.
		if (MethodType.LOGIN_OUT.getValue().equals(mt.getValue())) {
			// Logout ignores json and listener and always uses the stored auth code.
			return reqLoginOut(BusinessConst.getAuthCode());
		} else if (MethodType.MODIFY_USER_INFO.getValue().equals(mt.getValue())) {
			return reqModifyUserInfo(json, mt.getValue(), listener);
		} 
		// If parserToMap fails it returns null, which requestResult reports as error -100.
		return requestResult(parserToMap(json), mt.getValue(), listener);
	}
	
	/**
	 * Moves userId, authCode and authType out of the caller's JSON object, since remove changes
	 * it, and packs every remaining key into one value string, e.g. nickname Tom and age 30 become
	 * nickname=Tom||age=30 in the JSON key iteration order.
	 */
	private short reqModifyUserInfo(JSONObject json, String urlStr, ActionListener listener) {
		 HashMap<String,String> map = new HashMap<String,String>();
		 if(!json.isNull("userId")){
			 map.put("userId", json.remove("userId").toString());
		 }
		 if(!json.isNull("authCode")){
			 map.put("authCode", json.remove("authCode").toString());
		 }
		 if(!json.isNull("authType")){
			 map.put("authType", json.remove("authType").toString());
		 }
		 StringBuilder sb = new StringBuilder();
		 try {  
		     // i counts the pairs, so the || separator goes only between pairs and never before
		     // the first.
		     int i = 0; 
		     for(Iterator<String> iter = json.keys();iter.hasNext();i++){  
		         if(i > 0){  
		             sb.append("||");  
		         }
		         String key = iter.next();
		         sb.append( key  +  "=" + json.get(key));  
		      }
		 } catch (JSONException e) {  
				e.printStackTrace();  
		 } 
		 // If iteration fails partway, the pairs already appended are still sent.
		 map.put("value", sb.toString());
		 return requestResult(map, urlStr, listener);
	}

	/* (non-Javadoc)
	 * @see com.pelbevik.android.inf.IHttpRequest#reqLoginOut(java.lang.String)
	 */
	@Override
	public short reqLoginOut(String authCode) {
		short sequence = SequenceUtil.getSequence();
		//退出登陆接口,用post方式请求
		String urlStr = "http://"+CommConst.CL_SVR_ADDRESS+"/logout";
		Map<String, String> params = new HashMap<String, String>();
		ParamsUtil.putPublicParams(params, true);
		try {
			// Overriding getRequestCharSet makes the multipart body use UTF-8, matching the utf-8
			// string parts.
			PostMethod method = new PostMethod(urlStr) {
				@Override
				public String getRequestCharSet() {
					return "UTF-8";
				}
			};
			List<Part> partList = new ArrayList<Part>();
			if (params != null) {
				for (String key : params.keySet()) {
					partList.add(new StringPart(key, params.get(key), "utf-8"));
				}
			}
			RequestEntity re = new MultipartRequestEntity(partList.toArray(new Part[0]), method.getParams());
			method.setRequestEntity(re);
			HttpClient httpClient = new HttpClient();
			// Only a 15-second connection timeout is set, the response is not read, and failures
			// are only logged, so the returned sequence says nothing about whether logout
			// succeeded.
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(15000);
			httpClient.executeMethod(method);
		} catch (Exception e) {
			log.info(e.getMessage() + "");
		}
		return sequence;
	}

	public boolean validate(long userId, String authCode){
		boolean validateResult = false;
		if(userId!=0 && authCode!=null && !"".equals(authCode)){
			validateResult=true;
		}
        return validateResult;
    }
    

	/**
	 * Posts synchronously and decodes the result in a fixed order: status 0 with an exception is a
	 * program or network error, 404 is a refused connection, 200 or an exception-free 0 is parsed
	 * as JSON, and any other status is a parameter error.
	 */
	private short requestResult(Map<String, String> params, String urlStr,
			ActionListener listener) {
		short sequence = SequenceUtil.getSequence();
		if (params == null) {
			if (listener != null) {
				listener.failed(sequence, -100, "上传参数有误");
			}
			return sequence;
		}
		IHttpTransport httpTransport = new HttpTransportImpl();
		Map<String, Object> result = httpTransport.uploadRefReqForBase(params, urlStr);
		// The transport result must carry a status, and this parse runs outside the try block, so
		// a missing or non-numeric status throws to the caller.
		int status = Integer.parseInt(result.get("status").toString());
		String jsonStr = null;
		if (result.containsKey("resultStr"))
			jsonStr = result.get("resultStr").toString();
		Exception exception = null;
		if (result.containsKey("exception")){
			exception = (Exception) result.get("exception");
		}
		try {
			if ((status == 0) && exception != null) {
				if(exception instanceof java.lang.IllegalArgumentException 
						|| exception instanceof java.lang.IllegalAccessException){
					listener.failed(sequence, 1, "程序异常");
				}else{
					listener.failed(sequence, 1, "网络出现问题，请稍后重试");
				}
			} else if (status == 404) {
				listener.failed(sequence, 1, "服务器拒绝连接");
			} else if ((status == 200) || (status == 0)) {
				// Status 200 together with an exception is reported as a parse failure.
				if (exception != null) {
					listener.failed(sequence, 1, "程序解析异常");
				} else {
					JSONObject obj = new JSONObject(jsonStr);
					// A reply without errCode throws here and is reported as a parse error.
					int errCode = obj.getInt("errCode");
					// errCode is removed so that the payload handed to success no longer carries
					// it.
					obj.remove("errCode");

					// The locally mapped message is the fallback, and a server-sent errMsg
					// overrides it.
					String errMsg = ErrorCode2ErrorMsgHelper.ErrorCode2ErrorMsg(errCode);
					if (errCode == 0) {
						// A successful reply that carries userId or authCode updates the global
						// session that later validated calls check.
						if (!obj.isNull("userId")) {
							BusinessConst.setUserId(obj.getLong("userId"));
						}
						if (!obj.isNull("authCode")) {
							BusinessConst.setAuthCode(obj.getString("authCode"));
						}
						listener.success(sequence, obj.toString());
					} else {
						if (!obj.isNull("errMsg")) {
							errMsg = obj.getString("errMsg");
						}
						listener.failed(sequence, errCode, errMsg);
					}
				}
			} else {
				listener.failed(sequence, 1, "参数有误");
			}
		} catch (Exception e) {
			// Any JSON error, a null jsonStr included, ends here as failure code 1.
			log.info("解析json字符串时出现异常....jsonStr: "+jsonStr);
			if (listener != null) {
				listener.failed(sequence, 1, "程序解析异常");
			}
		}
		return sequence;
	}
	
	@SuppressWarnings("rawtypes")
	public Map parserToMap(JSONObject json) {
		Map map = null;
		try {
			map = new HashMap();
			for (Iterator iter = json.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				map.put(key, json.get(key).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

}
