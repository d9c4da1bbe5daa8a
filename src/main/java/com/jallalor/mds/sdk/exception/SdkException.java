/*
 * Checked SDK error that is an IOException through SdkIoException, so IOException handlers also
 * catch it; each constructor passes straight to the parent.
 */
package com.jallalor.mds.sdk.exception;

public class SdkException extends SdkIoException{
	
	private static final long serialVersionUID = 1L;

	public SdkException(){
		super();
	}
	
	public SdkException(String str){
		super(str);
	}
	
	public SdkException(String message,Throwable cause){
		super(message,cause);
	}
	
	public SdkException(Throwable cause){
		super(cause);
	}

}
