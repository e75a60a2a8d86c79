/*
 * Alerts on and bounces managed WebLogic servers whose heap stays at 97 percent or above. Every
 * ten seconds doMonitor reads the stats history from the client and skips servers alerted within
 * the last hour. It then scans the newest six snapshots. A reading under the threshold clears a
 * server, and three or more no-response readings also exclude it. Each server left gets an alert,
 * a new last-alarm time and a bounce through ClarifyEjbWrapper on its own thread.
 */
package com.evdafen.sa.monitoring;

import com.evdafen.sa.servicesmanager.CajoServicesManager;
import com.evdafen.sa.utils.ClarifyEjbWrapper;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.TelAlertUtils;
import com.evdafen.sa.utils.WakeTimeCalculator;
import com.evdafen.sa.weblogicstatus.dataobjects.JVMRuntime;
import com.evdafen.sa.weblogicstatus.dataobjects.ManagedServerStats;
import com.evdafen.sa.weblogicstatus.dataobjects.ServerEnum;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import level3.clarify.ticketingservices.exceptions.DataValidationException;
import level3.clarify.ticketingservices.exceptions.NotSuccessResponseCodeException;

import org.apache.log4j.Logger;

public class WebLogicHeapSpaceMonitor extends AbstractWeblogicMonitor
{
	private static final Logger LOGGER = Logger.getLogger( WebLogicHeapSpaceMonitor.class );
	
	private static final long HEAP_SPACE_ALERT_DURATION_TO_EXCEED_THRESHOLD = 60000;	//	60 seconds * number of minutes
	/**
	 * 60000 / 10000 = 6 snapshots, where 10000 matches the ten-second wake interval, so six
	 * samples span the one-minute window.
	 */
	private static final int HEAP_SPACE_ALERT_INTERVALS = (int) (HEAP_SPACE_ALERT_DURATION_TO_EXCEED_THRESHOLD / 10000);
	/**
	 * 3,600,000 ms. An alert 20 minutes ago (1,200,000 ms) skips the server, and after 61 minutes
	 * it is checked again.
	 */
	private static final int HEAP_SPACE_ALERT_NOTIFICATION_INTERVAL = 60 * 60 * 1000; // 60 minutes times that many millis per minute
	private static final int HEAP_SPACE_MAXIMUM_INVALID_RESPONSES = 3;
	private static final int HEAP_SPACE_PERCENTAGE_THRESHOLD = 97;
	
	/**
	 * Holds 0 for every server after construction, so a server's first alert is never held back by
	 * the one-hour interval.
	 */
	private Map<String, Long> serverNameToLastAlarmTimeMillisMap = new HashMap<String, Long>();
	/**
	 * Counts no-response readings per server within one run; every count is reset to 0 before each
	 * scan.
	 */
	private Map<String, Integer> serverNamesToInvalidResponsesMap;
	
	
	public WebLogicHeapSpaceMonitor()
	{
		//	No cluster configuration was found; the monitor will not start
		if( managedServerNames == null )
		{
			return;
		}
		this.serverNameToLastAlarmTimeMillisMap = new HashMap<String, Long>( managedServerNames.size() );
		for( String serverName : managedServerNames )
		{
			serverNameToLastAlarmTimeMillisMap.put( serverName, new Long( 0 ) );
		}
		this.serverNamesToInvalidResponsesMap = new HashMap<String, Integer>( managedServerNames.size() );
	}

	public void startMonitor()
	{
		if( this.client != null )
		{
			super.startMonitor( "Heap Space", WakeTimeCalculator.WakeInterval.seconds10 );
		}
	}

