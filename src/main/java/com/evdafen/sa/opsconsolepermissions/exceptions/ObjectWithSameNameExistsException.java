/*
 * Checked exception that carries only a caller-supplied message; its type alone marks the case.
 */
package com.evdafen.sa.opsconsolepermissions.exceptions;

public class ObjectWithSameNameExistsException extends Exception {

	private static final long serialVersionUID = 200334649764275004L;

	public ObjectWithSameNameExistsException(String message) {
		super(message);
	}

}
