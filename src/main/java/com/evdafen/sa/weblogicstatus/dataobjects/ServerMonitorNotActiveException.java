/*
 * Checked exception that carries only a message.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

public class ServerMonitorNotActiveException extends Exception{
	private static final long serialVersionUID = -4282068870841596832L;

	public ServerMonitorNotActiveException(String message) {
		super(message);
	}
}
