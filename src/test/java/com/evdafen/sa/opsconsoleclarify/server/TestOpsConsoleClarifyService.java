/*
 * Exercises the Clarify lookup service end to end through the OpsConsoleClarifyClient instance:
 * fixed logins, employee numbers and NT logins are sent, and each lookup test asserts that at
 * least one item comes back. Most lookup tests carry a double-underscore prefix, so only testPing
 * and testTransactionLogService have names starting with "test". The transaction log test starts
 * the service through the client, polls its last-minute summary for about two and a half minutes,
 * then stops it. Tests that need a ClarifyUser first fetch one through getTestUser, so they also
 * depend on that login lookup succeeding.
 */
package com.evdafen.sa.opsconsoleclarify.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsoleclarify.client.OpsConsoleClarifyClient;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyQueue;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyUser;
import com.evdafen.sa.opsconsoleclarify.dataobjects.OneMinuteSummary;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TestOpsConsoleClarifyService extends TestBase
{
	
	private static final Logger LOGGER = Logger.getLogger(TestOpsConsoleClarifyService.class);
	
	private static final String CLASS_NAME = "TestOpsConsoleClarifyService";
	
	/**
	 * Set once per test object from getInstance; every service call in this class goes through it.
	 */
	protected OpsConsoleClarifyClient _client;
	
	//------------------------------------------------------------------------------------------
	// constructor
	//------------------------------------------------------------------------------------------

    public TestOpsConsoleClarifyService(String name)
    {
    	super(name);
    	_client = OpsConsoleClarifyClient.getInstance();
    }
    
	//------------------------------------------------------------------------------------------
	// protected methods
	//------------------------------------------------------------------------------------------
    
    protected OpsConsoleClarifyClient getClient()
    {
    	return _client;
    }
    
    /**
     * Takes the first user found for "testuser1"; throws if the lookup returns an empty list or
     * null, so the dependent tests fail before reaching the call they check.
     */
    protected ClarifyUser getTestUser() throws Exception
    {
    	List<ClarifyUser> users = this.getClient().getClarifyUsersForClarifyLogin("testuser1");
    	return users.get(0);
    }

	//------------------------------------------------------------------------------------------
	// public methods
	//------------------------------------------------------------------------------------------

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testPing() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testPing() Entry");
    	
    	try
    	{
        	boolean result = this.getClient().ping();
        	assertTrue(result);
    	}
    	catch(Exception ex)
    	{
        	// fail throws an assertion error, so the test is reported as failed with the message
        	// "Exception" and the rethrow after it does not run.
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".testPing() Complete");
    	
    }
    
    public void testTransactionLogService() throws Exception
    {
    	
        LOGGER.info(this.CLASS_NAME + ".testTransactionLogService() Entry");

        try
        {
            this.getClient().startTransactionLogService();
            // Gives the started service two seconds before the first poll.
            Thread.sleep(2000);

            // Five polls 30 seconds apart: with the initial 2-second wait the test runs for about
            // 2 + 5 × 30 = 152 seconds.
            for (int x = 0; x < 5; x++)
            {
                OneMinuteSummary summary = this.getClient().getLastMinuteSummary();
                // A null summary is only logged, not asserted, so the test passes even if no
                // minute has been summarized yet; it fails only if a call throws.
                if (summary == null)
                {
                    LOGGER.info(this.CLASS_NAME + ".testTransactionLogService() Summary is null");
                }
                else
                {
                    // getEndDateMinute is passed to new Date, which reads it as milliseconds since
                    // the epoch.
                    LOGGER.info(this.CLASS_NAME + ".testTransactionLogService() Summary minute: " + new Date(summary.getEndDateMinute()));
                }
                Thread.sleep(30000);
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            // Stops the service through the static TransactionLogService in this JVM, not through
            // the client that started it, and runs even when a poll throws.
            TransactionLogService.stop();
        }
        
        LOGGER.info(this.CLASS_NAME + ".testTransactionLogService() Complete");

    }

    /**
     * The double-underscore prefix means this name does not start with "test", unlike testPing.
     * Each block looks up a different NT login and asserts it maps to at least one user; the
     * second block runs only if the first passes.
     */
    public void __testBuildClarifyUsersForNtLogin() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUsersForNtLogin() Entry");

    	try
    	{
        	List<ClarifyUser> users = this.getClient().buildClarifyUsersForNtLogin("SampLe.UseR");
        	for (ClarifyUser user : users)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUsersForClarifyLogin() " + user);
        	}
        	assertTrue(users.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}
    	
    	try
    	{
        	List<ClarifyUser> users = this.getClient().buildClarifyUsersForNtLogin("demo.PerSon");
        	for (ClarifyUser user : users)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUsersForClarifyLogin() " + user);
        	}
        	assertTrue(users.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUsersForNtLogin() Complete");
    	
    }
    
    /**
     * Same two-lookup shape as the NT login test, keyed by employee numbers passed as strings, so
     * their leading zeros are kept.
     */
    public void __testBuildClarifyUsersForEmployeeNbr() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".__testBuildClarifyUsersForEmployeeNbr() Entry");

    	try
    	{
        	List<ClarifyUser> users = this.getClient().buildClarifyUsersForEmployeeNbr("00000001");
        	for (ClarifyUser user : users)
        	{
            	LOGGER.info(this.CLASS_NAME + ".__testBuildClarifyUsersForEmployeeNbr() " + user);
        	}
        	assertTrue(users.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}
    	
    	try
    	{
        	List<ClarifyUser> users = this.getClient().buildClarifyUsersForEmployeeNbr("00000002");
        	for (ClarifyUser user : users)
        	{
            	LOGGER.info(this.CLASS_NAME + ".__testBuildClarifyUsersForEmployeeNbr() " + user);
        	}
        	assertTrue(users.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".__testBuildClarifyUsersForEmployeeNbr() Complete");
    	
    }
    
    /**
     * Checks the full build for "testuser1", the same login getTestUser relies on.
     */
    public void __testBuildClarifyUsersForClarifyLogin() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUsersForClarifyLogin() Entry");

    	try
    	{
        	List<ClarifyUser> users = this.getClient().buildClarifyUsersForClarifyLogin("testuser1");
        	for (ClarifyUser user : users)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUsersForClarifyLogin() " + user);
        	}
        	assertTrue(users.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUsersForClarifyLogin() Complete");
    	
    }

    /**
     * Uses the plain lookup, which returns users without sub-lists, so only each user's login is
     * logged.
     */
    public void __testGetClarifyUsersForClarifyLogin() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testGetClarifyUsersForClarifyLogin() Entry");

    	try
    	{
        	List<ClarifyUser> users = this.getClient().getClarifyUsersForClarifyLogin("testuser2");
        	for (ClarifyUser user : users)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testGetClarifyUsersForClarifyLogin() " + user.getClarifyLogin());
        	}
        	assertTrue(users.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".testGetClarifyUsersForClarifyLogin() Complete");
    	
    }
    
    /**
     * Needs getTestUser's lookup to succeed first, then asserts that the user belongs to at least
     * one group.
     */
    public void __testGetGroupsForClarifyUser() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testGetGroupsForClarifyUser() Entry");

    	try
    	{
    		ClarifyUser user = this.getTestUser();
        	List<ClarifyQueue> groups = this.getClient().getGroupsForClarifyUser(user);
        	for (ClarifyQueue group : groups)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testGetGroupsForClarifyLogin() " + group);
        	}
        	assertTrue(groups.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".__testGetGroupsForClarifyUser() Complete");
    	
    }
    
    /**
     * Keyed by a login string rather than a ClarifyUser, so it does not go through getTestUser.
     */
    public void __testGetMembersOfGroupsForClarifyLogin() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testGetMembersOfGroupsForClarifyLogin() Entry");

    	try
    	{
        	List<ClarifyUser> users = this.getClient().getMembersOfGroupsForClarifyLogin("testuser3");
        	for (ClarifyUser user : users)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testGetMembersOfGroupsForClarifyLogin() " + user);
        	}
        	assertTrue(users.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".testGetMembersOfGroupsForClarifyLogin() Complete");
    	
    }
    
    /**
     * Same shape as the groups test, for the queues of the first "testuser1" user.
     */
    public void __testGetQueuesForClarifyUser() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testGetQueuesForClarifyUser() Entry");

    	try
    	{
    		ClarifyUser user = this.getTestUser();
        	List<ClarifyQueue> queues = this.getClient().getQueuesForClarifyUser(user);
        	for (ClarifyQueue queue : queues)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testGetQueuesForClarifyUser() " + queue);
        	}
        	assertTrue(queues.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".testGetQueuesForClarifyUser() Complete");
    	
    }
    
    /**
     * Same shape again, for wipbins, which come back as plain strings.
     */
    public void __testGetWipbinsForClarifyUser() throws Exception
    {
    	
    	LOGGER.info(this.CLASS_NAME + ".testGetWipbinsForClarifyUser() Entry");

    	try
    	{
    		ClarifyUser user = this.getTestUser();
        	List<String> wipbins = this.getClient().getWipbinsForClarifyUser(user);
        	for (String wipbin : wipbins)
        	{
            	LOGGER.info(this.CLASS_NAME + ".testGetWipbinsForClarifyUser() " + wipbin);
        	}
        	assertTrue(wipbins.size() > 0);
    	}
    	catch(Exception ex)
    	{
        	fail("Exception");
        	throw ex;
    	}

    	LOGGER.info(this.CLASS_NAME + ".testGetWipbinsForClarifyUser() Complete");
    	
    }
    
    /**
     * One NT login lookup through the full build, asserting at least one user comes back.
     */
    public void __testBuildClarifyUser() throws Exception
    {
        LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUser() Entry");
        try
        {
            List<ClarifyUser> users = this.getClient().buildClarifyUsersForNtLogin("xx00000");
            for (ClarifyUser cu : users)
            {
                LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUser() " + cu.toString());
            }
            assertTrue(users.size() > 0);
        }
        catch (Exception ex)
        {
            fail("Exception");
            throw ex;
        }
        LOGGER.info(this.CLASS_NAME + ".testBuildClarifyUser() Complete");
    }

}
