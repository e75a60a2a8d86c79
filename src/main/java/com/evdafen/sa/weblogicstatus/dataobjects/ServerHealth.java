/*
 * Serializable holder for a server's health and state strings, both empty until set, with
 * constants naming the two attributes.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;

public class ServerHealth implements Serializable {
	private static final long serialVersionUID = -432066066814185934L;

    public static final String ATTRIBUTE_HEALTHSTATE="HealthState";
    public static final String ATTRIBUTE_STATE="State";

    public static final String[] attributes = new String[] {ATTRIBUTE_HEALTHSTATE, ATTRIBUTE_STATE};

    /**
     * Package-private, so other classes in this package can read or assign these fields directly,
     * bypassing the accessors.
     */
    String health = "";
    String state = "";
    
    public String getHealth() {
    	return health;
    }
    
    public String getState() {
    	return state;
    }
    
    public void setHealth(String health) {
    	this.health = health;
    }

	public void setState(String state) {
		this.state = state;
	}

	@Override
    public String toString() {
        String text = "ServerHealth: "
        		+ "Health=" + health
        		+ " State=" + state;
    	
    	return text;
    }
}
