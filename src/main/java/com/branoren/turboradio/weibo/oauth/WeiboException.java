package com.branoren.turboradio.weibo.oauth;

/**
 * A failed weibo request. statusCode is the weibo error_code, or the HTTP status when the answer
 * has none; -1 when unknown.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	private int statusCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	/**
	 * Keeps the cause's message, and its status code when the cause is a WeiboException.
	 */
	public WeiboException(Exception cause) {
		super(cause.getMessage(), cause);
		if (cause instanceof WeiboException)
			statusCode = ((WeiboException) cause).getStatusCode();
	}

	public int getStatusCode() {
		return statusCode;
	}
}
