package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.opsconsoleconfig.dataobjects.FunctionUsageDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OpsConsoleConfigService implements IOpsConsoleConfigService
{
	private static final Logger LOGGER = Logger.getLogger(OpsConsoleConfigService.class);

	private static final String CLASS_NAME="OpsConsoleConfigService";

	/**
	 * Static and shared by every instance; it stays null if getInstance() fails, which is logged,
	 * and every method then throws a NullPointerException on first use.
	 */
	private static OpsConsoleConfigAccessor configAccessor;
	
	/**
	 * A failure getting the accessor is logged and the class still loads.
	 */
	static
	{
		try
		{
			configAccessor = OpsConsoleConfigAccessor.getInstance();
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + " Cannot get the config accessor", e);
		}
	}
	
	/**
	 * Delete Function Usage
	 * 
	 * This will delete a function usage record based on the
	 * environment, application, ntLogin, department, and function name
	 * 
	 * @param <b>usageDO</b> FunctionUsageDO Object<br><br>
	 * 
	 * @return <b>Boolean</b> Boolean values returned:
	 *		<b>true</b> success<br>
	 *  	<b>false</b> failure<br>
	 *  
	 *  @throws Exception if a field is missing or the delete fails
	 */
	@Override
	public Boolean deleteFunctionUsage(FunctionUsageDO usageDO) throws Exception
	{	
		LOGGER.debug(CLASS_NAME + ".deleteFunctionUsage() " + usageDO);
		
		Boolean result = Boolean.FALSE;
		// All five fields must be non-null before the accessor is called; a missing field is
		// reported to the caller as an Exception, never as a false result.
		if (usageDO.getEnvironment() == null || 
			usageDO.getApplication() == null || 
			usageDO.getNtLogin() == null || 
			usageDO.getDepartment() == null ||
			usageDO.getFunctionName() == null)
		{
			Exception e = new Exception("All properties must have a value to delete a row in Function Usage");
			LOGGER.error(CLASS_NAME + ".deleteFunctionUsage() null fields found in FunctionUsageDO", e);
			throw e;
		}
		try
		{
			// Accessor failures are logged here and rethrown unchanged, so callers see the
			// original exception type and message.
			result = configAccessor.deleteFunctionUsage(usageDO);
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".deleteFunctionUsage() Exception", e);
			throw e;
		}
		
		LOGGER.debug(CLASS_NAME + ".deleteFunctionUsage() result = " + result);
		return result;
	}
	
	/**
	 * Delete Ops Console Config
	 * 
	 * This will delete a config record based on the 
	 * environment, ntlogin, application, and key.
	 * 
	 * @param <b>OpsConsoleConfigDO</b> OpsConsoleConfigDO Object<br><br>
	 * 
	 * @return <b>Boolean</b> Boolean values returned:
	 *		<b>true</b> success<br>
	 *  	<b>false</b> failure<br>
	 *  
	 *  @throws Exception if a field is missing or the delete fails
	 */
	@Override
	public Boolean deleteOpsConsoleConfig(OpsConsoleConfigDO configDO) throws Exception
	{
		LOGGER.debug(CLASS_NAME + ".deleteOpsConsoleConfig() " + configDO);
		
		Boolean result = Boolean.FALSE;
		// The value is not checked because delete matches on environment, application, login and
		// key only.
		if (configDO.getEnvironment() == null || 
			configDO.getApplication() == null || 
			configDO.getNtLogin() == null || 
			configDO.getKey() == null)
		{
			Exception e = new Exception("All properties must have a value to delete a row in Ops Console Config");
			LOGGER.error(CLASS_NAME + ".deleteOpsConsoleConfig() null fields found in OpsConsoleConfigDO", e);
			throw e;
		}
		try
		{
			result = configAccessor.deleteOpsConsoleConfig(configDO);
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".deleteOpsConsoleConfig() Exception", e);
			throw e;
		}
		
		LOGGER.debug(CLASS_NAME + ".deleteOpsConsoleConfig() result = " + result);
		return result;
	}
	
	/**
	 * Delete Transaction Time
	 * 
	 * This will delete a transaction time record based on the 
	 * environment, application, user, department, location,
	 * and transaction name.
	 * 
	 * @param <b>TransactionTimeDO</b> TransactionTimeDO Object<br><br>
	 * 
	 * @return <b>Boolean</b> Boolean values returned:
	 *		<b>true</b> success<br>
	 *  	<b>false</b> failure<br>
	 *  
	 *  @throws Exception if a field is missing or the delete fails
	 */
	@Override
	public Boolean deleteTransactionTime(TransactionTimeDO ttDO) throws Exception
	{
		LOGGER.debug(CLASS_NAME + ".deleteTransactionTime() " + ttDO);
		
		Boolean result = Boolean.FALSE;
		// Six fields must be set; location and transaction name are required here in addition to
		// the fields shared with function usage.
		if (ttDO.getEnvironment() == null || 
			ttDO.getApplication() == null || 
			ttDO.getUser() == null || 
			ttDO.getDepartment() == null ||
			ttDO.getLocation() == null || 
			ttDO.getTransactionName() == null)
		{
			Exception e = new Exception("All properties must have a value to delete a row in Transaction Time");
			LOGGER.error(CLASS_NAME + ".deleteTransactionTime() null fields found in TransactionTimeDO", e);
			throw e;
		}
		try
		{
			result = configAccessor.deleteTransactionTime(ttDO);
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".deleteTransactionTime() Exception", e);
			throw e;
		}
		
		LOGGER.debug(CLASS_NAME + ".deleteTransactionTime() result = " + result);
		return result;
	}
	
	/**
	 * Get Applications
	 * 
	 * Returns the application names known to the accessor.
	 * 
	 * @return <b>List of String</b> List of application names
	 * 
	 *  @throws Exception
	 */
	@Override
	public List<String> getApplications() throws Exception
	{
		// This list is replaced by the accessor's result before it is returned, so its capacity of
		// 15 has no effect on what callers get.
		List<String> result = new ArrayList<String>(5*3);

		LOGGER.debug(CLASS_NAME + ".getApplications() Start");
		try
		{
			result = configAccessor.getApplications();
		}
		catch(Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getApplications() Exception", e);
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Get Environments
	 * 
	 * Returns the environments known to the accessor.
	 * 
	 * @return <b>List of Strings</b> List of environment names
	 * 
	 *  @throws Exception
	 */	
	@Override
	public List<String> getEnvironments() throws Exception
	{
		// Replaced by the accessor's list; the capacity of 7 is never used.
		List<String> result = new ArrayList<String>(7);

		LOGGER.debug(CLASS_NAME + ".getEnvironments() Start");
		try
		{
			result = configAccessor.getEnvironments();
		}
		catch(Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getEnvironments() Exception", e);
			throw e;
		}
		
		return result;
	}

	/**
	 * Get Ops Console Config Keys
	 * 
	 * Returns the config key names known to the accessor.
	 * 
	 * @return <b>List of String</b> List of key names
	 * 
	 *  @throws Exception
	 */
	@Override
	public List<String> getKeys() throws Exception
	{
		List<String> result = new ArrayList<String>(7);

		LOGGER.debug(CLASS_NAME + ".getKeys() Start");
		try
		{
			result = configAccessor.getKeys();
		}
		catch(Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getKeys() Exception", e);
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Get Function Usage
	 * 
	 * Returns the function usage records matching the given object.
	 * 
	 * @param <b>FunctionUsageDO</b> search criteria<br><br>
	 * 
	 * @return <b>List of FunctionUsageDO</b><br><br>
	 * 
	 * @throws Exception
	 */	
	@Override
	public List<FunctionUsageDO> getFunctionUsage(FunctionUsageDO usageDO) throws Exception
	{
		LOGGER.debug(CLASS_NAME + ".getFunctionUsage() arg = " + usageDO);
		
		List<FunctionUsageDO> result = new ArrayList<FunctionUsageDO>(10);
		try
		{
			result = configAccessor.getFunctionUsage(usageDO);
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getFunctionUsage() Exception", e);
			throw e;
		}
		
		// result.size() fails with a NullPointerException if the accessor returns null.
		LOGGER.debug(CLASS_NAME + ".getFunctionUsage() Found " + result.size() + " config records");
		
		return result;
	}
	
	/**
	 * Get Config Value
	 * 
	 * Returns the config records matching the given object.
	 * 
	 * @param <b>OpsConsoleConfigDO</b> search criteria<br>
	 * 
	 * @return <b>List of OpsConsoleConfigDO</b><br><br>
	 * 
	 * @throws Exception
	 */	
	@Override
	public List<OpsConsoleConfigDO> getOpsConsoleConfig(OpsConsoleConfigDO configDO) throws Exception
	{
		// No field check here, so which fields may be null in the search object is left to the
		// accessor.
		List<OpsConsoleConfigDO> result = new ArrayList<OpsConsoleConfigDO>(10);

		try
		{
			result = configAccessor.getOpsConsoleConfig(configDO);
		}
		catch(Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getOpsConsoleConfig() Exception", e);
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Log Function Usage
	 * 
	 * This will log the function usage for a user.
	 * All of environment, application, ntLogin, department
	 * and function name must be set.
	 * 
	 * @param <b>FunctionUsageDO</b> FunctionUsageDO Object<br><br>
	 * 
	 * @return <b>Boolean</b> Returns the status of the log.<br><br>
	 * Boolean values returned:
	 *      <b>true</b> success<br>
	 *      <b>false</b> failure<br>
	 * 
	 * @throws Exception if a field is missing or the log fails
	 */	
	@Override
	public Boolean logFunctionUsage(FunctionUsageDO usageDO) throws Exception
	{
		Boolean result = Boolean.FALSE;

		// Same five required fields as deleteFunctionUsage, so a row that can be logged can also
		// be deleted.
		if (usageDO.getEnvironment() == null || 
			usageDO.getApplication() == null || 
			usageDO.getNtLogin() == null || 
			usageDO.getDepartment() == null ||
			usageDO.getFunctionName() == null)
		{
			Exception e = new Exception("All properties must have a value to add a row in Function Usage");
			// The exception is not passed to the logger here, so no stack trace is logged for the
			// missing-field case.
			LOGGER.error(CLASS_NAME + ".logFunctionUsage() null fields found in FunctionUsageDO");
			throw e;
		}
		
		try
		{
				result = configAccessor.logFunctionUsage(usageDO);
		}
		catch(Exception e)
		{
			LOGGER.error(CLASS_NAME + ".logFunctionUsage() Exception", e);
			throw e;
		}
		
		return result;
	}

	/**
	 * Log Transaction Time
	 * 
	 * @param <b>TransactionTimeDO</b> TransactionTimeDO Object<br><br>
	 * 
	 * @return <b>Boolean</b> Returns the status of the log.<br><br>
	 * Boolean values returned:
	 *		<b>true</b> success<br>
	 *  	<b>false</b> failure<br>
	 * 
	 * @throws Exception
	 */	
	@Override
	public Boolean logTransactionTime(TransactionTimeDO ttDO) throws Exception
	{
		Boolean result = Boolean.FALSE;

		try
		{
			// Unlike the other writes, no fields are checked here; the object goes straight to the
			// accessor.
			result = configAccessor.logTransactionTime(ttDO);
		}
		catch(Exception e)
		{
			LOGGER.error(CLASS_NAME + ".logTransactionTime() Exception", e);
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Ping
	 * 
	 * Checks that the accessor is reachable.
	 * 
	 * @return <b>Boolean</b> Boolean values returned:
	 *		<b>true</b> success<br>
	 *  	<b>false</b> failure<br>
	 * 
	 *  @throws Exception
	 */
	@Override
	public Boolean ping() throws Exception
	{
		LOGGER.debug(CLASS_NAME + ".ping() Entry");
		// Not wrapped in try/catch, so accessor errors reach the caller without being logged here.
		Boolean result = configAccessor.ping();
		LOGGER.debug(CLASS_NAME + ".ping() result = " + result);
		return result;
	}

	/**
	 * Put Ops Console Config Value
	 * 
	 * This will insert or update a config record with the data provided.
	 * All of environment, application, ntLogin, key and value must be set.
	 * 
	 * @param <b>OpsConsoleConfigDO</b> OpsConsoleConfigDO Object<br><br> 
	 * 
	 * @return <b>Boolean</b> true if the insert or update was successful.
	 * 
	 *  @throws Exception if a field is missing or the put fails
	 */	
	@Override
	public Boolean putValueIntoOpsConsoleConfig(OpsConsoleConfigDO configDO) throws Exception
	{
		Boolean result = Boolean.FALSE;

		// The value is required here but not for delete, since a put must have something to store.
		if (configDO.getEnvironment() == null || 
			configDO.getApplication() == null || 
			configDO.getNtLogin() == null || 
			configDO.getKey() == null ||
			configDO.getValue() == null)
		{
			Exception e = new Exception("All properties must have a value to add or update a row in Ops Console Config");
			LOGGER.error(CLASS_NAME + ".putValueIntoOpsConsoleConfig() null fields found in OpsConsoleConfigDO");
			throw e;
		}
		
		try
		{
				result = configAccessor.putValueIntoOpsConsoleConfig(configDO);
		}
		catch(Exception e)
		{
			LOGGER.error(CLASS_NAME + ".putValueIntoOpsConsoleConfig() Exception", e);
			throw e;
		}
		
		return result;
	}

	/**
	 * Refresh Configuration
	 * 
	 * @return <b>Boolean</b> Boolean values returned:
	 *		<b>true</b> success<br>
	 *  	<b>false</b> failure<br>
	 * 
	 * @throws Exception
	 */	
	@Override
	public Boolean refreshConfiguration() throws Exception
	{
		// Neither logged nor wrapped; any exception from the accessor goes straight to the caller.
		return configAccessor.refreshConfiguration();
	}
}
