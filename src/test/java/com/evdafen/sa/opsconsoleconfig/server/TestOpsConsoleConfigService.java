/*
 * Runs JUnit 3 style tests, with a name constructor, setUp, tearDown and testX methods, against a
 * live ops console config service through the OpsConsoleConfigClient singleton. They cover ping,
 * listing applications, environments and keys, plugin URL lookup, a put, read, overwrite and
 * delete cycle for config values, function usage logging and transaction time logging. Several
 * assertions depend on data already present in the target store, such as ten or more applications
 * and PluginUrl entries for PROD. The write tests clear their test row before starting and delete
 * it again at the end, so reruns begin from the same state.
 */
package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsoleconfig.client.OpsConsoleConfigClient;
import com.evdafen.sa.opsconsoleconfig.dataobjects.FunctionUsageDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TestOpsConsoleConfigService extends TestBase {
	private final static Logger LOGGER = Logger.getLogger(TestOpsConsoleConfigService.class);
	@SuppressWarnings("unused")
	private final static String CLASS_NAME = "TestOpsConsoleConfigService";

	private final static String TEST_ENVIRONMENT = "TEST_ENV1";
	/**
	 * This environment name is expected to match no stored rows and is used for the empty-result
	 * lookup.
	 */
	private final static String MISSING_TEST_ENVIRONMENT = "..........";
	
	private final static String TEST_USER = "TestUser";
	
	private final static String TEST_DEPARTMENT = "99999";
	
	private final static String TEST_APPLICATION = "TestApplication";
	@SuppressWarnings("unused")
	private final static boolean TEST_CITRIX_ACTIVE = false;
	private final static String TEST_FUNCTION_NAME = "TestFunctionName";
	
	private final static String TEST_KEY = "TestKey";
	private final static String TEST_LOCATION = "Test'Location";
	
	private final static String TEST_TRANSACTION_NAME = "TestTransactionName";
	
	private final static String TEST_VALUE_1 = "TestValue1";
	private final static String TEST_VALUE_2 = "TestValue2";
	
    protected OpsConsoleConfigClient _client;
    
	public TestOpsConsoleConfigService(String name) {
		super(name);
		// Every test instance shares the client returned by getInstance.
		_client = OpsConsoleConfigClient.getInstance();
	}
	
	protected OpsConsoleConfigClient getClient() {
		return(_client);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testPing() throws Exception {
		LOGGER.info("TestOpsConsoleConfigService.testPing() Entry");
		boolean result = getClient().ping();
		assertTrue(result);
	}
	
	public void testGetOpsConsoleApplications() {
		LOGGER.info("TestOpsConsoleConfigService.testGetOpsConsoleApplications() Entry");
		List<String> apps = getClient().getOpsConsoleApplications();
		for (String app : apps) {
			LOGGER.info("TestOpsConsoleConfigService.testOpsConsoleConfigService() app = "+app);
		}
		// These thresholds assume the target store already holds at least 10 applications, and
		// more than 5 environments and keys.
		assertTrue(apps.size() >= 10);
	}
	
	public void testGetOpsConsoleEnvironments() {
		LOGGER.info("TestOpsConsoleConfigService.testGetOpsConsoleEnvironments() Entry");
		List<String> envs = getClient().getOpsConsoleEnvironments();
		for (String env : envs) {
			LOGGER.info("TestOpsConsoleConfigService.testOpsConsoleConfigService() env = "+env);
		}
		assertTrue(envs.size() > 5);
	}
	
	public void testGetOpsConsoleKeys() {
		LOGGER.info("TestOpsConsoleConfigService.testGetOpsConsoleKeys() Entry");
		List<String> keys = getClient().getOpsConsoleKeys();
		for (String key : keys) {
			LOGGER.info("TestOpsConsoleConfigService.testOpsConsoleConfigService() key = "+key);
		}
		assertTrue(keys.size() > 5);
	}
	
	public void testGetPluginsForUser() {
		LOGGER.info("TestOpsConsoleConfigService.testGetPluginsForUser() Entry");
		// All PluginUrl entries for PROD are read with null user and application arguments. Their
		// application names are then sent back, and the test expects exactly one URL for each
		// plugin.
		List<OpsConsoleConfigDO> configDOs = getClient().getOpsConsoleConfig("PROD", null, null, "PluginUrl");
		List<String> plugins = new ArrayList<String>(configDOs.size());
		for(OpsConsoleConfigDO configDO : configDOs) {
			plugins.add(configDO.getApplication());
		}
		List<String> urls = getClient().getPluginsForUser("PROD", plugins);
		assertEquals(plugins.size(), urls.size());
	}
	
	public void testConfigValues() {
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() Entry");
		
		// The delete clears a row left by an earlier run. Its result is only logged, because the
		// row may not exist.
		boolean result = getClient().deleteOpsConsoleConfig(TEST_ENVIRONMENT, TEST_USER, TEST_APPLICATION, TEST_KEY);
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() delete result = "+result);
		
		result = getClient().putOpsConsoleConfig(TEST_ENVIRONMENT, TEST_USER, TEST_APPLICATION, TEST_KEY, TEST_VALUE_1);
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() insert result = "+result);
		assertTrue(result);
		
		List<OpsConsoleConfigDO> results = getClient().getOpsConsoleConfig(TEST_ENVIRONMENT, TEST_USER, TEST_APPLICATION, TEST_KEY);
		assertTrue(results.size() == 1);
		OpsConsoleConfigDO configDO = results.get(0);
		assertEquals(TEST_ENVIRONMENT, configDO.getEnvironment());
		assertEquals(TEST_USER, configDO.getNtLogin());
		assertEquals(TEST_APPLICATION, configDO.getApplication());
		assertEquals(TEST_KEY, configDO.getKey());
		assertEquals(TEST_VALUE_1, configDO.getValue());
		
		// The second put uses the same environment, user, application and key. The read that
		// follows must return TEST_VALUE_2, so the earlier value has been replaced.
		result = getClient().putOpsConsoleConfig(TEST_ENVIRONMENT, TEST_USER, TEST_APPLICATION, TEST_KEY, TEST_VALUE_2);
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() delete result = "+result);
		assertTrue(result);
		
		String value = getClient().getOpsConsoleConfigValue(TEST_ENVIRONMENT, TEST_USER, TEST_APPLICATION, TEST_KEY);
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() value = "+value);
		assertEquals(TEST_VALUE_2, value);
		
		// The delete must report success here, because the row was written above.
		result = getClient().deleteOpsConsoleConfig(TEST_ENVIRONMENT, TEST_USER, TEST_APPLICATION, TEST_KEY);
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() delete result = "+result);
		assertTrue(result);

		LOGGER.info("*");
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() NOTE: The next test WILL cause an expected exception");
		LOGGER.info("*");
		// A null application makes the put fail. The client is expected to return false rather
		// than throw, since nothing here catches an exception.
		result = getClient().putOpsConsoleConfig(TEST_ENVIRONMENT, TEST_USER, null, TEST_KEY, TEST_VALUE_1);
		LOGGER.info("TestOpsConsoleConfigService.testConfigValues() insert result = "+result);
		assertTrue(! result);
	}
	
	public void testLogFunctionUsage() {
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() Entry");
		
		// The delete clears any usage row left by an earlier run, and its result is not asserted.
		boolean result = getClient().deleteFunctionUsage(TEST_ENVIRONMENT, TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() delete result = "+result);
		
		// The void overload is called first, and the one-second pause gives the write time to
		// complete before the query. An interruption during the sleep is ignored.
		getClient().logFunctionUsage(TEST_ENVIRONMENT, TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() logFunctionUsage complete");
		
		try {
			Thread.sleep(1000);
		} catch(Exception e) {
			// don't really care
		}
		List<FunctionUsageDO> results = getClient().getFunctionUsage(TEST_ENVIRONMENT, TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() getFunctionUsage num results returned = "+results.size());
		assertTrue(results.size() == 1);
		FunctionUsageDO usageDO = results.get(0);
		assertEquals(TEST_ENVIRONMENT, usageDO.getEnvironment());
		assertEquals(TEST_USER, usageDO.getNtLogin());
		assertEquals(TEST_DEPARTMENT, usageDO.getDepartment());
		assertEquals(TEST_APPLICATION, usageDO.getApplication());
		assertEquals(TEST_FUNCTION_NAME, usageDO.getFunctionName());
		
		// Identical filters with the missing environment must return an empty list.
		results = getClient().getFunctionUsage(MISSING_TEST_ENVIRONMENT, TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() getFunctionUsage num results returned = "+results.size());
		assertTrue(results.size() == 0);

		// Logging the same combination again through the object overload must return true, but the
		// row count afterwards must still be 1. Repeated logging for one key therefore does not
		// add rows.
		usageDO = new FunctionUsageDO(TEST_ENVIRONMENT, TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		result = getClient().logFunctionUsage(usageDO);
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() logFunctionUsage result = "+result);
		assertTrue(result);
		
		results = getClient().getFunctionUsage(TEST_ENVIRONMENT, TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() getFunctionUsage num results returned = "+results.size());
		assertTrue(results.size() == 1);
		
		LOGGER.info("*");
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() NOTE: The next test WILL cause an expected exception");
		LOGGER.info("*");
		usageDO = new FunctionUsageDO(TEST_ENVIRONMENT, null, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		// A null login is expected to fail inside the call and be logged. Nothing is asserted, and
		// the test only requires that no exception reaches it.
		getClient().logFunctionUsage(TEST_ENVIRONMENT, null, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		
		// Final cleanup must succeed, which also confirms that the usage row existed.
		result = getClient().deleteFunctionUsage(TEST_ENVIRONMENT, TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		LOGGER.info("TestOpsConsoleConfigService.testLogFunctionUsage() delete result = "+result);
		assertTrue(result);
	}
	
	public void testLogTransactionTimes() {
		boolean result = true;
		LOGGER.info("TestOpsConsoleConfigService.testLogTransactionTimes() Entry");
		
		// The constructor takes its arguments in this order: environment, application, transaction
		// name, department, user, location, then a boolean flag. The test only checks that logging
		// reports success.
		TransactionTimeDO ttDO = new TransactionTimeDO(TEST_ENVIRONMENT, TEST_APPLICATION, TEST_TRANSACTION_NAME, TEST_DEPARTMENT, TEST_USER, TEST_LOCATION, false);
		result = getClient().logTransactionTime(ttDO);
		LOGGER.info("TestOpsConsoleConfigService.testLogTransactionTimes() logTransactionTime result = "+result);
		assertTrue(result);
		
		assertTrue(result);
	}
}
