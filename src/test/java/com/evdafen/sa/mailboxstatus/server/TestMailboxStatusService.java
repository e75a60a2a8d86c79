/*
 * Tests that call the MailboxStatusClient singleton and log each result: a ping that must return
 * true, the last cluster stats and the full stats dump.
 */
package com.evdafen.sa.mailboxstatus.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.mailboxstatus.client.MailboxStatusClient;
import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterStats;

import java.util.List;

import org.apache.log4j.Logger;

public class TestMailboxStatusService extends TestBase
{
	private static final Logger LOGGER = Logger.getLogger( TestMailboxStatusService.class );
	private static final String CLASS_NAME = "TestMailboxStatusService";
	
	/**
	 * Fetched when the test object is constructed.
	 */
	protected MailboxStatusClient client = MailboxStatusClient.getInstance();
	
	public TestMailboxStatusService(String name)
	{super( name );}
	
	protected MailboxStatusClient getClient()
	{
		return client;
	}
	
	@Override protected void setUp() throws Exception
	{
		super.setUp();
	}
	
	@Override protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * Any exception from ping fails the test with the message "Exception".
	 */
	public void testPing() throws Exception
	{
		LOGGER.info( CLASS_NAME + ".testPing() Entry" );
		try
		{
			boolean result = getClient().ping();
			assertTrue( result );
		}
		catch( Exception e )
		{
			fail( "Exception" );
			throw e;
		}
		LOGGER.info( CLASS_NAME + ".testPing() Complete" );
	}
	
	public void testGetList() throws Exception
	{
		// The test fails if no last stats come back, since toString would then be called on null.
		MailboxClusterStats stats = getClient().getLastClusterStats();
		LOGGER.info( stats.toString() );
	}
	
	public void testClusterStatsDump() throws Exception
	{
		// An empty dump passes without logging anything.
		List<MailboxClusterStats> manyStats = getClient().getClusterStatsDump();
		for( MailboxClusterStats stats : manyStats )
		{
			LOGGER.info( stats.toString() );
		}
	}
}
