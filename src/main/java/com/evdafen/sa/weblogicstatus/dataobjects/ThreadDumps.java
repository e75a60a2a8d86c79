/*
 * Serializable map from server name to the text of that server's thread dump.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ThreadDumps implements Serializable {
	private static final long serialVersionUID = -354039066568943903L;

	private Map<String, String> serverNameToDumpMap = new HashMap<>();

	/**
	 * Returns null for a server with no stored dump.
	 */
	public String getDump(String serverName) {
		return serverNameToDumpMap.get(serverName);
	}
	
	/**
	 * A second dump for the same server name replaces the first.
	 */
	public void setDump(String serverName, String dump) {
		serverNameToDumpMap.put(serverName, dump);
	}
}
