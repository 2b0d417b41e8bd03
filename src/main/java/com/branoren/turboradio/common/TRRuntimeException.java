/*
 * Unchecked counterpart of TRException that carries an isExit flag given at construction,
 * optionally with a message and a cause.
 */
package com.branoren.turboradio.common;

public class TRRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private boolean isExit;
	public TRRuntimeException(boolean isExit) {
		super();
		this.isExit = isExit;
	}
	public boolean isExit() {
		return isExit;
	}
	
	public TRRuntimeException(boolean isExit, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.isExit = isExit;
	}
	

}
