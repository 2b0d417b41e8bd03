/*
 * Runs a Weibo request on a new background thread with the wrapped Weibo's access token and
 * reports the response string or WeiboException to a listener.
 */
package com.bravodex.turboradio.weibo.oauth;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(final Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					// Listener callbacks run on this background thread, not the caller's;
					// onIOException is not called from here.
					listener.onComplete(mWeibo.request(context, url, params, httpMethod, mWeibo.getAccessToken()));
				} catch (WeiboException e) {
					listener.onError(e);
				} 
			}
		}.start();
	}

	public static interface RequestListener {

		public void onComplete(String response);

		public void onError(WeiboException e);

		public void onIOException(IOException e);
	}
}
