/*
 * Token subclass that passes the raw response text to the Token constructor.
 */
package com.bravodex.turboradio.weibo.oauth;

public class RequestToken extends Token {
	public RequestToken(String response) {
		super(response);
	}
}
