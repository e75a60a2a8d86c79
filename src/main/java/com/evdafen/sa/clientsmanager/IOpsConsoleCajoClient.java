package com.evdafen.sa.clientsmanager;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;

/**
 * The interface for all Cajo clients used with the Ops Console project.
 * 
 */
public interface IOpsConsoleCajoClient {
	
	/** Returns the class of the remote service that this client attaches to.
	 */
	public Class<? extends IOpsConsoleService> getCajoServiceClass();

	/** Returns the name of the remote service that this client attaches to.
	 */
	public String getCajoServiceName();

	/**
	 * Instantiates a server object that this Cajo client will use to execute
	 * the methods in the server class.
	 */
	public IOpsConsoleService updateService() throws Exception;
}
