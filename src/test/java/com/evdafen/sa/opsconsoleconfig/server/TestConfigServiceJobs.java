/*
 * Exercises the config service through its client singleton: plugin URL lookup, the error raised
 * when the configured database accessor cannot be built, and logging and then deleting a
 * transaction-time record. The accessor test changes a configuration property and a private static
 * field, and puts both back in finally so later tests get the original accessor.
 */
package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsoleconfig.client.OpsConsoleConfigClient;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;
import com.evdafen.sa.utils.Configurator;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Config service jobs the moved tests leave out, through OpsConsoleConfigClient.
 */
public class TestConfigServiceJobs extends TestBase {

	public TestConfigServiceJobs(String name) {
		super(name);
	}

	public void testPluginUrlsComeInTheCallersOrder() {
		// Of the three names asked for, the unknown middle one is dropped and the other two keep
		// the caller's order, so two URLs come back, not three.
		assertEquals(Arrays.asList("http://127.0.0.1/plugins/weblogicstatus.jar", "http://127.0.0.1/plugins/alarmanalysis.jar"),
				OpsConsoleConfigClient.getInstance().getPluginsForUser("PROD", Arrays.asList("WebLogicStatus", "NoSuchPlugin", "AlarmAnalysis")));
	}

	// A configured accessor that cannot be created is reported, not answered with null
	public void testUnknownAccessorIsReported() throws Exception {
		Configurator configurator = Configurator.getInstance();
		// Saved so the finally block can put back the environment's real choice.
		String choice = configurator.getPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_CHOICE.");
		Field accessor = OpsConsoleConfigAccessor.class.getDeclaredField("accessor");
		accessor.setAccessible(true);
		Object current = accessor.get(null);
		configurator.setPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_CHOICE.", "NOSUCHDATABASE");
		// Clearing the cached static accessor makes getInstance build a new one from the changed
		// property instead of returning the old one.
		accessor.set(null, null);
		try {
			OpsConsoleConfigAccessor.getInstance();
			fail("no accessor and no error");
		} catch (IllegalStateException e) {
			// The message must name the key built from the bad choice,
			// "OPS_CONSOLE_CONFIG_DATABASE_" + choice + "_ACCESSOR.", so the failing setting can
			// be found.
			assertTrue(e.getMessage(), e.getMessage().contains("OPS_CONSOLE_CONFIG_DATABASE_NOSUCHDATABASE_ACCESSOR."));
		} finally {
			configurator.setPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_CHOICE.", choice);
			accessor.set(null, current);
		}
	}

	public void testTransactionTimeWithEverythingIsLoggedAndDeleted() {
		OpsConsoleConfigClient client = OpsConsoleConfigClient.getInstance();
		TransactionTimeDO ttDO = new TransactionTimeDO("TEST_ENV2", "TestApplication", "TestTransactionName", "99999", "TestUser", "TestLocation", true);
		ttDO.setEnvironmentStats("heap=512M;threads=40");
		for (int i = 1; i <= 10; i++) {
			// Ten checkpoints at 100, 200 … 1000, each passing 50 as the third argument.
			ttDO.addCheckPoint("chkPoint-" + i, 100 * i, 50);
		}
		assertTrue(client.logTransactionTime(ttDO));
		assertTrue(client.deleteTransactionTime(ttDO));
		// A second delete of the same record returns false, which shows the first one really
		// removed it.
		assertFalse(client.deleteTransactionTime(ttDO));

		// the service refuses a delete without a location
		assertFalse(client.deleteTransactionTime(new TransactionTimeDO("TEST_ENV2", "TestApplication", "TestTransactionName", "99999", "TestUser", null, true)));
	}
}
