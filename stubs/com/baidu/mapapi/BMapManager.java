// Stand-in for com.baidu.mapapi.BMapManager of the Baidu map SDK 1.x (not served by any registry).
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine's manager. Here there is no engine: any key is accepted, nothing goes over the
 * network, and the listener is never called.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
