/*
 * Serializable holder for a JDBC data source's name and its current active connection count. It
 * also defines String constants for the runtime object and attribute names that go with these
 * values.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;

public class JDBCConnectionPool implements Serializable {
	private static final long serialVersionUID = -1085254049466703311L;

	public static final String RUNTIME_OBJECT_NAME="JDBCServiceRuntime";
	public static final String DATASOURCE_OBJECT_NAME = "JDBCDataSourceRuntimeMBeans";

	public static final String NAME="Name";
    
    public static final String ATTRIBUTE_ACTIVE_CONNECTIONS_CURRENT_COUNT="ActiveConnectionsCurrentCount";
    public static final String ATTRIBUTE_NAME="Name";
    
    /**
     * Lists the two attribute names. NAME and ATTRIBUTE_NAME hold the same string.
     */
    public static final String[] attributes = new String[] {
    	ATTRIBUTE_ACTIVE_CONNECTIONS_CURRENT_COUNT,
    	ATTRIBUTE_NAME
    };

	/**
	 * Stored as Integer but read and written as int. Before any setter runs, toString gives
	 * "JDBCConnectionPool: Name= ActiveConnections=0".
	 */
	private Integer activeConnectionsCurrentCount = 0;
    private String name = "";

	public int getActiveConnectionsCurrentCount() {
    	return activeConnectionsCurrentCount;
    }

	public String getName() {
		return name;
	}

	public void setActiveConnectionsCurrentCount(int value) {
		this.activeConnectionsCurrentCount = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
    public String toString() {
        String text = "JDBCConnectionPool: "
        		+ "Name=" + name
        		+ " ActiveConnections=" + activeConnectionsCurrentCount;
    	
        return text;
    }
}
