package com.tencent.qqgamemi.srp.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * String helpers: the game's extra info (a JSON object of strings) as a map and back, a list of
 * paths as one string, and version comparison.
 */
public class StringUtils {

	/**
	 * Parses a JSON object into a map of strings. Text that is no JSON object gives an empty map.
	 */
	public static Map<String, String> transStringToMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json == null) {
			return map;
		}
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.optString(key));
			}
		} catch (JSONException e) {
			// not a JSON object: no entries
		}
		return map;
	}

	/**
	 * The map as a JSON object, the form transStringToMap reads. A null map gives null.
	 */
	public static String transMapToString(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		return new JSONObject(map).toString();
	}

	/**
	 * The map as "key" + kvSeparator + "value" pairs joined by entrySeparator, e.g. "a:1,b:2". A
	 * null map gives null.
	 */
	public static String transMapToString(Map<String, String> map, String kvSeparator, String entrySeparator) {
		if (map == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append(entrySeparator);
			}
			sb.append(entry.getKey()).append(kvSeparator).append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * The strings joined by commas; a null array gives null.
	 */
	public static String transStringArrayToStr(String[] array) {
		if (array == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * Compares dotted versions part by part as numbers: -1, 0 or 1, e.g. "2.0.5" against "2.0"
	 * gives 1. A part that is no number counts as 0.
	 */
	public static int compareVersion(String version1, String version2) {
		String[] a = version1 == null ? new String[0] : version1.split("\\.");
		String[] b = version2 == null ? new String[0] : version2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A protocol number in decimal and hex, e.g. 1051 gives "1051(0x41b)"; added for PBRequest.
	 */
	public static String richNumber(int number) {
		return number + "(0x" + Integer.toHexString(number) + ")";
	}
}
