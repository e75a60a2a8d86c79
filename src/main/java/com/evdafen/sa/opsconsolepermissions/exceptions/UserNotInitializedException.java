/*
 * Checked exception holding only a message; the class itself names the condition.
 */
package com.evdafen.sa.opsconsolepermissions.exceptions;

public class UserNotInitializedException extends Exception {

	private static final long serialVersionUID = -1160905570619002074L;

	public UserNotInitializedException(String message) {
		super(message);
	}

}
