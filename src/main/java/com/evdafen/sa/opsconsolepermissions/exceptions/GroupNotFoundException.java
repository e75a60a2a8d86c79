package com.evdafen.sa.opsconsolepermissions.exceptions;

/**
 * Thrown when a group id names no stored group.
 */
public class GroupNotFoundException extends Exception {

	private static final long serialVersionUID = 6234404206366893607L;

	/**
	 * The message is the only detail given; no cause is chained.
	 */
	public GroupNotFoundException(String message) {
		super(message);
	}

}
