/*
 * Lists every name bound in the RMI registry on localhost at the configured Cajo port, reaches
 * each through a transparent proxy for IOpsConsoleService, calls ping() and logs the answer; a
 * service that throws is logged as an error and the loop goes on to the next one.
 */
package com.evdafen.sa.utils;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;

import gnu.cajo.utils.extra.TransparentItemProxy;

import java.rmi.registry.LocateRegistry;

import org.apache.log4j.Logger;

/**
 * Checks that every service bound on this host's Cajo port answers ping(), and logs the result.
 */
public class ServiceValidator {
	private static final Logger LOGGER = Logger.getLogger(ServiceValidator.class);

	private static final String CLASS_NAME = "ServiceValidator";

	public static void validate() throws Exception {
		String port = Configurator.getInstance().getPropertyForActiveEnvironment("CAJO_SERVICE_PORT.", "1198");

		// Integer.parseInt throws NumberFormatException on a non-numeric port, which leaves
		// validate() before any service is pinged.
		for (String name : LocateRegistry.getRegistry("localhost", Integer.parseInt(port)).list()) {
			try {
				IOpsConsoleService service = (IOpsConsoleService) TransparentItemProxy.getItem("//localhost:" + port + "/" + name,
						new Class[] {IOpsConsoleService.class});
				LOGGER.info(CLASS_NAME + ".validate() " + name + " ping = " + service.ping());
			} catch (Exception e) {
				LOGGER.error(CLASS_NAME + ".validate() " + name + " does not answer ping", e);
			}
		}
	}
}
