package com.evdafen.sa.servicesmanager;

/**
 * Every service interface extends this, so clients can check liveness through ping before making
 * real calls.
 */
public interface IOpsConsoleService {
	// Returns true if the service starts correctly
	public Boolean ping() throws Exception;
}
