/*
 * Checked exception base whose isExit flag is set only by the boolean constructor and is false for
 * every other constructor.
 */
package com.branoren.turboradio.common;

public class TRException extends Exception {
	private static final long serialVersionUID = 1L;
	private boolean isExit;

	public TRException() {
	}

	public TRException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TRException(String detailMessage) {
		super(detailMessage);
	}

	public TRException(Throwable throwable) {
		super(throwable);
	}
	
	public TRException(boolean isExit) {
		super();
		this.isExit = isExit;
	}
	
	public boolean isExit() {
		return isExit;
	}
}
