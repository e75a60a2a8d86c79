/*
 * JUnit 3 tests for the manager that do their work only when Configurator reports a local run.
 * testStartup stores the singleton in the static _manager and testAddService binds a service
 * through it, so they depend on running in that order.
 */
package com.evdafen.sa.servicesmanager;

import com.evdafen.sa.TestSuiteOpsConsoleServices;
import com.evdafen.sa.opsconsoleclarify.server.IOpsConsoleClarifyService;
import com.evdafen.sa.opsconsoleclarify.server.OpsConsoleClarifyService;
import com.evdafen.sa.utils.Configurator;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class TestCajoServicesManager extends TestCase {
	private static final Logger LOGGER = Logger.getLogger(TestSuiteOpsConsoleServices.class);

	private static final String CLASS_NAME = "TestCajoServicesManager";

	/**
	 * Shared between test methods; stays null if testStartup did not run first or getInstance
	 * failed.
	 */
	private static CajoServicesManager _manager;

    public TestCajoServicesManager(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
    	super.setUp();
    }

    protected void tearDown() throws Exception {
    	super.tearDown();
    }

    /**
     * When not running locally nothing is asserted and the remote service is assumed to be up.
     */
    public void testStartup() {
		LOGGER.info(CLASS_NAME+".testStartup() Entry");

		// If running local then instantiate the manager
		// Otherwise just assume the service is already running
		if (Configurator.getInstance().isRunningLocal()) {
			LOGGER.info(CLASS_NAME+".init() running with LOCAL service");

			try {
				_manager = CajoServicesManager.getInstance();
			} catch (Exception e) {
				LOGGER.error("TestCajoServicesManager Exception: ", e);
			}

			assertNotNull(_manager);

		} else {
			LOGGER.info(CLASS_NAME+".init() running with REMOTE service");
		}
    }

    public void testAddService() {
		LOGGER.info(CLASS_NAME+".testAddService() Entry");

		// Only run this test if running local
		if (Configurator.getInstance().isRunningLocal()) {
			boolean result = false;

			try {
				// With _manager null the NullPointerException is caught and logged, result stays
				// false and assertTrue fails.
				result = _manager.addService(new OpsConsoleClarifyService(), IOpsConsoleClarifyService.CAJO_SERVICE_NAME);
			} catch (Exception e) {
				LOGGER.error("TestCajoServicesManager Exception: ", e);
			}

			assertTrue(result);
		}
    }
}
