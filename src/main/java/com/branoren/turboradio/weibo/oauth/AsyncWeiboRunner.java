/*
 * Runs a blocking request on a new background thread and hands the outcome to a RequestListener:
 * onComplete receives the response string, and a WeiboException goes to onError.
 */
package com.branoren.turboradio.weibo.oauth;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

    private Weibo mWeibo=null;
        
    public AsyncWeiboRunner(Weibo weibo){
        mWeibo = weibo;
    }
    
    public void request(final Context context, 
                        final String url, 
                        final WeiboParameters params, 
                        final String httpMethod, 
                        final RequestListener listener){
        // Each call starts a fresh thread with no pooling or cancellation, and the listener
        // callbacks run on that thread rather than the UI thread.
        new Thread() {
            @Override 
            public void run() {
                try {
                    listener.onComplete(mWeibo.request(context, url, params, httpMethod, mWeibo.getAccessToken()));
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }.start();
    }
    
    public interface RequestListener{
        
        public void onComplete(String response);
        
        public void onIOException(IOException e);
        
        public void onError(WeiboException e);
    }
}
