// Stand-in for the Facebook SDK 3.x GraphObject: a Graph answer, a JSON object.
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GraphObject {
	protected final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	/** Nested objects and lists stay JSONObject and JSONArray. */
	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
