/*
 * Reads and writes console settings, function-usage records and transaction timings in MySQL
 * tables through JDBC. Each public method opens its own connection from ConnectionsUtils, binds
 * values into a PreparedStatement, runs one statement (or two in putValueIntoOpsConsoleConfig),
 * and closes the result set, statement and connection in a finally block. Deletes and writes first
 * check that every key field is non-null and throw before touching the database. Queries either
 * use fixed SQL or add WHERE clauses, through addCriteria, for each filter field that has text. No
 * state is shared between calls beyond the static SQL strings and logger.
 */
package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.opsconsoleconfig.dataobjects.FunctionUsageDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.JDBCConnectionWrapper;
import com.evdafen.sa.utils.StringHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements the abstract accessor for a MySQL store; every method is self-contained and opens and
 * closes its own connection, so calls can come in any order.
 */
public class OpsConsoleConfigMySQLAccessor extends OpsConsoleConfigAccessor {
	private static final Logger LOGGER = Logger.getLogger(OpsConsoleConfigMySQLAccessor.class);
	private static final String CLASS_NAME = "OpsConsoleConfigClarifyAccessor";
	private static final String TRANSACTION_TABLE_NAME = "OPS_CONSOLE_TRANSACTION_LOG";
	private static final String DELETE_TRANSACTION_TIME_SQL = "delete from OPS_CONSOLE_TRANSACTION_LOG where ENVIRONMENT = ? and APPLICATION = ? and NT_LOGIN = ? and DEPARTMENT = ? and LOCATION = ? and TRANSACTION_NAME = ?";
	private static final String DELETE_FUNCTION_USAGE_SQL = "delete from OPS_CONSOLE_USAGE where ENVIRONMENT = ? and APPLICATION = ? and NT_LOGIN = ? and DEPARTMENT = ? and FUNCTION_NAME = ?";					
	private static final String DELETE_OPS_CONSOLE_CONFIG_SQL = "delete from OPS_CONSOLE_CONFIG where ENVIRONMENT = ? and APPLICATION = ? and NT_LOGIN = ? and _key = ?";
	private static final String GET_APPLICATIONS_SQL = "select distinct APPLICATION from OPS_CONSOLE_CONFIG where _KEY = 'PluginUrl'";
	private static final String GET_ENVIRONMENTS_SQL = "select distinct ENVIRONMENT from OPS_CONSOLE_CONFIG where _KEY = 'PluginUrl'";
	private static final String GET_KEYS_SQL = "select distinct _KEY from OPS_CONSOLE_CONFIG";		
	/**
	 * Has no WHERE clause, so addCriteria can append " where " for the first filter and " and "
	 * for each later one.
	 */
	private static final String GET_FUNCTION_USAGE_SQL_PREFIX = "select ENVIRONMENT, APPLICATION, NT_LOGIN, DEPARTMENT, FUNCTION_NAME, DATE_STAMP from OPS_CONSOLE_USAGE";
	private static final String GET_OPS_CONFIG_CONFIG_SQL_PREFIX = "select ENVIRONMENT, APPLICATION, NT_LOGIN, _KEY, _VALUE from OPS_CONSOLE_CONFIG";
	/**
	 * DATE_STAMP is filled by the database with CURDATE(), so the stored value is the day of the
	 * insert, with no time part.
	 */
	private static final String LOG_FUNCTION_USAGE_SQL = "insert into OPS_CONSOLE_USAGE (ENVIRONMENT, APPLICATION, NT_LOGIN, DEPARTMENT, FUNCTION_NAME, DATE_STAMP) values ( ?, ?, ?, ?, ?, CURDATE())";
	/**
	 * Leaves the column list open, without a closing parenthesis, so logTransactionTime can append
	 * optional columns before closing it.
	 */
	private static final String LOG_TRANSACTION_TIME_SQL_PREFIX = "insert into " + TRANSACTION_TABLE_NAME + " (ENVIRONMENT, APPLICATION, NT_LOGIN, DEPARTMENT, LOCATION, IP, TRANSACTION_NAME, DATE_TIME, TRANSACTION_TIME, THRESHOLD_EXCEEDED ";			
	private static final String INSERT_OPS_CONSOLE_CONFIG_SQL = "insert into OPS_CONSOLE_CONFIG (ENVIRONMENT, NT_LOGIN, APPLICATION, _KEY, _VALUE, MOD_DT) values ( ?, ?, ?, ?, ?, CURRENT_TIMESTAMP() )";
	/**
	 * The placeholders run value, environment, login, application, key, which is not the same
	 * order as the insert statement above, so the bind indexes differ between the two.
	 */
	private static final String UPDATE_OPS_CONSOLE_CONFIG_SQL = "update OPS_CONSOLE_CONFIG set _VALUE = ?, mod_dt = CURRENT_TIMESTAMP() where environment = ? and nt_login = ? and application = ? and _key = ?";
	
