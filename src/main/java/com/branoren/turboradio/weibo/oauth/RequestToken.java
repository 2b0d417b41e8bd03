/*
 * A Token subtype that passes the raw response string unchanged to the Token constructor.
 */
package com.branoren.turboradio.weibo.oauth;

public class RequestToken extends Token {

	public RequestToken(String response) {
		super(response);
	}
}
