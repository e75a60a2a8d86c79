/*
 * Stores and reads operations-console data in three database tables over JDBC: per-user
 * configuration key/value rows, daily function-usage rows and transaction timing rows. Every
 * method that touches the database opens its own connection from ConnectionsUtils, prepares a
 * statement, binds values in placeholder order and closes the resources in a finally block. The
 * only state shared between calls is the static SQL text. Lookups build their WHERE clause from
 * whichever data-object fields have text, through addCriteria. Deletes and inserts first reject
 * data objects whose key fields are null.
 */
package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.opsconsoleconfig.dataobjects.FunctionUsageDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;
import com.evdafen.sa.utils.Configurator;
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
 * Keeps no instance state: every connection, statement and result set lives only for one method
 * call and is closed within it.
 */
public class OpsConsoleConfigClarifyAccessor extends OpsConsoleConfigAccessor
{
	private static final Logger LOGGER = Logger.getLogger(OpsConsoleConfigClarifyAccessor.class);
	private static final String CLASS_NAME = "OpsConsoleConfigClarifyAccessor";
	/**
	 * Table names carry the TKTSERV schema prefix, so the statements do not depend on the
	 * connecting user's default schema.
	 */
	private static final String TRANSACTION_TABLE_NAME = "TKTSERV.OPS_CONSOLE_TRANSACTION_LOG";
	private static final String USAGE_TABLE_NAME = "TKTSERV.OPS_CONSOLE_USAGE";
	private static final String CONFIG_TABLE_NAME = "TKTSERV.OPS_CONSOLE_CONFIG";
	/**
	 * Placeholders run environment, application, login, department, location, transaction name;
	 * deleteTransactionTime binds in exactly that order, so reordering the clause means reordering
	 * its setString calls.
	 */
	private static final String DELETE_TRANSACTION_TIME_SQL = "delete from " + TRANSACTION_TABLE_NAME + " where " + "ENVIRONMENT = ?" + " and " + "APPLICATION = ?"	+ " and " + "NT_LOGIN = ?" + " and " + "DEPARTMENT = ?" + " and "
			+ "LOCATION = ?" + " and " + "TRANSACTION_NAME = ?";
	/**
	 * Placeholders run environment, application, login, department, function name, the order
	 * deleteFunctionUsage binds them.
	 */
	private static final String DELETE_FUNCTION_USAGE_SQL = "delete from " + USAGE_TABLE_NAME + " where " + "ENVIRONMENT = ?" + " and " + "APPLICATION = ?" + " and " + "NT_LOGIN = ?" + " and " + "DEPARTMENT = ?" + " and " + "FUNCTION_NAME = ?";
	/**
	 * Matches on config_key, not on the value, so one call removes the rows for one key of one
	 * user, application and environment.
	 */
	private static final String DELETE_OPS_CONSOLE_CONFIG_SQL = "delete from " + CONFIG_TABLE_NAME + " where " + "ENVIRONMENT = ?" + " and " + "APPLICATION = ?" + " and " + "NT_LOGIN = ?" + " and " + "config_key = ?";
	/**
	 * Only applications that have a PluginUrl row are listed, and distinct collapses the per-user
	 * rows into one name each.
	 */
	private static final String GET_APPLICATIONS_SQL = "select distinct APPLICATION from " + CONFIG_TABLE_NAME + " where CONFIG_KEY = 'PluginUrl'";
	/**
	 * Same PluginUrl filter as the application query, so an environment with no PluginUrl row is
	 * not listed.
	 */
	private static final String GET_ENVIRONMENTS_SQL = "select distinct ENVIRONMENT from " + CONFIG_TABLE_NAME + " where CONFIG_KEY = 'PluginUrl'";
	/**
	 * Lists every key in use, without the PluginUrl filter the two queries above apply.
	 */
	private static final String GET_KEYS_SQL = "select distinct CONFIG_KEY from " + CONFIG_TABLE_NAME;
	/**
	 * Has no WHERE clause; getFunctionUsage appends one through addCriteria.
	 */
	private static final String GET_FUNCTION_USAGE_SQL_PREFIX = "select ENVIRONMENT, APPLICATION, NT_LOGIN, DEPARTMENT, FUNCTION_NAME, DATE_STAMP from " + USAGE_TABLE_NAME;
	/**
	 * Has no WHERE clause; getOpsConsoleConfig appends one through addCriteria, or runs it bare
	 * when no filter field is set.
	 */
	private static final String GET_OPS_CONFIG_CONFIG_SQL_PREFIX = "select ENVIRONMENT, APPLICATION, NT_LOGIN, CONFIG_KEY, CONFIG_VALUE from " + CONFIG_TABLE_NAME;
	/**
	 * trunc(SYSDATE) drops the time of day, so repeated logging of the same function by the same
	 * user on one day produces identical rows.
	 */
	private static final String LOG_FUNCTION_USAGE_SQL = "insert into " + USAGE_TABLE_NAME + " (ENVIRONMENT, APPLICATION, NT_LOGIN, DEPARTMENT, FUNCTION_NAME, DATE_STAMP) values ( ?, ?, ?, ?, ?, trunc(SYSDATE))";
	/**
	 * The column list is left open, without its closing parenthesis, because logTransactionTime
	 * appends optional and checkpoint columns before closing it; DATE_TIME is filled with SYSDATE
	 * in the values part, not bound.
	 */
	private static final String LOG_TRANSACTION_TIME_SQL_PREFIX = "insert into " + TRANSACTION_TABLE_NAME + " (ENVIRONMENT, APPLICATION, NT_LOGIN, DEPARTMENT, LOCATION, IP, TRANSACTION_NAME, DATE_TIME, TRANSACTION_TIME, THRESHOLD_EXCEEDED ";
	/**
	 * Column order here is environment, login, application, unlike the delete and select
	 * statements; putValueIntoOpsConsoleConfig binds to match it, and MOD_DT is set by the
	 * database.
	 */
	private static final String INSERT_OPS_CONSOLE_CONFIG_SQL = "insert into " + CONFIG_TABLE_NAME + " (ENVIRONMENT, NT_LOGIN, APPLICATION, CONFIG_KEY, CONFIG_VALUE, MOD_DT) values ( ?, ?, ?, ?, ?, SYSDATE )";
	/**
	 * The new value is the first placeholder and the four key columns follow, in environment,
	 * login, application, key order.
	 */
	private static final String UPDATE_OPS_CONSOLE_CONFIG_SQL = "update " + CONFIG_TABLE_NAME + " set CONFIG_VALUE = ?, mod_dt = SYSDATE where environment = ? and nt_login = ? and application = ? and config_key = ?";

