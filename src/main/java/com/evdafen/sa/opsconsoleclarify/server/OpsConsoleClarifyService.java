/*
 * Serves Clarify user lookups and controls a transaction log service. Each public lookup opens its
 * own Clarify database connection through ConnectionsUtils, creates one Statement, passes it to a
 * private overload that calls DatabaseAccessor and logs the count, then closes both in a finally
 * block. The build methods fetch users and then fill each user's groups, queues and wipbins over
 * that same Statement, so one connection serves the whole object graph. Failures inside the try
 * blocks are logged, not thrown, so callers get null or a partly filled list. The transaction log
 * methods delegate to static TransactionLogService state, which the static initializer starts at
 * class load.
 */
package com.evdafen.sa.opsconsoleclarify.server;

import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyQueue;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyUser;
import com.evdafen.sa.opsconsoleclarify.dataobjects.OneMinuteSummary;
import com.evdafen.sa.opsconsoleclarify.dataobjects.TransactionLogItem;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.JDBCConnectionWrapper;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OpsConsoleClarifyService implements IOpsConsoleClarifyService
{
	private static final Logger LOGGER = Logger.getLogger(OpsConsoleClarifyService.class);

	//--------------------------------------------------------------------------------
	// static initializer
	//--------------------------------------------------------------------------------

	static
	{
        // Runs once, when the class is initialized, so the transaction log service is started
        // before any request reaches an instance. The catch keeps a start failure from failing
        // class initialization: the class still loads, the lookup methods, which do not use that
        // service, still work, and the service can be started later through
        // startTransactionLogService.
        try
        {
            (new OpsConsoleClarifyService()).startTransactionLogService();
        }
        catch (Exception ex)
        {
            LOGGER.error("Error starting TransactionLogService", ex);
        }
	}

	//------------------------------------------------------------------------------------------
	// DataObject build methods
	//------------------------------------------------------------------------------------------

	public List<ClarifyUser> buildClarifyUsersForClarifyLogin(String clarifyLogin) throws Exception
	{

		LOGGER.debug("buildClarifyUsersForClarifyLogin() Entry.  clarifyLogin = " + clarifyLogin);

		// Filled by addAll below and returned on both paths, so this method never returns null; if
		// the accessor returns null, addAll throws and the catch returns this list empty.
		List<ClarifyUser> result = new ArrayList<ClarifyUser>(1);
		
		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			// One Statement serves every query of this call: the user lookup, then three more per
			// user. The queries run one after another and each comes back as a list, so no earlier
			// result is still being read when the next query runs on it.
			statement = connection.getConnection().createStatement();
			result.addAll(DatabaseAccessor.getClarifyUsersForClarifyLogin(statement, clarifyLogin));
			
			// Note - other methods will get sub-objects of existing ClarifyUser objects
			// but none of them will build anew copy of the object.
			for (ClarifyUser user : result)
			{
				// Fills the returned objects in place, in the order groups, queues, wipbins. For
				// two users that is seven queries in all: one lookup plus three per user.
				List<ClarifyQueue> groups = this.getGroupsForClarifyUser(statement, user);
				user.setGroups(groups);
				
				List<ClarifyQueue> queues = this.getQueuesForClarifyUser(statement, user);
				user.setQueues(queues);
				
				List<String> wipbins = this.getWipbinsForClarifyUser(statement, user);
				user.setWipbins(wipbins);
			}
		}
		catch (Exception ex)
		{
            // The finally block still runs before this return, so the connection is closed. Users
            // filled before the failure keep their sub-lists; the failing user and any after it
            // are returned without them, and the exit debug line is not logged.
            LOGGER.error("Exception querying for groups for clarifyLogin", ex);
            return result;
		}
        finally
	    {
            // The null first argument passes no ResultSet, since this method holds none; statement
            // and connection are both still null here if opening the connection failed.
            ConnectionsUtils.closeConnection(null, statement, connection);
	    }
		
		LOGGER.debug("buildClarifyUsersForClarifyLogin() Exit.  " + result.size() + " users built.");

		return result;
		
	}

	/**
	 * Same flow as the login-based build, except that it applies the active-user validation flag
	 * and its catch has no return, so a failure falls through to the single return with whatever
	 * was gathered.
	 */
	public List<ClarifyUser> buildClarifyUsersForNtLogin(String ntLogin) throws Exception
	{

		List<ClarifyUser> result = new ArrayList<ClarifyUser>(1);
		
		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			statement = connection.getConnection().createStatement();
			result.addAll(DatabaseAccessor.getClarifyUsersForNtLogin(statement, ntLogin));
			
			// When active-user validation is off, disabled users are reported as active.
			// Note - other methods will get sub-objects of existing ClarifyUser objects
			// but none of them will build anew copy of the object.
			Boolean allowActiveUsersOnly = Boolean.FALSE;
			// Read once per call over the shared statement, before the loop, so one setting
			// applies to all users found; it replaces the Boolean.FALSE default set just above.
			allowActiveUsersOnly = DatabaseAccessor.getActiveUserValidationFlag(statement);			
			for (ClarifyUser user : result)
			{
				// Example: flag Boolean.FALSE and status "DISABLED" gives status "Active"; flag
				// Boolean.TRUE leaves "DISABLED" as it is. The flag is tested first, so getStatus
				// is read only when the flag matches; a null status then throws
				// NullPointerException, which the catch logs, ending the loop.
				if(allowActiveUsersOnly == Boolean.FALSE && user.getStatus().equalsIgnoreCase("Disabled"))
				{
					user.setStatus("Active");
				}
				List<ClarifyQueue> groups = this.getGroupsForClarifyUser(statement, user);
				user.setGroups(groups);

				List<ClarifyQueue> queues = this.getQueuesForClarifyUser(statement, user);
				user.setQueues(queues);
				
				List<String> wipbins = this.getWipbinsForClarifyUser(statement, user);
				user.setWipbins(wipbins);
				
				LOGGER.debug("buildClarifyUsersForNtLogin() " + user);
			}
		}
		catch (Exception ex)
		{
            // No return here: control passes through finally to the return below, giving callers
            // the users gathered so far.
            LOGGER.error("Exception building ClarifyUsers for NtLogin", ex);
		}
        finally
	    {
            ConnectionsUtils.closeConnection(null, statement, connection);
	    }
		return result;
		
	}

	/**
	 * Mirrors buildClarifyUsersForNtLogin step for step; only the DatabaseAccessor lookup that
	 * finds the users differs.
	 */
	public List<ClarifyUser> buildClarifyUsersForEmployeeNbr(String employeeNbr) throws Exception
	{

		List<ClarifyUser> result = new ArrayList<ClarifyUser>(1);
		
		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			statement = connection.getConnection().createStatement();
			result.addAll(DatabaseAccessor.getClarifyUsersForEmployeeNbr(statement, employeeNbr));
			
			// Note - other methods will get sub-objects of existing ClarifyUser objects
			// but none of them will build anew copy of the object.
			// When active-user validation is off, disabled users are reported as active.
			Boolean allowActiveUsersOnly = Boolean.FALSE;
			allowActiveUsersOnly = DatabaseAccessor.getActiveUserValidationFlag(statement);	
			for (ClarifyUser user : result)
			{
				if(allowActiveUsersOnly == Boolean.FALSE && user.getStatus().equalsIgnoreCase("Disabled"))
				{
					user.setStatus("Active");
				}
				List<ClarifyQueue> groups = this.getGroupsForClarifyUser(statement, user);
				user.setGroups(groups);
				
				List<ClarifyQueue> queues = this.getQueuesForClarifyUser(statement, user);
				user.setQueues(queues);

				List<String> wipbins = this.getWipbinsForClarifyUser(statement, user);
				user.setWipbins(wipbins);
				
				LOGGER.debug("buildClarifyUsersForEmployeeNbr() " + user);
			}
		}
		catch (Exception ex)
		{
            LOGGER.error("Exception building ClarifyUsers for EmployeeNbr", ex);
		}
	    finally
	    {
            ConnectionsUtils.closeConnection(null, statement, connection);
	    }
		return result;
		
	}

	/**
	 * Returns users without groups, queues or wipbins; the build methods fill those. The result
	 * starts null and stays null if the connection, the statement or the lookup fails, so callers
	 * must check for null as well as for an empty list.
	 */
	public List<ClarifyUser> getClarifyUsersForClarifyLogin(String clarifyLogin) throws Exception
	{

		List<ClarifyUser> result = null;
		
		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			statement = connection.getConnection().createStatement();
			result = this.getClarifyUsersForClarifyLogin(statement, clarifyLogin);
		}
		catch (Exception ex)
		{
            LOGGER.error("Exception querying for Clarify IDs", ex);
		}
		finally
		{
            ConnectionsUtils.closeConnection(null, statement, connection);
		}
		return result;
		
	}

	/**
	 * Passes the accessor's list through unchanged; a null result is only logged, at error level,
	 * as zero found.
	 */
	private List<ClarifyUser> getClarifyUsersForClarifyLogin(Statement statement, String clarifyLogin) throws Exception
	{

		LOGGER.debug("getClarifyUsersForClarifyLogin() Entry.  clarifyLogin = " + clarifyLogin);

		List<ClarifyUser> result = null;
		
		result = DatabaseAccessor.getClarifyUsersForClarifyLogin(statement, clarifyLogin);
		if (result == null)
		{
			LOGGER.error("getClarifyUsersForClarifyLogin() Exit.  0 Clarify IDs found");
		}
		else
		{
			LOGGER.debug("getClarifyUsersForClarifyLogin() Exit.  " + result.size() + " Clarify IDs found");
		}
		return result;
		
	}

	/**
	 * Opens a connection for this one query, unlike the build methods, which reuse theirs for
	 * every user; returns null on any failure.
	 */
	public List<ClarifyQueue> getGroupsForClarifyUser(ClarifyUser user) throws Exception
	{

		List<ClarifyQueue> result = null;
		
		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			statement = connection.getConnection().createStatement();

			result = this.getGroupsForClarifyUser(statement, user);
		}
		catch (Exception ex)
		{
            LOGGER.error("Exception querying for groups for clarify user", ex);
		}
		finally
		{
            ConnectionsUtils.closeConnection(null, statement, connection);
		}
		
		return result;
		
	}
	
	/**
	 * Shared by the public overload and by the build methods, which pass in their open statement.
	 */
	private List<ClarifyQueue> getGroupsForClarifyUser(Statement statement, ClarifyUser user) throws Exception
	{

		LOGGER.debug("getGroupsForClarifyUser() Entry.  user = " + user.getClarifyLogin());

		List<ClarifyQueue> result = null;

		result = DatabaseAccessor.getGroupsForClarifyUser(statement, user);
		if (result == null)
		{
			LOGGER.error("getGroupsForClarifyLogin() Exit.  0 groups found");
		}
		else
		{
			LOGGER.debug("getGroupsForClarifyLogin() Exit.  " + result.size() + " groups found");
		}
		
		return result;

	}
	
	/**
	 * Same single-query pattern as the other public lookups, keyed by a login string rather than a
	 * ClarifyUser; returns null on failure.
	 */
	public List<ClarifyUser> getMembersOfGroupsForClarifyLogin(String clarifyLogin) throws Exception
	{

		List<ClarifyUser> result = null;
		
		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			statement = connection.getConnection().createStatement();
			result = this.getMembersOfGroupsForClarifyLogin(statement, clarifyLogin);
		}
		catch (Exception ex)
		{
            LOGGER.error("Exception querying for groups for clarifyLogin", ex);
		}
        finally
	    {
            ConnectionsUtils.closeConnection(null, statement, connection);
	    }
		
		return result;
		
	}
	
	private List<ClarifyUser> getMembersOfGroupsForClarifyLogin(Statement statement, String clarifyLogin) throws Exception
	{

		LOGGER.debug("getGroupsForClarifyLogin() Entry.  clarifyLogin = " + clarifyLogin);

		List<ClarifyUser> result = null;

		result = DatabaseAccessor.getMembersOfGroupsForClarifyLogin(statement, clarifyLogin);
		if (result == null)
		{
			LOGGER.error("getMembersOfGroupsForClarifyLogin() Exit.  0 groups found");
		}
		else
		{
			LOGGER.debug("getMembersOfGroupsForClarifyLogin() Exit.  " + result.size() + " members found");
		}
		
		return result;

	}
	
	/**
	 * Separate connection per call; null on failure, as with groups.
	 */
	public List<ClarifyQueue> getQueuesForClarifyUser(ClarifyUser user) throws Exception
	{

		List<ClarifyQueue> result = null;

		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			statement = connection.getConnection().createStatement();

			result = this.getQueuesForClarifyUser(statement, user);
		}
		catch (Exception ex)
		{
            LOGGER.error("Exception querying for queues for clarifyUser", ex);
		}
		finally
		{
            ConnectionsUtils.closeConnection(null, statement, connection);
		}
		
		return result;
		
	}
	
	private List<ClarifyQueue> getQueuesForClarifyUser(Statement statement, ClarifyUser user) throws Exception
	{

		LOGGER.debug("getQueuesForClarifyUserObjId() Entry.  User = " + user.getClarifyLogin());

		List<ClarifyQueue> result = null;

		result = DatabaseAccessor.getQueuesForClarifyUser(statement, user);
		if (result == null)
		{
			LOGGER.error("getQueuesForClarifyUserObjId() Exit.  0 queues found");
		}
		else
		{
			LOGGER.debug("getQueuesForClarifyUserObjId() Exit.  " + result.size() + " queues found");
		}
		
		return result;

	}
	
	/**
	 * Wipbins come back as plain strings; null on failure, as with the other single lookups.
	 */
	public List<String> getWipbinsForClarifyUser(ClarifyUser user) throws Exception
	{

		List<String> result = null;

		JDBCConnectionWrapper connection = null;
		Statement statement = null;

		try
		{
			connection = ConnectionsUtils.getClarifyDatabaseConnection();
			statement = connection.getConnection().createStatement();

			result = this.getWipbinsForClarifyUser(statement, user);
		}
		catch (Exception ex)
		{
            LOGGER.error("Exception querying for wipbins for clarifyUser", ex);
		}
        finally
	    {
            ConnectionsUtils.closeConnection(null, statement, connection);
	    }
		
		return result;
		
	}
	
	private List<String> getWipbinsForClarifyUser(Statement statement, ClarifyUser user) throws Exception
	{

		LOGGER.debug("getWipbinsForClarifyUser() Entry.  clarifyLogin = " + user.getClarifyLogin());

		List<String> result = null;

		result = DatabaseAccessor.getWipbinsForClarifyUser(statement, user);
		if (result == null)
		{
			LOGGER.error("getWipbinsForClarifyUser() Exit.  0 wipbins found");
		}
		else
		{
			LOGGER.debug("getWipbinsForClarifyUser() Exit.  " + result.size() + " wipbins found");
		}
		
		return result;

	}
	
	/**
	 * Always returns TRUE and touches neither the database nor the transaction log service, so it
	 * shows only that the service can be reached and invoked.
	 */
	public Boolean ping()
	{
		
		LOGGER.info("ping() Entry");
		
		Boolean result = Boolean.TRUE;
		
		LOGGER.info("ping() result = " + result);
		
		return result;
		
	}
	
    /**
     * The summary comes from static TransactionLogService state, shared by every instance,
     * including the one made in the static initializer; no Clarify connection is opened.
     */
    public OneMinuteSummary getLastMinuteSummary() throws Exception
    {
        OneMinuteSummary result = TransactionLogService.getLastMinuteSummary();
        return result;
    }

    public List<OneMinuteSummary> getOneMinutesSummariesDump() throws Exception
    {
        List<OneMinuteSummary> result = TransactionLogService.getOneMinutesSummariesDump();
        return result;
    }

    /**
     * Looks up one logged request by its objid inside TransactionLogService.
     */
    public TransactionLogItem getTransactionLogRequestObject(Long objid) throws Exception
    {
        TransactionLogItem result = TransactionLogService.getTransactionLogRequestObject(objid);
        return result;
    }

    /**
     * Restart, start and stop all act on the one static service that the static initializer starts
     * at class load.
     */
    public void restartTransactionLogService() throws Exception
    {
        TransactionLogService.restart();
    }

    public void startTransactionLogService() throws Exception
    {
        TransactionLogService.start();
    }

    public void stopTransactionLogService() throws Exception
    {
        TransactionLogService.stop();
    }

}