	/**
	 * Adds one equality test to sql and its value to params, keeping placeholder order and list
	 * order in step. For example, environment PROD then key PluginUrl gives " where ENVIRONMENT =
	 * ? and _KEY = ?" with params [PROD, PluginUrl]. fieldName goes into the SQL text as is, so
	 * callers pass only fixed column names.
	 */
	private void addCriteria (StringBuilder sql, List<String> params, String fieldName, String value, boolean useAnd){
		if (useAnd){
			sql.append(" and ");
		}
		else{
			sql.append(" where ");
		}
		sql.append(fieldName).append(" = ?");
		params.add(value);
	}	

	/**
	 * Deletes the usage rows that match all five key fields and returns TRUE only if at least one
	 * row was removed. Returns FALSE when nothing matched, and rethrows any database error after
	 * logging it.
	 */
	@Override
	public Boolean deleteFunctionUsage(FunctionUsageDO usageDO) throws Exception {			
		LOGGER.info(CLASS_NAME + ".deleteFunctionUsage() " + usageDO);
		Boolean result = Boolean.FALSE;		
		
		// An empty string passes this check; only null fields are rejected, before any connection
		// is opened.
		if (usageDO.getEnvironment() == null || 
			usageDO.getApplication() == null ||
			usageDO.getNtLogin() == null ||
			usageDO.getDepartment() == null ||
			usageDO.getFunctionName() == null
		){
			
			Exception e = new Exception("All properties must have a value to delete a row in Function Usage");
			LOGGER.error(CLASS_NAME + ".deleteFunctionUsage() null fields found in FunctionUsageDO", e);
			throw e;						
		}
		
		String sql = DELETE_FUNCTION_USAGE_SQL;
		
		LOGGER.debug(CLASS_NAME + ".deleteFunctionUsage() sql = " + sql.toString());
		
		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		// Stays null because a delete returns no result set; it exists so that the shared
		// closeConnection call has something to pass.
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(sql.toString());
			stmt.setString(1, usageDO.getEnvironment());
			stmt.setString(2, usageDO.getApplication());
			stmt.setString(3, usageDO.getNtLogin());
			stmt.setString(4, usageDO.getDepartment());
			stmt.setString(5, usageDO.getFunctionName());
			LOGGER.debug(CLASS_NAME + ".deleteFunctionUsage() deleting from database");
			stmt.execute();
			LOGGER.debug(CLASS_NAME + ".deleteFunctionUsage() return from database");

			
			// getUpdateCount gives the number of rows that the delete removed; zero leaves result
			// at FALSE.
			if (stmt.getUpdateCount() > 0){
				
				result = Boolean.TRUE;
			}						
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".deleteFunctionUsage() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}
		
		LOGGER.info(CLASS_NAME + ".deleteFunctionUsage() result = " + result);
		return result;
	}

