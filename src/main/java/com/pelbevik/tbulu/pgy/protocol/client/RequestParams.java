/*
 * Plain String-to-String HashMap under its own name, adding no behaviour.
 */
package com.pelbevik.tbulu.pgy.protocol.client;

import java.util.HashMap;

/**
 * 请求参数表 (key -> value).
 */
public class RequestParams extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public RequestParams() {
		super();
	}
}
