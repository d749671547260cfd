// Stand-in for the Weibo Android SDK's WeiboParameters: the request parameters, kept as ordered
// key/value pairs. A null value is not added.
package com.weibo.sdk.android;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	// Numbers are kept as their decimal text.
	public void add(String key, Object value) {
		if (value != null) {
			keys.add(key);
			values.add(String.valueOf(value));
		}
	}

	public String getValue(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int i) {
		return keys.get(i);
	}

	public String getValue(int i) {
		return values.get(i);
	}
}