	/**
	 * Synchronized: a run that outlasts the ten-second tick makes the next one wait, so the two
	 * never alert or bounce the same server twice.
	 */
	@Override
	protected synchronized void doMonitor()
	{
		LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() Entry" );
		
		if( this.client == null )
		{
			LOGGER.error( "WebLogicHeapSpaceMonitor.doMonitor() client is null" );
			return;
		}
		
		//	First, make sure we have enough history to look at for these criteria
		List<WebLogicClusterStats> webLogicClusterStatsList = null;
		try
		{
			webLogicClusterStatsList = client.getClusterStatsDump();
		}
		catch( Exception e )
		{
			LOGGER.error( e );
			e.printStackTrace();
			return;
		}
		// With fewer than six snapshots, for example five, the run returns without checking or
		// alerting.
		if( webLogicClusterStatsList.size() < HEAP_SPACE_ALERT_INTERVALS )
		{
			LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() not enough intervals in current history.  Only " + webLogicClusterStatsList.size() );
			return;
		}

		for( String serverName : managedServerNames )
		{
			serverNamesToInvalidResponsesMap.put( serverName, new Integer( 0 ) );
		}
		List<String> serverNamesOverThreshold = new ArrayList<String>( this.managedServerNames );
		
		long currentTime = System.currentTimeMillis();
		Iterator<String> iterator = serverNamesOverThreshold.iterator();
		while( iterator.hasNext() )
		{
			String serverName = iterator.next();
			Long lastAlarmTime = serverNameToLastAlarmTimeMillisMap.get( serverName );
			if( currentTime - lastAlarmTime < HEAP_SPACE_ALERT_NOTIFICATION_INTERVAL )
			{
				LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() Too soon to monitor server " + serverName );
				iterator.remove();
			}
		}

		//	Get the last HEAP_SPACE_ALERT_INTERVALS' data and check the JVM usage for this server.

		for( int i = webLogicClusterStatsList.size() - HEAP_SPACE_ALERT_INTERVALS; i < webLogicClusterStatsList.size(); i++ )
		{
			WebLogicClusterStats currentStats = webLogicClusterStatsList.get( i );
			for( Iterator<String> iterator1 = serverNamesOverThreshold.iterator(); iterator1.hasNext(); )
			{
				String serverName = iterator1.next();
				ManagedServerStats serverStats = currentStats.getManagedServerStats( serverName );
				int heapSpaceForServer = serverStats.getJVMRuntime().getHeapInUsePercentServer();
				// A no-response reading neither clears nor confirms the server; it only adds to
				// the invalid count. A reading from 0 to 96 clears it, and any other value, such
				// as 97 or more, keeps it.
				if( heapSpaceForServer == JVMRuntime.HEAP_SPACE_WHEN_NO_RESPONSE )
				{
					Integer numInvalids = serverNamesToInvalidResponsesMap.get( serverName ) + 1;
					serverNamesToInvalidResponsesMap.put( serverName, numInvalids );
					LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() " + serverName + " invalid response" );
				}
				else if( heapSpaceForServer >= 0 && heapSpaceForServer < HEAP_SPACE_PERCENTAGE_THRESHOLD )
				{
					iterator1.remove();
					LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() " + serverName + " heap space under threshold: " + heapSpaceForServer );
				}
				else
				{
					LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() " + serverName + " heap space OVER threshold: " + heapSpaceForServer );
				}
			}
			// Once every candidate is cleared, the remaining snapshots need not be read.
			if( serverNamesOverThreshold.size() == 0 )
			{
				break;
			}
		}
		
		for( Iterator<String> iterator1 = serverNamesOverThreshold.iterator(); iterator1.hasNext(); )
		{
			String serverName = iterator1.next();
			int numInvalids = serverNamesToInvalidResponsesMap.get( serverName );
			// Readings 98, no response, 99, no response, 98, no response give three invalids, so
			// the server is dropped. With only two invalids it would be bounced.
			if( numInvalids >= HEAP_SPACE_MAXIMUM_INVALID_RESPONSES )
			{
				iterator1.remove();
			}
		}
		
		if( serverNamesOverThreshold.size() > 0 )
		{
			for( String serverName : serverNamesOverThreshold )
			{
				// HEAP_SPACE_ALERT_DURATION_TO_EXCEED_THRESHOLD / 60000 is 1, giving "Bouncing
				// <name> heap space usage above 97% for 1 minutes".
				String message = new StringBuilder()
					.append( "Bouncing " )
					.append( serverName )
					.append( " heap space usage above " )
					.append( HEAP_SPACE_PERCENTAGE_THRESHOLD )
					.append( "% for " )
					.append( HEAP_SPACE_ALERT_DURATION_TO_EXCEED_THRESHOLD / 60000 )
					.append( " minutes" )
					.toString();
				try
				{
					String environment = Configurator.getInstance().getEnvironment();
					// Only "prodwl10", compared ignoring case, sends a TelAlert; any other
					// environment emails and logs the message.
					if( "prodwl10".equalsIgnoreCase( environment ) )
					{
						TelAlertUtils.sendTelAlert( TELALERT_RECIPIENTS, message );
					}
					else
					{
						TelAlertUtils.sendEmailAlert( EMAIL_RECIPIENTS, message );
						LOGGER.error( message );
					}
					// The alarm time is stored before the bounce address is looked up, so even a
					// server with no address waits an hour for its next alert. If sending the
					// alert throws, this line is skipped and the next run can alert again.
					serverNameToLastAlarmTimeMillisMap.put( serverName, new Long( System.currentTimeMillis() ) );
					LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() Exit.  Send alert for:" + serverName );
					ServerEnum serverEnum = getServerEnum( serverName );
					// A server past the last ServerEnum entry has no address to bounce it at.
					if( serverEnum == null )
					{
						LOGGER.error( "WebLogicHeapSpaceMonitor.doMonitor() No address to bounce " + serverName );
						continue;
					}
					// The bounce runs on its own thread, so the synchronized doMonitor is not held
					// while the EJB call runs.
					new Thread( new BounceServerRunnable( serverEnum.address, serverEnum.T3address ) ).start();
				}
				catch( Exception e )
				{
					// Any exception while alerting is logged and reported by error email, and the
					// loop goes on with the next server.
					LOGGER.error( e );
					String subject = "OCS error sending Heap Space alert";
					String body = "Original message:\n\t" + message + "\n\nTelAlertUtils throw exception:";
					CajoServicesManager.sendErrorEmail( subject, body, e );
				}
			}
		}
		else
		{
			LOGGER.info( "WebLogicHeapSpaceMonitor.doMonitor() Exit.  No server violations" );
		}
	}
	
