package com.branoren.turboradio.weibo.oauth;

import android.os.Bundle;

/**
 * Callbacks for the login dialog: success, Weibo exception, dialog error, or user cancel.
 */
public interface WeiboDialogListener {
	
    /**
     * 对话框成功返回时的处理
     * @param values
     */
	public void onComplete(Bundle values);

    /**
     * 对话框返回异常错误的处理
     * @param e
     */
	public void onWeiboException(WeiboException e);

    /**
     * 对话框返回错误时的处理
     * @param e
     */
    public void onError(DialogError e);

    /**
     * 用户取消登录
     */
    public void onCancel();

}
