package com.evdafen.sa;

import com.evdafen.sa.opsconsoleclarify.server.TestOpsConsoleClarifyService;
import com.evdafen.sa.opsconsoleconfig.server.TestOpsConsoleConfigService;
import com.evdafen.sa.opsconsolepermissions.server.TestOpsConsolePermissionsService;
import com.evdafen.sa.servicesmanager.TestCajoServicesManager;
import com.evdafen.sa.servicesmanager.TestServicesServer;
import com.evdafen.sa.utils.TestConfigurator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * All the tests of the Ops Console Services, run by the build. The databases and the services
 * server are started first, so the tests that use the accessors directly find their tables too.
 */
public class TestSuiteOpsConsoleServices {

	public static Test suite() throws Exception {
		TestBase.startOnce();
		TestSuite suite = new TestSuite("Tests for Ops Console Services");
		// testAddService uses the manager that testStartup gets, so the two run in this order
		suite.addTest(new TestCajoServicesManager("testStartup"));
		suite.addTest(new TestCajoServicesManager("testAddService"));
		suite.addTestSuite(TestServicesServer.class);
		suite.addTestSuite(TestConfigurator.class);
		suite.addTest(new TestOpsConsoleConfigService("testPing"));
		suite.addTest(new TestOpsConsolePermissionsService("testPing"));
		suite.addTest(new TestOpsConsoleClarifyService("testPing"));
		return suite;
	}
}
