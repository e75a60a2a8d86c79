/*
 * Integration tests that call the accessor from OpsConsoleConfigClarifyAccessor.getInstance()
 * directly, reading and writing real records through it rather than going through
 * OpsConsoleConfigService and its checks. The config and function usage tests are round trips:
 * clear leftover rows, write, read back and compare fields, then delete. They rely on records
 * persisting between calls and on nothing else writing the same test keys at the same time.
 * Failures in the read-only tests fail at once. Failures inside round-trip steps are logged and
 * turned into false or null, so the next assertion reports them.
 */
package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.opsconsoleconfig.dataobjects.FunctionUsageDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;

import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * As a JUnit 3 TestCase, each public void method whose name starts with test is run on its own,
 * with setUp before it and tearDown after it.
 */
public class OpsConsoleConfigClarifyAccessorTest extends TestCase
{
	private static final Logger LOGGER = Logger
			.getLogger(OpsConsoleConfigClarifyAccessorTest.class);
	private static final String CLASS_NAME = "OpsConsoleConfigClarifyAccessorTest";
	
	private static final String TEST_ENVIRONMENT = "TEST_ENV1";
	/**
	 * An environment value expected to match no stored record, so the lookup that uses it must
	 * return an empty list rather than null.
	 */
	private static final String MISSING_TEST_ENVIRONMENT = "..........";
	private static final String TEST_USER = "TestUser";
	private static final String TEST_DEPARTMENT = "99999";
	private static final String TEST_APPLICATION = "TestApplication";
	/**
	 * Passed as the last argument of the TransactionTimeDO constructor in testLogTransactionTime.
	 */
	private static final boolean TEST_CITRIX_ACTIVE =  false;
	private static final String TEST_FUNCTION_NAME = "TestFunctionName";
	private static final String TEST_KEY = "TestKey";
	/**
	 * Contains an apostrophe, so testLogTransactionTime sends a quote character through
	 * logTransactionTime and still expects true.
	 */
	private static final String TEST_LOCATION = "Test'Location";
	private static final String TEST_TRANSACTION_NAME = "TestTransactionName";
	private static final String TEST_VALUE_1 = "TestValue1";
	private static final String TEST_VALUE_2 = "TestValue2";
		
	/**
	 * Set in setUp and cleared in tearDown, so it holds a value only while a single test runs.
	 */
	OpsConsoleConfigAccessor _client;
	
