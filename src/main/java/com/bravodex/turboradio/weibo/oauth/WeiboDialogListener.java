/*
 * Callbacks through which a Weibo dialog reports completion with result values, a dialog error,
 * cancellation or a Weibo exception.
 */
package com.bravodex.turboradio.weibo.oauth;

import android.os.Bundle;

public interface WeiboDialogListener {	
	
	public abstract void onComplete(Bundle values);

	public abstract void onError(DialogError e);

	public abstract void onCancel();
	
	public abstract void onWeiboException(WeiboException e);
}
