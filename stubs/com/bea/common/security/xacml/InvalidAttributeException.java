/*
 * Stand-in for WebLogic's com.bea.common.security.xacml.InvalidAttributeException (WebLogic is not
 * available here): a checked exception for an attribute value that cannot be used.
 */
package com.bea.common.security.xacml;

public class InvalidAttributeException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidAttributeException(String message) {
		super(message);
	}
}
