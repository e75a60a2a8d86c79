/*
 * Maps the four ticketing servers to host names read from configuration for the active
 * environment, each with a number from 1 to 4 and a display label. The host names are read once,
 * when the enum is first loaded. A missing property becomes an empty string. getServerEnum does an
 * exact, case-sensitive match and returns null when nothing matches.
 */
package com.evdafen.sa.opsconsoleclarify.dataobjects;

import com.evdafen.sa.utils.Configurator;

public enum ServerEnum {
	
ServerOne   (Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_1_HOST."),
			1,
			"Server 1"),
ServerTwo   (Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_2_HOST."),
			2,
			"Server 2"),
ServerThree (Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_3_HOST."),
			3,
			"Server 3"),
ServerFour  (Configurator.getInstance().getPropertyForActiveEnvironment("TICKETING_SERVICES_SERVER_4_HOST."),
			4,
			"Server 4"),

;

// -----------------------------------------------------------------------------
// Data members
// ----------------------------------------------------------------------------
	public String hostName;
	public int number;
	public String displayName;


	ServerEnum(String hostName, int number, String displayName) 
	{
		this.hostName = (hostName != null) ? hostName : "";
		this.number = number;
		this.displayName = displayName;
	}

	public static ServerEnum getServerEnum(String hostName)
	{
		ServerEnum result = null;
		for (ServerEnum value : ServerEnum.values())
		{
			// The loop never stops early, so if two servers share a host name the later one in
			// declaration order is returned.
			if (value.hostName.equals(hostName))
				result = value;
		}
		
		return result;
	}
}
