/*
 * Application subclass that holds one shared TRCacheManager reference; it is null until setCache
 * is called, because onCreate only runs the framework default.
 */
package com.bravodex.turboradio;

import android.app.Application;

import com.bravodex.turboradio.cache.TRCacheManager;

public class TurboRadioApplication extends Application {

	protected TRCacheManager mCache;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public TRCacheManager getCache() {
		return mCache;
	}

	public void setCache(TRCacheManager mCache) {
		this.mCache = mCache;
	}

}
