/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: the
 * checked failure of a bus operation.
 */
package com.tibco.tibrv;

public class TibrvException extends Exception {
	private static final long serialVersionUID = 1L;

	public TibrvException(String message) {
		super(message);
	}

	public TibrvException(String message, Throwable cause) {
		super(message, cause);
	}
}
