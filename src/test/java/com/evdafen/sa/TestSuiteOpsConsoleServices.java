package com.evdafen.sa;

import com.evdafen.sa.alarmanalysis.server.TestAlarmAnalysisJobs;
import com.evdafen.sa.alarmanalysis.server.TestAlarmAnalysisService;
import com.evdafen.sa.associatedalarms.server.TestAssociatedAlarmsJobs;
import com.evdafen.sa.associatedalarms.server.TestAssociatedAlarmsService;
import com.evdafen.sa.mailboxstatus.server.TestMailboxStatusJobs;
import com.evdafen.sa.mailboxstatus.server.TestMailboxStatusService;
import com.evdafen.sa.opsconsoleclarify.server.TestClarifyServiceJobs;
import com.evdafen.sa.opsconsoleclarify.server.TestOpsConsoleClarifyService;
import com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigAccessor;
import com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigClarifyAccessorTest;
import com.evdafen.sa.opsconsoleconfig.server.TestConfigServiceJobs;
import com.evdafen.sa.opsconsoleconfig.server.TestOpsConsoleConfigService;
import com.evdafen.sa.opsconsolepermissions.server.TestClarifyDatabaseAccessor;
import com.evdafen.sa.opsconsolepermissions.server.TestOpsConsolePermissionsService;
import com.evdafen.sa.opsconsolepermissions.server.TestPermissionsServiceJobs;
import com.evdafen.sa.servicesmanager.TestCajoServicesManager;
import com.evdafen.sa.servicesmanager.TestServicesServer;
import com.evdafen.sa.summaryanalyzer.server.TestSummaryAnalyzerJobs;
import com.evdafen.sa.summaryanalyzer.server.TestSummaryAnalyzerService;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.TestConfigurator;
import com.evdafen.sa.weblogicstatus.client.WebLogicStatusClient;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;
import com.evdafen.sa.weblogicstatus.server.TestSuiteWebLogicStatusClient;
import com.evdafen.sa.weblogicstatus.server.TestWebLogicStatusJobs;
import com.evdafen.sa.weblogicstatus.server.TestWebLogicStatusService;

import java.lang.reflect.Field;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * All the tests of the Ops Console Services, run by the build. The databases and the services
 * server are started first, so the tests that use the accessors directly find their tables too.
 */
public class TestSuiteOpsConsoleServices {

	private static final String CONFIG_CHOICE = "OPS_CONSOLE_CONFIG_DATABASE_CHOICE.";

	public static Test suite() throws Exception {
		// This runs before the suite is built, so configAccessorTest below reads the configuration
		// of a started server. Tests that do not extend TestBase still find the databases.
		TestBase.startOnce();
		TestSuite suite = new TestSuite("Tests for Ops Console Services");
		// testAddService uses the manager that testStartup gets, so the two run in this order
		suite.addTest(new TestCajoServicesManager("testStartup"));
		suite.addTest(new TestCajoServicesManager("testAddService"));
		suite.addTestSuite(TestServicesServer.class);
		suite.addTestSuite(TestConfigurator.class);
		suite.addTestSuite(TestOpsConsoleConfigService.class);
		suite.addTestSuite(TestConfigServiceJobs.class);
		// The same accessor test runs once per config database. Each run switches the choice in
		// setUp and restores it in tearDown.
		suite.addTest(configAccessorTest("CLARIFY"));
		suite.addTest(configAccessorTest("MYSQL"));
		suite.addTestSuite(TestOpsConsolePermissionsService.class);
		suite.addTestSuite(TestClarifyDatabaseAccessor.class);
		suite.addTestSuite(TestPermissionsServiceJobs.class);
		// before the moved Clarify test, which stops the log reader of this JVM at its end
		suite.addTestSuite(TestClarifyServiceJobs.class);
		suite.addTestSuite(TestOpsConsoleClarifyService.class);
		suite.addTestSuite(TestWebLogicStatusService.class);
		suite.addTestSuite(TestWebLogicStatusJobs.class);
		// the jobs test waits for the first mailbox snapshot, which the moved test expects
		suite.addTestSuite(TestMailboxStatusJobs.class);
		suite.addTestSuite(TestMailboxStatusService.class);
		suite.addTestSuite(TestAssociatedAlarmsService.class);
		suite.addTestSuite(TestAssociatedAlarmsJobs.class);
		suite.addTestSuite(TestAlarmAnalysisService.class);
		suite.addTestSuite(TestAlarmAnalysisJobs.class);
		suite.addTestSuite(TestSummaryAnalyzerService.class);
		suite.addTestSuite(TestSummaryAnalyzerJobs.class);
		// This runs last. Its tearDown removes the cluster by the admin URL the client test
		// registers.
		suite.addTest(withoutClusterSavedBy(TestSuiteWebLogicStatusClient.suite(), "wl-admin.example"));
		return suite;
	}

	// The test saves the cluster it discovers; remove it after, so the next start of the service finds only real clusters
	private static Test withoutClusterSavedBy(Test test, final String adminUrl) {
		return new TestSetup(test) {
			@Override
			protected void tearDown() throws Exception {
				// The delete is given a configuration that carries only the admin URL.
				WebLogicClusterConfiguration saved = new WebLogicClusterConfiguration();
				saved.setAdminUrl(adminUrl);
				WebLogicStatusClient.getInstance().deleteClusterConfiguration(saved);
			}
		};
	}

	// The config accessor test, run against the config database the choice names
	private static Test configAccessorTest(final String choice) {
		// This is read while the suite is built, before either run changes it, so both tearDowns
		// restore the original choice.
		final String active = Configurator.getInstance().getPropertyForActiveEnvironment(CONFIG_CHOICE);
		// The suite name carries the choice, so the two runs can be told apart in the report.
		return new TestSetup(new TestSuite(OpsConsoleConfigClarifyAccessorTest.class, "OpsConsoleConfigClarifyAccessorTest " + choice)) {
			@Override
			protected void setUp() throws Exception {
				useConfigDatabase(choice);
			}

			@Override
			protected void tearDown() throws Exception {
				useConfigDatabase(active);
			}
		};
	}

	private static void useConfigDatabase(String choice) throws Exception {
		// The order matters: first the choice, then a connection reopened for it, then the cached
		// accessor dropped, so the next getInstance uses the new database.
		Configurator.getInstance().setPropertyForActiveEnvironment(CONFIG_CHOICE, choice);
		ConnectionsUtils.refreshOpsConsoleConfigDatabaseConnection();
		// the accessor keeps the class it picked first; forget it so the next getInstance picks again
		Field accessor = OpsConsoleConfigAccessor.class.getDeclaredField("accessor");
		accessor.setAccessible(true);
		// The field is static, so the instance argument is null.
		accessor.set(null, null);
	}
}