	/**
	 * Tests always go through this method rather than the field, so a subclass that overrides it
	 * changes the accessor used by every test.
	 */
	protected OpsConsoleConfigAccessor getClient()
	{
		return _client;
	}
	
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		_client = OpsConsoleConfigClarifyAccessor.getInstance();
	}
	
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
		_client = null;
	}
	
	public void testGetApplications() 
	{
		List<String> results = null;
		try
		{
			results = getClient().getApplications();
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			fail(e.getMessage());
		}

		// Only non-null is asserted; the size is just logged because it depends on what the store
		// holds.
		assertNotNull(results);
		LOGGER.info("results.size()=" + results.size());	
	}
	
	public void testGetEnvironments()
	{
		List<String> results = null;
		try
		{
			results = getClient().getEnvironments();
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			fail(e.getMessage());
		}

		assertNotNull(results);
		LOGGER.info("results.size()=" + results.size());		
	}
	
	public void testGetKeys()
	{
		List<String> results = null;
		try
		{
			results = getClient().getKeys();
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			fail(e.getMessage());
		}

		assertNotNull(results);
		LOGGER.info("results.size()=" + results.size());		
	}
	
	public void testConfigValues()
	{
		LOGGER.info(CLASS_NAME + ".testConfigValues() Entry");
		boolean result;
		List<OpsConsoleConfigDO> results;
		String value;
		// The value starts as null; it is set before each put, and the same object then serves as
		// the key for get and delete.
		OpsConsoleConfigDO configDO = new OpsConsoleConfigDO(TEST_ENVIRONMENT,
				TEST_USER, TEST_APPLICATION, TEST_KEY, null);	
		
		// delete any existing config values for user/application/key
		try
		{
			// The result is not asserted, because a row may not exist from an earlier run; a
			// failure here is only logged.
			result = getClient().deleteOpsConsoleConfig(configDO);
		}
		catch (Exception e)
		{
			LOGGER.warn(e.getMessage());
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testConfigValues() delete result = " + result);
		
		// test inserting a value
		// there should now be no value for the user/application/key
		configDO.setValue(TEST_VALUE_1);
		try
		{
			result = getClient().putValueIntoOpsConsoleConfig(configDO);
		}
		catch (Exception e)
		{
			LOGGER.warn(e.getMessage());
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testConfigValues() insert result = " + result);
		assertTrue(result);
		
		// verify we get what we just put into the table in the last insert
		try
		{
			results = getClient().getOpsConsoleConfig(configDO);
		}
		catch (Exception e)
		{
			LOGGER.warn(e.getMessage());
			results = null;
		}
		assertNotNull(results);
		// Exactly one row is expected, because the delete above cleared this
		// environment/user/application/key before the single insert.
		assertTrue(results.size() == 1);
		
		OpsConsoleConfigDO actual = results.get(0);
		assertEquals(TEST_ENVIRONMENT, actual.getEnvironment());
		assertEquals(TEST_USER, actual.getNtLogin());
		assertEquals(TEST_APPLICATION, actual.getApplication());
		assertEquals(TEST_KEY, actual.getKey());
		assertEquals(TEST_VALUE_1, actual.getValue());
		
		// test putting a new value into the table to replace existing value
		// for the user/application/key
		configDO.setValue(TEST_VALUE_2);
		try
		{
			// Same identifying fields with a new value: the put must replace the row, which the
			// read below checks through the first row's value.
			result = getClient().putValueIntoOpsConsoleConfig(configDO);
		}
		catch (Exception e)
		{
			LOGGER.warn(e.getMessage());
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testConfigValues() delete result = " + result);
		assertTrue(result);
		
		// verify we get the new value from the put
		try
		{
			results = getClient().getOpsConsoleConfig(configDO);
		}
		catch (Exception e)
		{
			LOGGER.warn(e.getMessage());
			results = null;
		}
		assertNotNull(results);
		assertTrue(results.size() > 0);
		
		value = results.get(0).getValue();
		LOGGER.info(CLASS_NAME +".testConfigValues() value = " + value);
		
		assertEquals(TEST_VALUE_2, value);
		
		// delete the test config value put into the table
		try
		{
			result = getClient().deleteOpsConsoleConfig(configDO);
		}
		catch (Exception e)
		{
			LOGGER.warn(e.getMessage());
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testConfigValues() delete result = " + result);
		assertTrue(result);
		
		// test error handling
		LOGGER.info("*");
		LOGGER.info(CLASS_NAME + ".testConfigValues() NOTE: The next test WILL cause an expected exception");
		LOGGER.info("*");
		// missing application
		configDO = new OpsConsoleConfigDO(TEST_ENVIRONMENT, TEST_USER, null, 
				TEST_KEY, TEST_VALUE_1);
		try
		{
			// Application is null, so the put must throw. If it returns instead, fail raises
			// AssertionFailedError, an Error that catch (Exception) does not catch, so the test
			// fails.
			result = getClient().putValueIntoOpsConsoleConfig(configDO);
			fail("Didn't catch exception!");
		}
		catch (Exception e)
		{
			LOGGER.info(e.getMessage(), e);
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testConfigValues() insert result = "
					+ result);
		// The result is forced to false in the catch, so this holds whenever the expected
		// exception was thrown.
		assertTrue(!result);
	}
	
	public void testLogFunctionUsage()
	{
		boolean result;
		List<FunctionUsageDO> results;
		// FunctionUsageDO takes environment, user, department, application, then function name;
		// the getters checked below follow this order.
		FunctionUsageDO usageDO = new FunctionUsageDO(TEST_ENVIRONMENT,
				TEST_USER, TEST_DEPARTMENT, TEST_APPLICATION, 
				TEST_FUNCTION_NAME);

		// delete any records from previous tests which may cause a conflict
		LOGGER.info(CLASS_NAME + ".testLogFunctionUsage() Entry");
		try
		{
			result = getClient().deleteFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testLogFunctionUsage() delete result = "
				+ result);
		
		// log a function usage record
		try
		{
			// The return value is ignored; the read after the pause is what verifies the insert.
			getClient().logFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
		}
		LOGGER.info(CLASS_NAME + ".testLogFunctionUsage() logFunctionUsage complete");

		// now get the record we just inserted; it should return a single
		// record with all fields populated with the correct values;  we delay
		// for a second first, because if we dont, the get might happen before
		// the logFunctionUsage completes
		try
		{
			Thread.sleep(1000);
		}
		catch (Exception e)
		{
			// ignore
		}	
		try
		{
			results = getClient().getFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
			results = null;
		}
		LOGGER.info(CLASS_NAME
				+ ".testLogFunctionUsage() getFunctionUsage num results returned = "
				+ results.size());
		
		assertNotNull(results);
		// One record is expected, since the delete at the start removed any earlier rows for these
		// exact fields.
		assertTrue(results.size() == 1);

		FunctionUsageDO actual = results.get(0);

		assertEquals(TEST_ENVIRONMENT, actual.getEnvironment());
		assertEquals(TEST_USER, actual.getNtLogin());
		assertEquals(TEST_DEPARTMENT, actual.getDepartment());
		assertEquals(TEST_APPLICATION, actual.getApplication());
		assertEquals(TEST_FUNCTION_NAME, actual.getFunctionName());

		// try to retrieve record with a bad environment (could be changed
		// to whatever the bad value is)
		usageDO = new FunctionUsageDO(MISSING_TEST_ENVIRONMENT, TEST_USER,
					TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		try
		{
			results = getClient().getFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
			results = null;
		}
		LOGGER.info(CLASS_NAME
				+ ".testLogFunctionUsage() getFunctionUsage num results returned = "
				+ results.size());
		
		assertNotNull(results);
		assertTrue(results.size() == 0);

		usageDO = new FunctionUsageDO(TEST_ENVIRONMENT, TEST_USER, 
				TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);

		// log a similar usage and then retrieve it
		try
		{
			// This logs an identical usage a second time. Because the next read still requires
			// exactly one record, two logs of the same five fields must leave one row, not two.
			result = getClient().logFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testLogFunctionUsage() logFunctionUsage result = "
				+ result);
		assertTrue(result);

		try
		{
			results = getClient().getFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
			results = null;
		}
		LOGGER.info(CLASS_NAME
				+ ".testLogFunctionUsage() getFunctionUsage num results returned = "
				+ results.size());
		
		assertNotNull(results);
		assertTrue(results.size() == 1);
		
		LOGGER.info("*");
		LOGGER.info(CLASS_NAME + ".testLogFunctionUsage() NOTE: The next test WILL cause an expected exception");
		LOGGER.info("*");
		// NOTE: run a logFunctionUsage that will provoke an exception to check
		// to make sure it is logged correctly
		usageDO = new FunctionUsageDO(TEST_ENVIRONMENT, null, TEST_DEPARTMENT,
				TEST_APPLICATION, TEST_FUNCTION_NAME);
		
		try
		{
			getClient().logFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
		}
		
		// now delete the records we inserted
		usageDO = new FunctionUsageDO(TEST_ENVIRONMENT, TEST_USER, 
				TEST_DEPARTMENT, TEST_APPLICATION, TEST_FUNCTION_NAME);
		try
		{
			// Cleanup must succeed, leaving no test rows for the next run's initial delete to
			// find.
			result = getClient().deleteFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.warn(e.getMessage());
			result = false;
		}
		LOGGER.info(CLASS_NAME + ".testLogFunctionUsage() delete result = "
				+ result);
		assertTrue(result);
	}
	
	public void testLogTransactionTime()
	{
		boolean result = true;
		LOGGER.info(CLASS_NAME + ".testLogTransactionTimes() Entry");
		// The constructor order is environment, application, transaction name, department, user,
		// location, then the flag, which differs from FunctionUsageDO.
		TransactionTimeDO ttDO = new TransactionTimeDO(TEST_ENVIRONMENT,
				TEST_APPLICATION, TEST_TRANSACTION_NAME, TEST_DEPARTMENT, 
				TEST_USER, TEST_LOCATION, TEST_CITRIX_ACTIVE);
		
		// try and insert one transaction time record with no checkpoints or
		// environment stats;
		try
		{
			result = getClient().logTransactionTime(ttDO);
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			fail(e.getMessage());
		}

		LOGGER.info(CLASS_NAME + ".testLogTransactionTimes() logTransactionTime result = "
						+ result);

		assertTrue(result);
		// try and insert another transaction time record with very long
		// environment stats and many checkpoints
		StringBuilder sb = new StringBuilder();
		// Builds a 5000-character string of X for the environment stats. The loop below then adds
		// ten checkpoints, chkPoint-1 through chkPoint-10 with values 1 to 10, on the same ttDO
		// that was already logged once.
		for(int x=0; x<5000; x++)
		{
			sb.append("X");
		}
		ttDO.setEnvironmentStats(sb.toString());
		for(int i=1; i<=10; i++)
		{
			ttDO.addCheckPoint("chkPoint-" + i, i);
		}
		
		try
		{
			result = getClient().logTransactionTime(ttDO);
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			fail(e.getMessage());
		}

		LOGGER.info(CLASS_NAME + ".testLogTransactionTimes() logTransactionTime result = "
						+ result);
		assertTrue(result);
	}
	
	public void testPing() 
	{
		Boolean result = null;
		try
		{
			result = getClient().ping();
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			fail(e.getMessage());
		}

		assertNotNull(result);
		// Ping must return a non-null Boolean that is true; a false result fails the test even
		// without an exception.
		assertTrue(result.booleanValue());
	}
}