	/**
	 * Deletes the config rows for one environment, application, login and key, and returns TRUE
	 * only when at least one row went away. Any null key field raises an exception before the
	 * query runs.
	 */
	@Override
	public Boolean deleteOpsConsoleConfig(OpsConsoleConfigDO configDO)
			throws Exception {			
		LOGGER.info(CLASS_NAME + ".deleteOpsConsoleConfig() " + configDO);
		Boolean result = Boolean.FALSE;
		
		if (configDO.getEnvironment() == null ||
			configDO.getApplication() == null ||
			configDO.getNtLogin() == null ||
			configDO.getKey() == null					
		){			
			Exception e = new Exception("All properties must have a value to delete a row in Ops Console Config");
			LOGGER.error(CLASS_NAME + ".deleteOpsConsoleConfig() null fields found in OpsConsoleConfigDO", e);
			throw e;						
		}
		
		String sql = DELETE_OPS_CONSOLE_CONFIG_SQL;				
		
		LOGGER.debug(CLASS_NAME + ".deleteOpsConsoleConfig() sql = " + sql.toString());
		
		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(sql.toString());
			stmt.setString(1, configDO.getEnvironment());
			stmt.setString(2, configDO.getApplication());
			stmt.setString(3, configDO.getNtLogin());
			stmt.setString(4, configDO.getKey());
			LOGGER.debug(CLASS_NAME + ".deleteOpsConsoleConfig() deleting from database");
			stmt.execute();
			LOGGER.debug(CLASS_NAME + ".deleteOpsConsoleConfig() return from database");
			
			if (stmt.getUpdateCount() > 0){
				
				result = Boolean.TRUE;
			}									
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".deleteOpsConsoleConfig() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);			
		}
		
