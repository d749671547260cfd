package com.telrolin.htsg.common.util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * A ShareSDK result map, with its nested maps and lists, as JSON text.
	 */
	public String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * True for any well-formed JSON object response, whatever its result code: the callers read
	 * result and msg themselves. False for an empty or non-JSON body.
	 */
	public static boolean isOptSuccess(String response) {
		if (response == null) {
			return false;
		}
		try {
			new JSONObject(response);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * True for the message of the exception HttpManager throws on HTTP 401 or 403
	 * ("HTTP <code>: <body>"): not logged in, or the session has expired.
	 */
	public static boolean isPermissionError(String message) {
		return message != null && (message.startsWith("HTTP 401") || message.startsWith("HTTP 403"));
	}
}
