/*
 * Fixed set of four servers. Each server's T3 URL and host are read from Configurator for the
 * active environment when the enum is initialised. A server counts as existing only when its host
 * value is present.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import com.evdafen.sa.utils.Configurator;

public enum ServerEnum {
	/**
	 * Each constant's last two arguments are its number (1 to 4) and its display name.
	 */
	ServerOne(Configurator.getInstance().getPropertyForActiveEnvironment("WEBLOGIC_SERVER_1_T3_URL."),
			  Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_1_HOST."),
			  1, "Server 1"),
	ServerTwo(Configurator.getInstance().getPropertyForActiveEnvironment("WEBLOGIC_SERVER_2_T3_URL."),
			Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_2_HOST."),
			2, "Server 2"),
	ServerThree(Configurator.getInstance().getPropertyForActiveEnvironment("WEBLOGIC_SERVER_3_T3_URL."),
			Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_3_HOST."),
			  3, "Server 3"),
	ServerFour(Configurator.getInstance().getPropertyForActiveEnvironment("WEBLOGIC_SERVER_4_T3_URL."),
			Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_4_HOST."),
			4, "Server 4");

	public String T3address;
	public String address;
	public int number;
	public String displayName;
	public boolean exists;
	
	/**
	 * Null properties become empty strings. exists depends only on the host address, not the T3
	 * address, and each existing server's name and address is printed to standard output.
	 */
	ServerEnum(final String T3address, final String address, int number, String displayName) {
		this.T3address = (T3address != null) ? (T3address) : "";
		this.address = (address != null) ? (address) : "";
		this.number = number;
		this.displayName = displayName;
		this.exists = (this.address.length() > 0);
		if (exists) {
			System.out.println(displayName + ": " + address);
		}
	}
	
	/**
	 * Linear search by number: 3 gives ServerThree, and any number outside 1 to 4 gives null.
	 */
	public static ServerEnum getServerNumbered(int number) {
		ServerEnum result = null;
		for (ServerEnum value : ServerEnum.values()) {
			if (value.number == number) {
				result = value;
				break;
			}
		}
		return result;
	}
}
