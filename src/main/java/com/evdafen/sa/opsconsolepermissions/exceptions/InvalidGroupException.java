package com.evdafen.sa.opsconsolepermissions.exceptions;

/**
 * Thrown when a group cannot be used for the requested operation.
 */
public class InvalidGroupException extends Exception {

	private static final long serialVersionUID = 123841565331409589L;

	/**
	 * Carries only a message; there is no constructor that takes a cause.
	 */
	public InvalidGroupException(String message) {
		super(message);
	}

}
