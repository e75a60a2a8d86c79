package com.evdafen.sa;

import com.evdafen.sa.servicesmanager.CajoServicesManager;

import junit.framework.TestCase;

import standin.SchemaLoader;
import standin.StandIns;

/**
 * Base of the tests that reach the services through their clients. Once per JVM it loads the
 * database schemas and the test rows, starts the stand-ins and then the services server the way
 * CajoServicesManager.main does.
 */
public abstract class TestBase extends TestCase {

	private static boolean started;

	public TestBase(String name) {
		super(name);
	}

	public static synchronized void startOnce() throws Exception {
		if (!started) {
			// The flag is set before the loads, so a start that fails is not tried again by the
			// next test's setUp.
			started = true;
			SchemaLoader.load("db/");
			SchemaLoader.load("testdata/");
			StandIns.start();
			CajoServicesManager.main(new String[0]);
		}
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Every test's setUp calls this; only the first call in the JVM does the work.
		startOnce();
	}
}
