package com.pelbevik.tbulu.pgy.utils;

import com.google.gson.Gson;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象转 JSON: 键为 Java 字段名, 可由 Gson 读回.
 */
public class ObjectToMap {

	/**
	 * null 或无法转换时返回空对象 {}.
	 */
	public static JSONObject objectToJSON(Object obj) {
		if (obj == null) {
			return new JSONObject();
		}
		try {
			return new JSONObject(new Gson().toJson(obj));
		} catch (JSONException e) {
			Logger.e(e);
			return new JSONObject();
		}
	}
}
