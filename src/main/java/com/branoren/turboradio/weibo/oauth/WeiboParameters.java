package com.branoren.turboradio.weibo.oauth;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value list of a weibo request; a key may be added more than once.
 */
public class WeiboParameters {
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
