package com.branoren.turboradio.weibo.oauth;

import java.net.URLDecoder;

/**
 * An access token and its expiry, kept as milliseconds since the epoch (0 = unknown).
 */
public class Token {
	protected String token = "";
	protected long expiresIn = 0;

	public Token(String token, long expiresIn) {
		this.token = token == null ? "" : token;
		this.expiresIn = expiresIn;
	}

	/**
	 * Parses a token response "key=value&key=value" (URL-encoded): the token is access_token, or
	 * oauth_token in a request-token answer; expires_in is in seconds from now.
	 */
	public Token(String response) {
		if (response == null)
			return;
		for (String pair : response.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0)
				continue;
			String key = pair.substring(0, i);
			String value;
			try {
				value = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			} catch (Exception e) {
				value = pair.substring(i + 1);
			}
			if ("access_token".equals(key) || ("oauth_token".equals(key) && "".equals(token)))
				token = value;
			else if ("expires_in".equals(key))
				setExpiresIn(value);
		}
	}

	public String getToken() {
		return token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	/**
	 * seconds: the lifetime from now, as text; empty or not a number leaves the expiry unknown.
	 */
	public void setExpiresIn(String seconds) {
		try {
			expiresIn = System.currentTimeMillis() + Long.parseLong(seconds.trim()) * 1000;
		} catch (Exception e) {
			expiresIn = 0;
		}
	}
}
