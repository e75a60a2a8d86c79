/*
 * Sets up the shared state for WebLogic monitors. The constructor takes the first active cluster
 * configuration and starts monitoring it through the WebLogicStatusClient singleton. It then maps
 * each managed server name to a ServerEnum by position. If there is no configuration or setup
 * throws, the error is logged and client, managedServerNames and the map stay null; subclasses
 * check for that before running.
 */
package com.evdafen.sa.monitoring;

import com.evdafen.sa.weblogicstatus.client.WebLogicStatusClient;
import com.evdafen.sa.weblogicstatus.dataobjects.ServerEnum;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractWeblogicMonitor extends AbstractMonitor
{
	private static final Logger LOGGER = Logger.getLogger( AbstractWeblogicMonitor.class );
	protected WebLogicStatusClient client = null;
	protected List<String> managedServerNames;
	protected Map<String, ServerEnum> managedServerNameToServerEnumMap;

	public AbstractWeblogicMonitor()
	{
		try
		{
			List<WebLogicClusterConfiguration> configurations = WebLogicStatusClient.getInstance().getActiveClusterConfigurations();
			if( configurations != null && configurations.size() > 0 )
			{
				WebLogicClusterConfiguration config = configurations.get( 0 );
				this.managedServerNames = config.getManagedServerNames();
				this.client = WebLogicStatusClient.getInstance();
				this.client.startMonitoringCluster( config );
				setupHostNameToServerEnumMap( managedServerNames );
			}
		}
		catch( Exception e )
		{
			LOGGER.error( "Cannot monitor any WebLogic cluster", e );
		}
	}
	
	private void setupHostNameToServerEnumMap( List<String> managedServerNames )
	{
		managedServerNameToServerEnumMap = new HashMap<String, ServerEnum>( managedServerNames.size() );
		// Positions start at 1: the first name maps to getServerNumbered(1) and the second to 2. A
		// number with no ServerEnum stores null for that name.
		for( int i = 1; i <= managedServerNames.size(); i++ )
		{
			String serverName = managedServerNames.get( i - 1 );
			ServerEnum serverEnum = ServerEnum.getServerNumbered( i );
			if( serverEnum == null )
			{
				System.out.println( 1 );
			}
			managedServerNameToServerEnumMap.put( serverName, serverEnum );
		}
	}

	/**
	 * Returns null for an unknown name or a name mapped to null. It requires that setup succeeded,
	 * since the map is null otherwise.
	 */
	protected ServerEnum getServerEnum( String managedServerName )
	{
		ServerEnum result = managedServerNameToServerEnumMap.get( managedServerName );
		return result;
	}

}
