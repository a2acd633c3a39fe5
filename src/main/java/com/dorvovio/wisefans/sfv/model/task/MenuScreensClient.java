/*
 * Gives other screens Transporter's package-private call and its list and enc helpers.
 */
package com.dorvovio.wisefans.sfv.model.task;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/** The calls of search, timeline and fans cheering, on Transporter's HTTP and JSON helpers. */
public class MenuScreensClient {
	/** The objects under key in the server's answer to path: a GET, or a POST of form when not null. */
	public static <T> ArrayList<T> getList(String path, String form, String key, Class<T> c) throws Exception {
		return Transporter.list(c, new JSONObject(Transporter.call(path, form)).getJSONArray(key));
	}

	/**
	 * A null s encodes as an empty string, as in Transporter.enc.
	 */
	public static String enc(String s) throws IOException {
		return Transporter.enc(s);
	}
}
