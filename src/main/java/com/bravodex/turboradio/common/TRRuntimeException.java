/*
 * Unchecked counterpart of TRException; both constructors set isExit explicitly.
 */
package com.bravodex.turboradio.common;

public class TRRuntimeException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	private boolean isExit;
	
	public TRRuntimeException(boolean isExit){
		this.isExit = isExit;
	}
	
	public boolean isExit(){
		return isExit;
	}
	
	public TRRuntimeException(boolean isExit,String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
		this.isExit = isExit;
	}
}
