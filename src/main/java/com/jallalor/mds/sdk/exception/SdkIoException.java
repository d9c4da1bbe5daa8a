/*
 * IOException subtype for SDK failures; the constructors that take a cause set the message first
 * and then attach the cause with initCause.
 */
package com.jallalor.mds.sdk.exception;

import java.io.IOException;

public class SdkIoException extends IOException{
	
	private static final long serialVersionUID = 1L;
	
	public SdkIoException(){
		super();
	}
	
	public SdkIoException(String msg){
		super(msg);
	}
	
	public SdkIoException(String msg,Throwable cause){
		super(msg);
		// initCause works here because super(msg) leaves the cause unset.
		initCause(cause);
	}
	
	public SdkIoException(Throwable cause){
		// A null cause throws NullPointerException here, because its message is read before
		// anything else.
		super(cause.getMessage());
		initCause(cause);
	}

}
