/*
 * Builds a recommendation list by hand with org.json, overriding BaseEntry.parseJson, which
 * returns null, and leaving the Gson argument unused.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;

	/**
	 * parseJson sets only type on each item.
	 */
	public class CoolTripItem implements Serializable {

		private static final long serialVersionUID = 1L;

		public Integer type;
		public Object obj;
	}

	@Expose
	public ArrayList<CoolTripItem> tripList;

	@Override
	public BaseEntry parseJson(Gson gs, String jsonStr) {
		RecommendEntry entry = new RecommendEntry();
		// On a JSONException the loop stops but entry is still returned: tripList is null if the
		// text or its tripList array cannot be read, or holds the items before the first one
		// lacking an integer type.
		try {

			JSONArray array = new JSONObject(jsonStr).getJSONArray("tripList");
			entry.tripList = new ArrayList<RecommendEntry.CoolTripItem>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject itemJson = array.getJSONObject(i);
				CoolTripItem item = new CoolTripItem();
				item.type = itemJson.getInt("type");

				entry.tripList.add(item);
			}
		} catch (JSONException e) {
			Logger.e(e);
		}
		return entry;
	}
}
