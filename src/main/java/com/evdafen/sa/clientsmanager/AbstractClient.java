package com.evdafen.sa.clientsmanager;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * Implements most of the standard functionality for a Cajo client.
 * 
 * This class contains most of what an OSC client does that is not specific 
 * to a particular service or client functionality.  Specifically, the following are all
 * handled here (but can be overridden if needed):
 *   o Handling exceptions
 *   o Retrieving service
 */
public abstract class AbstractClient implements IOpsConsoleCajoClient {
		
	private static final Logger LOGGER = Logger.getLogger(AbstractClient.class);
	
	String cajoServiceName;
	Class<? extends IOpsConsoleService> cajoServiceClass;
	IOpsConsoleService service;
	
	/**
	 * Registration happens during construction, so the manager is created first and reads the
	 * server list and port on the first client built; the map key is the runtime subclass name.
	 */
	protected AbstractClient(String cajoServiceName, Class<? extends IOpsConsoleService> cajoServiceClass)  {
		this.cajoServiceName = cajoServiceName;
		this.cajoServiceClass = cajoServiceClass;
		//Auto register ourselves
		CajoClientsManager.getInstance().registerClient(this);
	}

	/** 
	 * Unwraps the target exception of an InvocationTargetException; any other
	 * exception is returned unchanged.
	 */
	protected Exception getNestedException(Exception exception) {
		Exception result;
		if (exception instanceof InvocationTargetException) {
			InvocationTargetException ite = (InvocationTargetException) exception;
			// The cast assumes the wrapped target is an Exception; a target that is an Error would
			// make it throw ClassCastException.
			result = (Exception) ite.getTargetException();
		}
		else {
			result = exception;
		}
		return result;
	}

	protected IOpsConsoleService getService() throws Exception {
		if (service == null) {
			// The lock is on the class, so lazy lookups for every client instance are serialized;
			// the second null check stops a waiting thread from looking up again.
			synchronized (AbstractClient.class) {
				if (service == null) {
					retrieveServiceInstance();
				}
			}
		}
		return service;
	}

	protected void setService( IOpsConsoleService inService )
	{
		service = inService;
	}
	
	protected boolean isServiceInitialized() {
		return (service != null);
	}

	public boolean ping() throws Exception {
		LOGGER.info("AbstractClient.ping() Entry");
		boolean result = false;
		try {
			result = getService().ping();
		}
		catch (Exception e) {
			Exception e1 = getNestedException( e );
			// Callers see the remote service's own exception rather than the reflection wrapper.
			throw e1;
		}
		LOGGER.info("AbstractClient.ping() Exit");
		return result;
	}

	@Override
	public Class<? extends IOpsConsoleService> getCajoServiceClass() {
		return cajoServiceClass;
	}

	@Override
	public String getCajoServiceName() {
		return cajoServiceName;
	}

	/**
	 * This always goes back to the manager, even when a service is already held, which is what
	 * lets updateService replace a dead proxy.
	 */
	protected synchronized IOpsConsoleService retrieveServiceInstance() 
	throws Exception {
		
		service = CajoClientsManager.getInstance().retrieveServiceInstance(this);
		// The manager returns null when every sorted server fails the lookup, so that case is
		// turned into an exception here.
		if (service == null) {
			String message = "No " + cajoServiceName + " service found";
			LOGGER.error("retrieveServiceInstance() " + message);
			throw new Exception(message);
		}
		return service;
	}

	@Override
	public IOpsConsoleService updateService() throws Exception {
		IOpsConsoleService service = retrieveServiceInstance(); 
      return service;
	}

}