	/**
	 * Bounces the server through the Clarify EJB in its own thread.
	 */
	private class BounceServerRunnable implements Runnable
	{
		private String serverAddress;
		private String serverT3Address;
		
		public BounceServerRunnable( String serverAddress, String serverT3Address )
		{
			this.serverAddress = serverAddress;
			this.serverT3Address = serverT3Address;
		}
		
		@Override public void run()
		{
			bounceViaEjb();
		}
		
		/**
		 * Only DataValidationException and NotSuccessResponseCodeException are caught. Each is
		 * emailed to EMAIL_RECIPIENTS, and errors from that email are ignored.
		 */
		private void bounceViaEjb()
		{
			ClarifyEjbWrapper clarifyEjb = new ClarifyEjbWrapper();
			String response = null;
			try
			{
				response = clarifyEjb.bounceServer( serverAddress, serverT3Address );
				System.out.println( response );
			}
			catch( DataValidationException e )
			{
				e.printStackTrace();
				try { TelAlertUtils.sendEmailAlert( EMAIL_RECIPIENTS, e.getMessage() ); }
				catch( Exception ignore) {}
			}
			catch( NotSuccessResponseCodeException e )
			{
				e.printStackTrace();
				try { TelAlertUtils.sendEmailAlert( EMAIL_RECIPIENTS, e.getMessage() ); }
				catch( Exception ignore) {}
			}

		}
	}

}
