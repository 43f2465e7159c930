package com.hg.i18n.base.library.json;

import org.json.JSONObject;

import java.util.Map;

public class JSONExpand {

	/**
	 * JSON text of a map. Nested maps, lists and arrays become JSON objects and arrays; a null
	 * value becomes JSON null.
	 */
	public static String map2JsonString(Map map) {
		return new JSONObject(map).toString();
	}
}
