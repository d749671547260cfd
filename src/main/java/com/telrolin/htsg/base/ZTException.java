/*
 * Checked exception for app-level failures, such as a failed asset SQL script in the database
 * tasks; each constructor passes message and cause straight to Exception.
 */
package com.telrolin.htsg.base;

public class ZTException extends Exception {

	private static final long serialVersionUID = -5899926817991529976L;

	public ZTException(){
		super();
	}
	
	public ZTException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ZTException(String detailMessage) {
		super(detailMessage);
	}

	public ZTException(Throwable throwable) {
		super(throwable);
	}


	

}
