/*
 * Checked exception with just a message; callers tell it apart by its class.
 */
package com.evdafen.sa.opsconsolepermissions.exceptions;

public class UnknownObjectException extends Exception {

	private static final long serialVersionUID = 6738315814396983067L;

	public UnknownObjectException(String message) {
		super(message);
	}

}
