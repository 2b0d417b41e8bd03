/*
 * Checked application exception with the usual message and cause constructors and an isExit flag.
 * Only the boolean constructor sets the flag; the others leave it false.
 */
package com.bravodex.turboradio.common;

public class TRException extends Exception {
	private static final long serialVersionUID = 1L;
	private boolean isExit;
	
	public TRException(){
		super();
	}
	
	public TRException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	
	public TRException(String detailMessage){
		super(detailMessage);
	}
	
	public TRException(Throwable throwable){
		super(throwable);
	}
	
	public TRException(boolean isExit){
		this.isExit = isExit;
	}
	
	public boolean isExit(){
		return isExit;
	}
}