	/**
	 * Appends one equality test with a placeholder. The first call for a query must pass useAnd
	 * false to open the WHERE clause, and later calls pass true. Example: environment, then login,
	 * gives " where ENVIRONMENT = ? and NT_LOGIN = ?".
	 */
	private void addCriteria(StringBuilder sql, String fieldName, String value, boolean useAnd)
	{
		if (useAnd)
		{
			sql.append(" and ");
		}
		else
		{
			sql.append(" where ");
		}
		// the value is bound to the placeholder as a statement parameter by the caller
		sql.append(fieldName).append(" = ?");
	}

	/**
	 * Deletes the usage rows matching all five fields. Returns TRUE when at least one row was
	 * removed and FALSE when none matched. Validation checks only for null, so an empty string
	 * passes and is matched literally against its column.
	 */
	@Override
	public Boolean deleteFunctionUsage(FunctionUsageDO usageDO) throws Exception
	{
		LOGGER.info(CLASS_NAME + ".deleteFunctionUsage() " + usageDO);
		Boolean result = Boolean.FALSE;
		// The check runs before any connection is opened, so a rejected object costs no database
		// work.
		if ((usageDO.getEnvironment() == null) || (usageDO.getApplication() == null) || (usageDO.getNtLogin() == null) || (usageDO.getDepartment() == null) || (usageDO.getFunctionName() == null))
		{
			Exception e = new Exception("All properties must have a value to delete a row in Function Usage");
			LOGGER.error(CLASS_NAME + ".deleteFunctionUsage() null fields found in FunctionUsageDO", e);
			throw e;
		}

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		// rset is never assigned in this method; it stays null and only fills the first argument
		// of closeConnection.
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(DELETE_FUNCTION_USAGE_SQL);
			stmt.setString(1, usageDO.getEnvironment());
			stmt.setString(2, usageDO.getApplication());
			stmt.setString(3, usageDO.getNtLogin());
			stmt.setString(4, usageDO.getDepartment());
			stmt.setString(5, usageDO.getFunctionName());
			LOGGER.debug(CLASS_NAME + ".deleteFunctionUsage() deleting from database");
			stmt.execute();
			LOGGER.debug(CLASS_NAME + ".deleteFunctionUsage() return from database");
			// getUpdateCount gives the row count of the statement just executed; zero means no row
			// matched the key, which is reported as FALSE rather than as an error.
			if (stmt.getUpdateCount() > 0)
			{
				result = Boolean.TRUE;
			}
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".deleteFunctionUsage() Exception", e);
			// The exception is logged and rethrown unchanged; the finally block still closes the
			// statement and connection.
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		LOGGER.info(CLASS_NAME + ".deleteFunctionUsage() result = " + result);
		return result;
	}

	/**
	 * Follows the same flow as deleteFunctionUsage over the config table, keyed on environment,
	 * application, login and key; the value is neither needed nor checked.
	 */
	@Override
	public Boolean deleteOpsConsoleConfig(OpsConsoleConfigDO configDO) throws Exception
	{
		LOGGER.info(CLASS_NAME + ".deleteOpsConsoleConfig() " + configDO);
		Boolean result = Boolean.FALSE;
		if ((configDO.getEnvironment() == null) || (configDO.getApplication() == null) || (configDO.getNtLogin() == null) || (configDO.getKey() == null))
		{
			Exception e = new Exception("All properties must have a value to delete a row in Ops Console Config");
			LOGGER.error(CLASS_NAME + ".deleteOpsConsoleConfig() null fields found in OpsConsoleConfigDO", e);
			throw e;
		}

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(DELETE_OPS_CONSOLE_CONFIG_SQL);
			stmt.setString(1, configDO.getEnvironment());
			stmt.setString(2, configDO.getApplication());
			stmt.setString(3, configDO.getNtLogin());
			stmt.setString(4, configDO.getKey());
			LOGGER.debug(CLASS_NAME + ".deleteOpsConsoleConfig() deleting from database");
			stmt.execute();
			LOGGER.debug(CLASS_NAME + ".deleteOpsConsoleConfig() return from database");
			if (stmt.getUpdateCount() > 0)
			{
				result = Boolean.TRUE;
			}
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".deleteOpsConsoleConfig() Exception", e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		LOGGER.info(CLASS_NAME + ".deleteOpsConsoleConfig() result = " + result);
		return result;
	}

	/**
	 * Deletes every timing row for the six key fields across all dates and IPs, since neither
	 * DATE_TIME nor IP appears in the WHERE clause. The login comes from getUser and is bound to
	 * NT_LOGIN.
	 */
	@Override
	public Boolean deleteTransactionTime(TransactionTimeDO ttDO) throws Exception
	{
		LOGGER.info(CLASS_NAME + ".deleteTransactionTime() " + ttDO);
		Boolean result = Boolean.FALSE;
		if ((ttDO.getEnvironment() == null) || (ttDO.getApplication() == null) || (ttDO.getUser() == null) || (ttDO.getDepartment() == null) || (ttDO.getLocation() == null) || (ttDO.getTransactionName() == null))
		{
			Exception e = new Exception("All properties must have a value to delete a row in Transaction Time");
			LOGGER.error(CLASS_NAME + ".deleteTransactionTime() null fields found in TransactionTimeDO", e);
			throw e;
		}

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(DELETE_TRANSACTION_TIME_SQL);
			stmt.setString(1, ttDO.getEnvironment());
			stmt.setString(2, ttDO.getApplication());
			stmt.setString(3, ttDO.getUser());
			stmt.setString(4, ttDO.getDepartment());
			stmt.setString(5, ttDO.getLocation());
			stmt.setString(6, ttDO.getTransactionName());
			LOGGER.debug(CLASS_NAME + ".deleteTransactionTime() deleting from database");
			stmt.execute();
			LOGGER.debug(CLASS_NAME + ".deleteTransactionTime() return from database");
			if (stmt.getUpdateCount() > 0)
			{
				result = Boolean.TRUE;
			}
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".deleteTransactionTime() Exception", e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		LOGGER.info(CLASS_NAME + ".deleteTransactionTime() result = " + result);
		return result;
	}

	/**
	 * Returns the distinct application names from PluginUrl rows in whatever order the database
	 * yields, since the query has no ORDER BY. An empty table gives an empty list, and the initial
	 * capacity is only a sizing hint.
	 */
	@Override
	public List<String> getApplications() throws Exception
	{
		List<String> result = new ArrayList<String>(15);
		LOGGER.debug(CLASS_NAME + ".getApplications() sql = " + GET_APPLICATIONS_SQL);

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(GET_APPLICATIONS_SQL);
			rset = stmt.executeQuery();
			while (rset.next())
			{
				String resultDO = rset.getString("APPLICATION");
				result.add(resultDO);
			}
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getApplications() Exception", e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		return result;
	}

	/**
	 * Returns the distinct environment names from PluginUrl rows, unordered; an empty table gives
	 * an empty list.
	 */
	@Override
	public List<String> getEnvironments() throws Exception
	{
		List<String> result = new ArrayList<String>(7);
		LOGGER.debug(CLASS_NAME + ".getEnvironments() sql = " + GET_ENVIRONMENTS_SQL);

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(GET_ENVIRONMENTS_SQL);
			rset = stmt.executeQuery();
			while (rset.next())
			{
				String resultDO = rset.getString("ENVIRONMENT");
				result.add(resultDO);
			}
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getEnvironments() Exception", e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		return result;
	}

	/**
	 * Returns every distinct configuration key across all users, applications and environments,
	 * unordered.
	 */
	@Override
	public List<String> getKeys() throws Exception
	{
		List<String> result = new ArrayList<String>(7);
		LOGGER.debug(CLASS_NAME + ".getKeys() sql = " + GET_KEYS_SQL);

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(GET_KEYS_SQL);
			rset = stmt.executeQuery();
			while (rset.next())
			{
				String resultDO = rset.getString("CONFIG_KEY");
				result.add(resultDO);
			}
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".getKeys() Exception", e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		return result;
	}

	/**
	 * Builds a filter from each field that has text and binds values in the order their
	 * placeholders were appended. Example: with only application and department set, the SQL gains
	 * " where APPLICATION = ? and DEPARTMENT = ?" and params holds [application, department].
	 */
	@Override
	public List<FunctionUsageDO> getFunctionUsage(FunctionUsageDO usageDO) throws Exception
	{
		LOGGER.info(CLASS_NAME + ".getFunctionUsage() " + "arg = " + usageDO);
		List<FunctionUsageDO> result = new ArrayList<FunctionUsageDO>(10);
		StringBuilder sql = new StringBuilder(50);
		sql.append(GET_FUNCTION_USAGE_SQL_PREFIX);
		List<String> params = new ArrayList<String>(5);
		boolean useAnd = false;
		if (StringHelper.hasText(usageDO.getEnvironment()))
		{
			addCriteria(sql, "ENVIRONMENT", usageDO.getEnvironment(), useAnd);
			params.add(usageDO.getEnvironment());
			useAnd = true;
		}
		if (StringHelper.hasText(usageDO.getApplication()))
		{
			addCriteria(sql, "APPLICATION", usageDO.getApplication(), useAnd);
			params.add(usageDO.getApplication());
			useAnd = true;
		}
		if (StringHelper.hasText(usageDO.getNtLogin()))
		{
			addCriteria(sql, "NT_LOGIN", usageDO.getNtLogin(), useAnd);
			params.add(usageDO.getNtLogin());
			useAnd = true;
		}
		if (StringHelper.hasText(usageDO.getDepartment()))
		{
			addCriteria(sql, "DEPARTMENT", usageDO.getDepartment(), useAnd);
			params.add(usageDO.getDepartment());
			useAnd = true;
		}
		if (StringHelper.hasText(usageDO.getFunctionName()))
		{
			addCriteria(sql, "FUNCTION_NAME", usageDO.getFunctionName(), useAnd);
			params.add(usageDO.getFunctionName());
			useAnd = true;
		}
		LOGGER.debug(CLASS_NAME + ".getFunctionUsage() sql = " + sql.toString());
		// useAnd stays false only when no field had text; then no query runs and the empty list is
		// returned, so an empty filter never reads the whole usage table.
		if (useAnd)
		{
			JDBCConnectionWrapper conn = null;
			PreparedStatement stmt = null;
			ResultSet rset = null;
			try
			{
				conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
				stmt = conn.getConnection().prepareStatement(sql.toString());
				// JDBC parameter indexes start at 1, hence i + 1.
				for (int i = 0; i < params.size(); i++)
				{
					stmt.setString(i + 1, params.get(i));
				}
				LOGGER.debug(CLASS_NAME + ".getFunctionUsage() querying database");
				rset = stmt.executeQuery();
				LOGGER.debug(CLASS_NAME + ".getFunctionUsage() returned from database");
				while (rset.next())
				{
					// The constructor takes environment, login, department, application and
					// function name, an order unlike the SELECT's; columns are read by name, so
					// only this argument order matters.
					FunctionUsageDO resultDO = new FunctionUsageDO(rset.getString("ENVIRONMENT"), rset.getString("NT_LOGIN"), rset.getString("DEPARTMENT"), rset.getString("APPLICATION"), rset
							.getString("FUNCTION_NAME"));
					resultDO.setDateStamp(rset.getDate("DATE_STAMP"));
					result.add(resultDO);
				}
			}
			catch (Exception e)
			{
				LOGGER.error(CLASS_NAME + ".getFunctionUsage() Exception", e);
				throw (e);
			}
			finally
			{
				ConnectionsUtils.closeConnection(rset, stmt, conn);
			}
		}
		LOGGER.debug(CLASS_NAME + ".getFunctionUsage() Found " + result.size() + " config records");
		return result;
	}

	/**
	 * Builds its filter the same way as getFunctionUsage, but the query always runs: with no field
	 * set the statement has no WHERE clause and every config row is returned.
	 */
	@Override
	public List<OpsConsoleConfigDO> getOpsConsoleConfig(OpsConsoleConfigDO configDO) throws Exception
	{
		// When the configured environment name starts with IDV, ignoring case, the argument and
		// the result count are logged at info; otherwise they are logged at debug.
		if (Configurator.getInstance().getEnvironment().toUpperCase().startsWith("IDV"))
		{
			LOGGER.info(CLASS_NAME + ".getOpsConsoleConfig() " + "arg = " + configDO);
		}
		else
		{
			LOGGER.debug(CLASS_NAME + ".getOpsConsoleConfig() " + "arg = " + configDO);
		}
		List<OpsConsoleConfigDO> result = new ArrayList<OpsConsoleConfigDO>(10);
		StringBuilder sql = new StringBuilder(50);
		sql.append(GET_OPS_CONFIG_CONFIG_SQL_PREFIX);
		List<String> params = new ArrayList<String>(4);
		boolean useAnd = false;
		if (StringHelper.hasText(configDO.getEnvironment()))
		{
			addCriteria(sql, "ENVIRONMENT", configDO.getEnvironment(), useAnd);
			params.add(configDO.getEnvironment());
			useAnd = true;
		}
		if (StringHelper.hasText(configDO.getApplication()))
		{
			addCriteria(sql, "APPLICATION", configDO.getApplication(), useAnd);
			params.add(configDO.getApplication());
			useAnd = true;
		}
		if (StringHelper.hasText(configDO.getNtLogin()))
		{
			addCriteria(sql, "NT_LOGIN", configDO.getNtLogin(), useAnd);
			params.add(configDO.getNtLogin());
			useAnd = true;
		}
		// The key is the last criterion, so useAnd does not need to be set after it.
		if (StringHelper.hasText(configDO.getKey()))
		{
			addCriteria(sql, "CONFIG_KEY", configDO.getKey(), useAnd);
			params.add(configDO.getKey());
		}
		LOGGER.debug(CLASS_NAME + ".getOpsConsoleConfig() sql = " + sql.toString());
		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++)
			{
				stmt.setString(i + 1, params.get(i));
			}
			rset = stmt.executeQuery();
			while (rset.next())
			{
				// The constructor takes environment, login, application, key and value, in that
				// order.
				OpsConsoleConfigDO resultDO = new OpsConsoleConfigDO(rset.getString("ENVIRONMENT"), rset.getString("NT_LOGIN"), rset.getString("APPLICATION"), rset.getString("CONFIG_KEY"), rset
						.getString("CONFIG_VALUE"));
				result.add(resultDO);
			}
		}
		catch (Exception e)
		{
			// The argument is included in the error log so that a failing lookup can be traced to
			// its filter.
			LOGGER.error(CLASS_NAME + ".getOpsConsoleConfig() Exception: " + e.getMessage() + " - " + configDO, e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		if (Configurator.getInstance().getEnvironment().toUpperCase().startsWith("IDV"))
		{
			LOGGER.info(CLASS_NAME + ".getOpsConsoleConfig() Found " + result.size() + " config records");
		}
		else
		{
			LOGGER.debug(CLASS_NAME + ".getOpsConsoleConfig() Found " + result.size() + " config records");
		}
		return result;
	}

	/**
	 * Inserts one usage row stamped with the current day. A data object with a null field is
	 * rejected with an exception before any connection is opened.
	 */
	@Override
	public Boolean logFunctionUsage(FunctionUsageDO usageDO) throws Exception
	{
		Boolean result = Boolean.FALSE;
		if ((usageDO.getEnvironment() == null) || (usageDO.getApplication() == null) || (usageDO.getNtLogin() == null) || (usageDO.getDepartment() == null) || (usageDO.getFunctionName() == null))
		{
			Exception e = new Exception("All properties must have a value to add a row in Function Usage");
			LOGGER.error(CLASS_NAME + ".logFunctionUsage() null fields found in FunctionUsageDO: " + usageDO);
			throw e;
		}

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(LOG_FUNCTION_USAGE_SQL);
			stmt.setString(1, usageDO.getEnvironment());
			stmt.setString(2, usageDO.getApplication());
			stmt.setString(3, usageDO.getNtLogin());
			stmt.setString(4, usageDO.getDepartment());
			stmt.setString(5, usageDO.getFunctionName());
			stmt.execute();
			result = Boolean.TRUE;
		}
		catch (SQLException e)
		{
			// a unique constraint violation means the usage is already logged for today
			if (e.getMessage().indexOf("ORA-00001") != -1)
			{
				result = Boolean.TRUE;
			}
			else
			{
				// Other SQL errors are logged here and not rethrown, so the caller receives no
				// exception for them.
				LOGGER.error(CLASS_NAME + ".logFunctionUsage() Exception: " + e.getMessage() + " - " + usageDO, e);
			}
		}
		catch (Exception e)
		{
			// Exceptions that are not SQLException are logged and rethrown.
			LOGGER.error(CLASS_NAME + ".logFunctionUsage() Exception: " + e.getMessage() + " - " + usageDO, e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		result = Boolean.TRUE;
		return result;
	}

	/**
	 * Builds the column list and the values list side by side, adding a placeholder and a
	 * parameter for each optional column present, so the three stay in step. Example: two
	 * checkpoints, service time 0, network time 5 and no stats add SVC_RQST_NTWRK_TIME,
	 * CHECK_POINT1, TIME1, CHECK_POINT2 and TIME2, giving 9 + 1 + 4 = 14 placeholders and 14
	 * parameters.
	 */
	@Override
	public Boolean logTransactionTime(TransactionTimeDO ttDO) throws Exception
	{
		Boolean result = Boolean.FALSE;
		StringBuilder fields = new StringBuilder(200);
		StringBuilder values = new StringBuilder(200);
		List<Object> params = new ArrayList<Object>();
		fields.append(LOG_TRANSACTION_TIME_SQL_PREFIX);
		values.append("values (?, ?, ?, ?, ?, ?, ?, SYSDATE, ?, ?");
		// The environment is stored upper-cased, so getEnvironment must not return null here.
		params.add(ttDO.getEnvironment().toUpperCase());
		params.add(ttDO.getApplication());
		params.add(ttDO.getUser());
		params.add(ttDO.getDepartment());
		params.add(ttDO.getLocation());
		params.add(ttDO.getIp());
		params.add(ttDO.getTransactionName());
		params.add(new Long(ttDO.getTransactionTime()));
		// The threshold flag is stored as 1 or 0.
		params.add(new Integer(ttDO.isThresholdExceeded() ? 1 : 0));
		// A time of zero or less leaves the column out of the insert, so this statement does not
		// set it.
		if (ttDO.getSvcRqstSvcTime() > 0)
		{
			fields.append(", SVC_RQST_SVC_TIME ");
			values.append(", ?");
			params.add(new Long(ttDO.getSvcRqstSvcTime()));
		}
		if (ttDO.getSvcRqstNtwrkTime() > 0)
		{
			fields.append(", SVC_RQST_NTWRK_TIME ");
			values.append(", ?");
			params.add(new Long(ttDO.getSvcRqstNtwrkTime()));
		}
		// Stats are included only when present; a null value leaves the column out of the insert.
		if (ttDO.getEnvironmentStats() != null)
		{
			fields.append(", ENVIRONMENT_STATS ");
			values.append(", ?");
			params.add(ttDO.getEnvironmentStats());
		}
		// Checkpoint i goes into CHECK_POINT(i+1) and TIME(i+1), so the first checkpoint fills
		// CHECK_POINT1 and TIME1; the table needs numbered columns for as many checkpoints as the
		// object carries.
		for (int i = 0; i < ttDO.getCheckPoints().size(); i++)
		{
			fields.append(", CHECK_POINT" + (i + 1) + ", TIME" + (i + 1));
			values.append(", ?, ?");
			params.add(ttDO.getCheckPoint(i).getCheckPoint());
			params.add(new Long(ttDO.getCheckPoint(i).getCheckPointTime()));
		}
		fields.append(") ");
		values.append(")");
		String sql = fields.toString() + values.toString();
		LOGGER.debug(CLASS_NAME + ".logTransactionTime() sql = " + sql);

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(sql);
			// The parameter's runtime type picks the setter: Long goes to setLong, Integer to
			// setInt, and anything else is cast to String, so environment stats and checkpoint
			// names must be strings or null.
			for (int i = 1; i <= params.size(); i++)
			{
				Object o = params.get(i - 1);
				if (o instanceof Long)
				{
					stmt.setLong(i, (Long) o);
				}
				else if (o instanceof Integer)
				{
					stmt.setInt(i, (Integer) o);
				}
				else
				{
					stmt.setString(i, (String) o);
				}
			}
			stmt.execute();
			result = Boolean.TRUE;
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".logTransactionTime() Exception: " + e.getMessage() + " - " + ttDO, e);
			throw (e);
		}
		finally
		{
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		return result;
	}

	/**
	 * Reports TRUE without touching the database, so it shows only that this accessor answered,
	 * not that the tables are reachable.
	 */
	@Override
	public Boolean ping()
	{
		LOGGER.info(CLASS_NAME + ".ping() Entry");
		Boolean result = Boolean.TRUE;
		LOGGER.info(CLASS_NAME + ".ping() result = " + result);
		return result;
	}

	/**
	 * Works as an upsert: it updates the value for the four key fields and inserts a new row on
	 * the same connection only when no row was updated. TRUE means that one of the two statements
	 * changed a row.
	 */
	@Override
	public Boolean putValueIntoOpsConsoleConfig(OpsConsoleConfigDO configDO) throws Exception
	{
		Boolean result = Boolean.FALSE;
		if ((configDO.getEnvironment() == null) || (configDO.getApplication() == null) || (configDO.getNtLogin() == null) || (configDO.getKey() == null) || (configDO.getValue() == null))
		{
			Exception e = new Exception("All properties must have a value to add or update a row in Ops Console Config");
			LOGGER.error(CLASS_NAME + ".putValueIntoOpsConsoleConfig() null fields found in OpsConsoleConfigDO");
			throw e;
		}

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try
		{
			conn = ConnectionsUtils.getOpsConsoleConfigDatabaseConnection();
			String sql = UPDATE_OPS_CONSOLE_CONFIG_SQL;
			stmt = conn.getConnection().prepareStatement(sql);
			stmt.setString(1, configDO.getValue());
			stmt.setString(2, configDO.getEnvironment());
			stmt.setString(3, configDO.getNtLogin());
			stmt.setString(4, configDO.getApplication());
			stmt.setString(5, configDO.getKey());
			stmt.execute();
			// One or more rows updated means the key already existed, so the insert is skipped.
			if (stmt.getUpdateCount() > 0)
			{
				result = Boolean.TRUE;
			}
			else
			{
				// release the update statement, keeping the connection open for the insert
				ConnectionsUtils.closeConnection(rset, stmt, null);
				sql = INSERT_OPS_CONSOLE_CONFIG_SQL;
				stmt = conn.getConnection().prepareStatement(sql);
				stmt.setString(1, configDO.getEnvironment());
				stmt.setString(2, configDO.getNtLogin());
				stmt.setString(3, configDO.getApplication());
				stmt.setString(4, configDO.getKey());
				stmt.setString(5, configDO.getValue());
				stmt.execute();
				if (stmt.getUpdateCount() > 0)
				{
					result = Boolean.TRUE;
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.error(CLASS_NAME + ".putValueIntoOpsConsoleConfig() Exception", e);
			throw (e);
		}
		finally
		{
			// Closes whichever statement is current, which is the insert statement when the
			// fallback ran, together with the connection.
			ConnectionsUtils.closeConnection(rset, stmt, conn);
		}
		return result;
	}

	@Override
	public Boolean refreshConfiguration() throws Exception
	{
		// nothing to do
		return null;
	}

}
