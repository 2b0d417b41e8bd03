package com.branoren.turboradio.weibo.oauth;

/**
 * An error of the login page itself, e.g. the page could not be loaded.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = -992704825747742270L;

	public DialogError(String message) {
		super(message);
	}
}
