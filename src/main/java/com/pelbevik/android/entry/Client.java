/*
 * Client lifecycle hooks: start always returns true, while stop shuts down the shared request
 * thread pool, then sends a blocking logout with the stored auth code, printing any exception
 * instead of rethrowing it.
 */
package com.pelbevik.android.entry;

import com.pelbevik.android.inf.IHttpRequest;
import com.pelbevik.android.inf.impl.HttpRequestImpl;
import com.pelbevik.android.sysconst.BusinessConst;

/**
 * 客户端系统入口
 * 
 */
public class Client {
	
	public static boolean start() {
		return true;
	}
	
	public static void stop() {
		try {
			try {
				if(HttpRequestImpl.getServices()!=null){
					HttpRequestImpl.getServices().shutdown();
				}
				IHttpRequest httpRequest=HttpRequestImpl.getInstance();
				httpRequest.reqLoginOut(BusinessConst.getAuthCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}

	}
}