		LOGGER.info(CLASS_NAME + ".deleteOpsConsoleConfig() result = " + result);
		return result;
	}

	/**
	 * Deletes the timing rows that match six fields; IP and the timing values play no part in the
	 * match. Returns TRUE when the update count is positive.
	 */
	@Override
	public Boolean deleteTransactionTime(TransactionTimeDO ttDO)
			throws Exception {			
		LOGGER.info(CLASS_NAME + ".deleteTransactionTime() " + ttDO);
		Boolean result = Boolean.FALSE;
		
		if (ttDO.getEnvironment() == null ||
			ttDO.getApplication() == null ||
			ttDO.getUser() == null ||
			ttDO.getDepartment() == null ||						
			ttDO.getLocation() == null ||
			ttDO.getTransactionName() == null					
		){
			
			Exception e = new Exception("All properties must have a value to delete a row in Transaction Time");
			LOGGER.error(CLASS_NAME + ".deleteTransactionTime() null fields found in TransactionTimeDO", e);
			throw e;						
		}
		
		String sql = DELETE_TRANSACTION_TIME_SQL;
				
		LOGGER.debug(CLASS_NAME + ".deleteTransactionTime() sql = " + sql.toString());
		
		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(sql.toString());
			stmt.setString(1, ttDO.getEnvironment());
			stmt.setString(2, ttDO.getApplication());
			// The user property is bound to the NT_LOGIN column.
			stmt.setString(3, ttDO.getUser());
			stmt.setString(4, ttDO.getDepartment());
			stmt.setString(5, ttDO.getLocation());
			stmt.setString(6, ttDO.getTransactionName());
			LOGGER.debug(CLASS_NAME + ".deleteTransactionTime() deleting from database");
			stmt.execute();
			LOGGER.debug(CLASS_NAME + ".deleteTransactionTime() return from database");
			
			if (stmt.getUpdateCount() > 0){
				
				result = Boolean.TRUE;
			}						
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".deleteTransactionTime() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}
		
		LOGGER.info(CLASS_NAME + ".deleteTransactionTime() result = " + result);
		return result;
	}

	/**
	 * Returns each distinct application that has at least one PluginUrl row, in the order the
	 * database returns them; returns an empty list if there are none. The initial capacity of 15
	 * only sizes the list.
	 */
	@Override
	public List<String> getApplications() throws Exception {		
		List<String> result = new ArrayList<String>(15);				
		
		LOGGER.debug(CLASS_NAME + ".getApplications() sql = " + GET_APPLICATIONS_SQL.toString());

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(GET_APPLICATIONS_SQL);
			rset = stmt.executeQuery();
			
			while (rset.next()){
				
				String resultDO = rset.getString("APPLICATION");
				result.add(resultDO);
			}						
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".getApplications() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}
				
		return result;
	}

	/**
	 * Same pattern as getApplications, but for distinct environments among PluginUrl rows.
	 */
	@Override
	public List<String> getEnvironments() throws Exception {		
		List<String> result = new ArrayList<String>(7);		
		
		LOGGER.debug(CLASS_NAME + ".getEnvironments() sql = " + GET_ENVIRONMENTS_SQL.toString());

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(GET_ENVIRONMENTS_SQL);
			rset = stmt.executeQuery();
			
			while (rset.next()){
				
				String resultDO = rset.getString("ENVIRONMENT");
				result.add(resultDO);
			}						
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".getEnvironments() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}
				
		return result;
	}

	/**
	 * Lists every distinct key across all config rows, with no filter.
	 */
	@Override
	public List<String> getKeys() throws Exception {		
		List<String> result = new ArrayList<String>(7);		
		
		LOGGER.debug(CLASS_NAME + ".getKeys() sql = " + GET_KEYS_SQL.toString());

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(GET_KEYS_SQL);
			rset = stmt.executeQuery();
			
			while (rset.next()){				
				String resultDO = rset.getString("_KEY");
				result.add(resultDO);
			}						
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".getKeys() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}
				
		return result;
	}
	
	/**
	 * Builds a filtered select from the usage object: each field that has text becomes one
	 * equality test, and empty or null fields are left unfiltered.
	 */
	@Override
	public List<FunctionUsageDO> getFunctionUsage(FunctionUsageDO usageDO) throws Exception {				
		LOGGER.info(CLASS_NAME + ".getFunctionUsage() arg = " + usageDO);
		List<FunctionUsageDO> result = new ArrayList<FunctionUsageDO>(10);
		
		StringBuilder sql = new StringBuilder(50);
		sql.append(GET_FUNCTION_USAGE_SQL_PREFIX);
		List<String> params = new ArrayList<String>();
						
		// Also records whether any filter was added; it is still false only when every field was
		// blank.
		boolean useAnd = false;
		
		if (StringHelper.hasText(usageDO.getEnvironment()) == true){
			
			addCriteria(sql, params, "ENVIRONMENT", usageDO.getEnvironment(), useAnd);
			useAnd = true;
		}
						
		if (StringHelper.hasText(usageDO.getApplication()) == true){
			
			addCriteria(sql, params, "APPLICATION", usageDO.getApplication(), useAnd);
			useAnd = true;
		}

		if (StringHelper.hasText(usageDO.getNtLogin()) == true){
			
			addCriteria(sql, params, "NT_LOGIN", usageDO.getNtLogin(), useAnd);
			useAnd = true;
		}

		if (StringHelper.hasText(usageDO.getDepartment()) == true){
			
			addCriteria(sql, params, "DEPARTMENT", usageDO.getDepartment(), useAnd);
			useAnd = true;
		}

		if (StringHelper.hasText(usageDO.getFunctionName()) == true){
			
			addCriteria(sql, params, "FUNCTION_NAME", usageDO.getFunctionName(), useAnd);
			useAnd = true;
		}

		LOGGER.debug(CLASS_NAME + ".getFunctionUsage() sql = " + sql.toString());

		// With no filter at all, no query runs and an empty list is returned, so a blank search
		// never reads the whole usage table.
		if (useAnd){
			JDBCConnectionWrapper conn = null;
			PreparedStatement stmt = null;		
			ResultSet rset = null;

			try{
				conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
				stmt = conn.getConnection().prepareStatement(sql.toString());
				// JDBC parameter indexes start at 1, so params entry i is bound at i + 1, matching
				// the order addCriteria appended them.
				for (int i = 0; i < params.size(); i++){
					stmt.setString(i + 1, params.get(i));
				}
				LOGGER.debug(CLASS_NAME + ".getFunctionUsage() querying database");
				rset = stmt.executeQuery();
				LOGGER.debug(CLASS_NAME + ".getFunctionUsage() returned from database");

				while (rset.next()){
					// Columns are passed in the constructor's order of environment, login,
					// department, application, function; this differs from the select's column
					// order, so reorder with care.
					FunctionUsageDO resultDO = new FunctionUsageDO(
							rset.getString("ENVIRONMENT"),
							rset.getString("NT_LOGIN"),
							rset.getString("DEPARTMENT"),
							rset.getString("APPLICATION"),
							rset.getString("FUNCTION_NAME")
					);

					resultDO.setDateStamp(rset.getDate("DATE_STAMP"));
					result.add(resultDO);
				}		
			}
			catch (Exception e){

				LOGGER.error(CLASS_NAME + ".getFunctionUsage() Exception", e);
				throw e;
			}
			finally{

				ConnectionsUtils.closeConnection(rset, stmt, conn);					
			}
		}
		
		LOGGER.debug(CLASS_NAME + ".getFunctionUsage() Found " + result.size() + " config records");
		
		return result;
	}
		
	/**
	 * Works like getFunctionUsage, except that a search with no filters still runs and returns
	 * every config row.
	 */
	@Override
	public List<OpsConsoleConfigDO> getOpsConsoleConfig(OpsConsoleConfigDO configDO) throws Exception {		
		
		List<OpsConsoleConfigDO> result = new ArrayList<OpsConsoleConfigDO>(10);
		
		StringBuilder sql = new StringBuilder(50);
		sql.append(GET_OPS_CONFIG_CONFIG_SQL_PREFIX);
		List<String> params = new ArrayList<String>();
						
		boolean useAnd = false;
		
		if (StringHelper.hasText(configDO.getEnvironment()) == true){
			
			addCriteria(sql, params, "ENVIRONMENT", configDO.getEnvironment(), useAnd);
			useAnd = true;
		}
						
		if (StringHelper.hasText(configDO.getApplication()) == true){
			
			addCriteria(sql, params, "APPLICATION", configDO.getApplication(), useAnd);
			useAnd = true;
		}

		if (StringHelper.hasText(configDO.getNtLogin()) == true){
			
			addCriteria(sql, params, "NT_LOGIN", configDO.getNtLogin(), useAnd);
			useAnd = true;
		}

		if (StringHelper.hasText(configDO.getKey()) == true){
			
			addCriteria(sql, params, "_KEY", configDO.getKey(), useAnd);
			useAnd = true;
		}
		
		LOGGER.debug(CLASS_NAME + ".getOpsConsoleConfig() sql = " + sql.toString());

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(sql.toString());			
			for (int i = 0; i < params.size(); i++){
				stmt.setString(i + 1, params.get(i));
			}
			rset = stmt.executeQuery();
			
			while (rset.next()){
				
				// Constructor order is environment, login, application, key, value, so application
				// comes after login here.
				OpsConsoleConfigDO resultDO = new OpsConsoleConfigDO(
						rset.getString("ENVIRONMENT"),
						rset.getString("NT_LOGIN"),
						rset.getString("APPLICATION"),
						rset.getString("_KEY"),
						rset.getString("_VALUE"));		
				
				result.add(resultDO);
			}		
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".getOpsConsoleConfig() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);					
		}
				
		return result;
	}

	/**
	 * Inserts one usage row dated today, after checking that all five fields are non-null. Once
	 * that check passes, the method returns TRUE unless a non-SQL exception escapes.
	 */
	@Override
	public Boolean logFunctionUsage(FunctionUsageDO usageDO) throws Exception {			
		
		Boolean result = Boolean.FALSE;		
		
		if (usageDO.getEnvironment() == null || 
			usageDO.getApplication() == null ||
			usageDO.getNtLogin() == null ||
			usageDO.getDepartment() == null ||
			usageDO.getFunctionName() == null
		){
			
			Exception e = new Exception("All properties must have a value to add a row in Function Usage");
			LOGGER.error(CLASS_NAME + ".logFunctionUsage() null fields found in FunctionUsageDO");
			throw e;						
		}
		
		String sql = LOG_FUNCTION_USAGE_SQL;
		
		LOGGER.debug(CLASS_NAME + ".logFunctionUsage() sql = " + sql.toString());
		
		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(sql.toString());
			stmt.setString(1, usageDO.getEnvironment());
			stmt.setString(2, usageDO.getApplication());
			stmt.setString(3, usageDO.getNtLogin());
			stmt.setString(4, usageDO.getDepartment());
			stmt.setString(5, usageDO.getFunctionName());
			// A unique key on the table turns a repeat of the same usage into a SQLException,
			// handled below.
			stmt.execute();
			result = Boolean.TRUE;			
		}
		catch (SQLException e){
			//	If duplicate just return TRUE
			if (e.getMessage().indexOf("Duplicate entry") != -1){
				result = Boolean.TRUE;
			}
			else{
				
				// Other SQL errors are only logged here and not rethrown, so the caller does not
				// see them.
				LOGGER.error(CLASS_NAME + ".logFunctionUsage() Exception", e);
			}
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".logFunctionUsage() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}

		// Overrides every earlier value of result, so the value set in the branches above does not
		// reach the caller.
		result = Boolean.TRUE;
		return result;
	}

	/**
	 * Builds an insert whose column list and value list grow together. String values become bound
	 * placeholders, while numeric values and NOW() are written straight into the SQL text. Returns
	 * TRUE once the statement runs; errors are logged and rethrown.
	 */
	@Override
	public Boolean logTransactionTime(TransactionTimeDO ttDO)
			throws Exception {
		
		Boolean result = Boolean.FALSE;
						
		StringBuilder fields = new StringBuilder(200);
		StringBuilder values = new StringBuilder(200);
		List<String> params = new ArrayList<String>();
		
		fields.append(LOG_TRANSACTION_TIME_SQL_PREFIX);
		// A null environment throws a NullPointerException here; the other fields go through
		// String.valueOf, which turns null into the text "null".
		params.add(ttDO.getEnvironment().toUpperCase());
		params.add(String.valueOf(ttDO.getApplication()));
		params.add(String.valueOf(ttDO.getUser()));
		params.add(String.valueOf(ttDO.getDepartment()));
		params.add(ttDO.getLocation());
		params.add(String.valueOf(ttDO.getIp()));
		params.add(String.valueOf(ttDO.getTransactionName()));
		// Seven placeholders line up with the seven params just added; NOW() supplies DATE_TIME,
		// and the threshold flag is written as 1 or 0.
		values.append("values (")
			.append("?, ")
			.append("?, ")
			.append("?, ")
			.append("?, ")
			.append("?, ")
			.append("?, ")
			.append("?, ")					
			.append("NOW()")
			.append(", ").append(ttDO.getTransactionTime())
			.append(", " + (ttDO.isThresholdExceeded() ? 1 : 0));				
		
		// The service and network times are added only when positive; zero or negative leaves
		// those columns out of the insert.
		if (ttDO.getSvcRqstSvcTime() > 0){

			fields.append(", SVC_RQST_SVC_TIME ");
			values.append(", " + ttDO.getSvcRqstSvcTime());
		}
		
		if (ttDO.getSvcRqstNtwrkTime() > 0){

			fields.append(", SVC_RQST_NTWRK_TIME ");
			values.append(", " + ttDO.getSvcRqstNtwrkTime());
		}
		
		// Adds a bound placeholder, so params keeps the same order as the question marks in
		// values.
		if (ttDO.getEnvironmentStats() != null){

			fields.append(", ENVIRONMENT_STATS ");
			values.append(", ?");
			params.add(String.valueOf(ttDO.getEnvironmentStats()));
		}
																		
		// Checkpoint i adds column pair CHECK_POINTn and TIMEn with n = i + 1. Two checkpoints
		// give CHECK_POINT1, TIME1, CHECK_POINT2, TIME2; each name is bound and each time is
		// inlined. The count of checkpoints is limited by the columns that exist in the table.
		for (int i = 0; i < ttDO.getCheckPoints().size(); i++){
			
			fields.append(", CHECK_POINT" + (i + 1) + ", TIME" + (i + 1));
			values.append(", ?");
			params.add(String.valueOf(ttDO.getCheckPoint(i).getCheckPoint()));
			values.append(", " + ttDO.getCheckPoint(i).getCheckPointTime());
		}
		
		fields.append(") ");
		values.append(")");
				
		// For example, with environment stats and one checkpoint, the SQL is the ten fixed columns
		// plus ENVIRONMENT_STATS, CHECK_POINT1 and TIME1, and params holds nine entries: seven
		// fixed ones, the stats and the checkpoint name.
		String sql = fields.toString() + values.toString();
		
		LOGGER.debug(CLASS_NAME + ".logTransactionTime() sql = " + sql);
						
		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			
			stmt = conn.getConnection().prepareStatement(sql);
			// Binds params in the order they were added, which matches the left-to-right order of
			// the question marks in values.
			for (int i = 0; i < params.size(); i++){
				stmt.setString(i + 1, params.get(i));
			}
			
			stmt.execute();
			result = Boolean.TRUE;			
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".logTransactionTime() Exception", e);
			throw e;
		}
		finally{
			
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}
		
		return result;
	}

	/**
	 * Does not touch the database; it returns true, which only shows that the service can be
	 * reached.
	 */
	@Override
	public Boolean ping() {		
		LOGGER.info(CLASS_NAME + ".ping() Entry");
		Boolean result = true;
		LOGGER.info(CLASS_NAME + ".ping() result = " + result);
		return result;
	}

	@Override
	/**
	 * First, we attempt an update to an existing row. If that fails, we attempt an insert
	 */
	public Boolean putValueIntoOpsConsoleConfig(OpsConsoleConfigDO configDO)
			throws Exception {				
		
		Boolean result = Boolean.FALSE;		
		
		if (configDO.getEnvironment() == null || 
			configDO.getApplication() == null ||
			configDO.getNtLogin() == null ||
			configDO.getKey() == null ||
			configDO.getValue() == null 
		){
			
			Exception e = new Exception("All properties must have a value to add or update a row in Ops Console Config");
			LOGGER.error(CLASS_NAME + ".putValueIntoOpsConsoleConfig() null fields found in OpsConsoleConfigDO");
			throw e;						
		}
		
		// All five fields, including the value, must be non-null before either statement runs.
		String sql = UPDATE_OPS_CONSOLE_CONFIG_SQL;
		
		LOGGER.debug(CLASS_NAME + ".putValueIntoOpsConsoleConfig() sql = " + sql.toString());
		
		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;		
		ResultSet rset = null;
		
		try{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();		
			stmt = conn.getConnection().prepareStatement(sql.toString());
			// Binding follows the update placeholder order: the new value first, then the four
			// fields of the WHERE clause.
			stmt.setString(1, configDO.getValue());
			stmt.setString(2, configDO.getEnvironment());
			stmt.setString(3, configDO.getNtLogin());
			stmt.setString(4, configDO.getApplication());
			stmt.setString(5, configDO.getKey());
			stmt.execute();
			
			// A positive count means an existing row was changed. A count of zero means no row
			// matched, so an insert follows.
			if (stmt.getUpdateCount() > 0){
				result = Boolean.TRUE;
			}
			else{
				//	No rows were updated. Automatically try an insert
				ConnectionsUtils.closeConnection(rset, stmt, null);
				
				// The first statement was closed above with a null connection argument, so that
				// connection stays open and is reused for the insert.
				sql = INSERT_OPS_CONSOLE_CONFIG_SQL;
				
				LOGGER.debug(CLASS_NAME + ".putValueIntoOpsConsoleConfig() sql = " + sql.toString());
				
				// Insert binds environment, login, application, key, value, which is a different
				// order from the update binds above.
				stmt = conn.getConnection().prepareStatement(sql.toString());
				stmt.setString(1, configDO.getEnvironment());
				stmt.setString(2, configDO.getNtLogin());
				stmt.setString(3, configDO.getApplication());
				stmt.setString(4, configDO.getKey());
				stmt.setString(5, configDO.getValue());
				stmt.execute();
				
				// If a row for the same keys appears between the update and the insert, the insert
				// may fail, and that exception is logged and rethrown.
				if (stmt.getUpdateCount() > 0){
					result = Boolean.TRUE;
				}				
			}
		}
		catch (Exception e){
			
			LOGGER.error(CLASS_NAME + ".putValueIntoOpsConsoleConfig() Exception", e);
			throw e;
		}
		finally{
			
			// Closes the second statement when the insert ran, otherwise the first, and releases
			// the connection in either case.
			ConnectionsUtils.closeConnection(rset, stmt, conn);						
		}
		
		return result;
	}

	@Override
	public Boolean refreshConfiguration() throws Exception {		
		return null;
	}
}
