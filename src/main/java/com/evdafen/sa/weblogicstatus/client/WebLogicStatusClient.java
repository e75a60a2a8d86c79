/*
 * Wraps calls to a remote WebLogic status service, which getService() obtains from AbstractClient
 * using the service name and interface passed to the super constructor. Each service call logs its
 * entry, invokes the matching service method, and on failure logs and rethrows the exception
 * returned by getNestedException. startMonitoringCluster stores the configuration the service
 * returns in a field. getClusterStatsDump, getLastClusterStats and requestThreadDumps read that
 * field's admin URL, so startMonitoringCluster must succeed before they do any work. The discover,
 * save, delete and list calls take their inputs as arguments and never touch the field.
 */
package com.evdafen.sa.weblogicstatus.client;

import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.utils.ExecutionTimer;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadDumps;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;
import com.evdafen.sa.weblogicstatus.server.IWebLogicStatusService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class WebLogicStatusClient extends AbstractClient {
	private static final Logger LOGGER = Logger.getLogger(WebLogicStatusClient.class); 

	/**
	 * Shared instance handed out by getInstance, created when the class is initialised.
	 */
	private static WebLogicStatusClient _instance = new WebLogicStatusClient(); 
	/**
	 * Cluster being monitored; assigned only by startMonitoringCluster and null until that method
	 * completes.
	 */
	private WebLogicClusterConfiguration clusterConfiguration;

	public WebLogicStatusClient() {
		super(IWebLogicStatusService.CAJO_SERVICE_NAME, IWebLogicStatusService.class);		
	}	

	/**
	 * Narrows the inherited service to IWebLogicStatusService so calls need no cast; a service of
	 * another type fails here with ClassCastException.
	 */
	@Override
	protected IWebLogicStatusService getService() throws Exception {
		return (IWebLogicStatusService) super.getService();
	}

	/**
	 * Only the admin URL is sent to the service. A null argument throws NullPointerException in
	 * the entry log, before any remote call. The FALSE default is always replaced by the service's
	 * answer or bypassed by a throw.
	 */
	public Boolean deleteClusterConfiguration(WebLogicClusterConfiguration clusterConfiguration) throws Exception {
		LOGGER.debug("deleteClusterConfiguration(" + clusterConfiguration.getAdminUrl() +") Entry.");
		Boolean result = Boolean.FALSE;
		try {
			LOGGER.debug("deleteClusterConfiguration() invoke service.deleteClusterConfiguration()");
			result = getService().deleteClusterConfiguration(clusterConfiguration.getAdminUrl());
			LOGGER.debug("deleteClusterConfiguration() return from service");
		} catch (Exception e) {
			// Callers receive the exception that getNestedException derives from e, not e itself;
			// every service call in this class follows the same pattern.
			Exception e1 = this.getNestedException(e);
			LOGGER.error("deleteClusterConfiguration() Exception", e1);
			throw e1;
		}

		LOGGER.debug("deleteClusterConfiguration() Exit.");
		return result;
	}

	/**
	 * Convenience overload that builds a configuration from the four values and delegates to
	 * discoverCluster(WebLogicClusterConfiguration).
	 */
	public WebLogicClusterConfiguration discoverCluster(final String url, final String port, final String username, final String password) throws Exception {
		WebLogicClusterConfiguration clusterConfiguration = new WebLogicClusterConfiguration(url, port, username, password);
		return this.discoverCluster(clusterConfiguration);
	}

	public WebLogicClusterConfiguration discoverCluster(WebLogicClusterConfiguration clusterConfiguration) throws Exception {
		LOGGER.debug("discoverCluster() Entry");
		// The timer's duration is written to the exit log line; it is not logged when the call
		// throws.
		ExecutionTimer timer = new ExecutionTimer(true);
		WebLogicClusterConfiguration result = null;
		try {
			LOGGER.debug("discoverCluster() invoke service.discoverCluster()");
			result = this.getService().discoverCluster(clusterConfiguration);
			LOGGER.debug("discoverCluster() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("discoverCluster() Exception", e1);
			throw e1;			
		}
		
		LOGGER.debug("discoverCluster() Exit.  Duration = " + timer.durationAsString());
		return result;
	}	

	public List<WebLogicClusterConfiguration> getActiveClusterConfigurations() throws Exception {
		LOGGER.debug("getActiveClusterConfigurations() Entry");
		ExecutionTimer timer = new ExecutionTimer(true);
		List<WebLogicClusterConfiguration> result = new ArrayList<>();
		try {
			LOGGER.debug("getActiveClusterConfigurations() invoke service.getActiveClusterConfigurations()");
			// Copies the service's elements into a new ArrayList that belongs to the caller. A
			// null reply from the service makes addAll throw NullPointerException, which the catch
			// block then handles.
			result.addAll(this.getService().getActiveClusterConfigurations());
			LOGGER.debug("getActiveClusterConfigurations() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("getActiveClusterConfigurations() Exception", e1);
			throw e1;			
		}
		
		LOGGER.debug("getActiveClusterConfigurations() Exit.  Duration = " + timer.durationAsString());
		return result;
	}

	public List<WebLogicClusterConfiguration> getAllClusterConfigurations() throws Exception {
		LOGGER.debug("getAllClusterConfigurations() Entry");
		ExecutionTimer timer = new ExecutionTimer(true);
		List<WebLogicClusterConfiguration> result = null;
		try {
			LOGGER.debug("getAllClusterConfigurations() invoke service.getAllClusterConfigurations()");
			// Unlike getActiveClusterConfigurations, the service's list is returned as is, so a
			// null reply reaches the caller.
			result = this.getService().getAllClusterConfigurations();
			LOGGER.debug("getAllClusterConfigurations() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("getAllClusterConfigurations() Exception", e1);
			throw e1;			
		}
		
		LOGGER.debug("getAllClusterConfigurations() Exit.  Duration = " + timer.durationAsString());
		return result;
	}

	public WebLogicClusterConfiguration getClusterConfiguration() {
		return clusterConfiguration;
	}

	public List<WebLogicClusterStats> getClusterStatsDump() throws Exception {
		// Returns null, not an empty list, when no cluster is being monitored.
		if (clusterConfiguration == null) {
			return null;
		}
		LOGGER.debug("getClusterStatsDump(" + clusterConfiguration.getAdminUrl() + ") Entry.");
		ExecutionTimer timer = new ExecutionTimer(true);
		List<WebLogicClusterStats> result = new ArrayList<>();
		try {
			LOGGER.debug("getClusterStatsDump() invoke service.getClusterStatsDump()");
			result.addAll(this.getService().getClusterStatsDump(clusterConfiguration.getAdminUrl()));
			LOGGER.debug("getClusterStatsDump() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("getClusterStatsDump() Exception", e1);
			throw e1;			
		}
		
		LOGGER.debug("getClusterStatsDump() Exit.  Duration = " + timer.durationAsString() + "  " + result.size() + " objects found");
		return result;
	}

	public WebLogicClusterStats getLastClusterStats() throws Exception {
		// Also returns null when nothing is monitored, so a null result can mean either no cluster
		// or no stats from the service.
		if (clusterConfiguration == null) {
			return null;
		}
		LOGGER.debug("getLastClusterStats(" + clusterConfiguration.getAdminUrl() + ") Entry");
		ExecutionTimer timer = new ExecutionTimer(true);
		WebLogicClusterStats result = null;
		try {
			LOGGER.debug("getLastClusterStats() invoke getLastClusterStats()");
			result = this.getService().getLastClusterStats(clusterConfiguration.getAdminUrl());
			LOGGER.debug("getLastClusterStats() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("getLastClusterStats() Exception", e1);
			throw e1;			
		}

		// A null reply is logged at error level but still returned to the caller.
		if (result == null) {
			LOGGER.error("getLastClusterStats() Exit.  No WebLogicClusterStats object returned");
		}
		else {
			LOGGER.debug("getLastClusterStats() Exit.  Duration = " + timer.durationAsString());
		}
		return result;		
	}

	/**
	 * Normally returns the instance created at class initialisation; the locked second check keeps
	 * concurrent callers from creating two instances if the field is null.
	 */
	public static WebLogicStatusClient getInstance() {
        if (_instance == null) {
            synchronized(WebLogicStatusClient.class) {
                if (_instance == null) {
                	_instance = new WebLogicStatusClient();
                }
            }
        }
        return _instance;
	}

	public ThreadDumps requestThreadDumps() throws Exception {
		// Unlike the two stats methods, this one throws rather than returning null when no cluster
		// is set.
		if (this.getClusterConfiguration() == null) {
			Exception e = new Exception("WebLogic cluster to monitor has not been set.");
			LOGGER.error("requestThreadDumps() Exception", e);
			throw e;
		}

		LOGGER.debug("requestThreadDumps() Entry.");
		ThreadDumps result = null;
		try {
			LOGGER.debug("requestThreadDumps() invoke service.requestThreadDumps()");
			result = this.getService().requestThreadDumps(this.getClusterConfiguration().getAdminUrl());
			LOGGER.debug("requestThreadDumps() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("requestThreadDumps() Exception", e1);
			throw e1;			
		}

		LOGGER.debug("requestThreadDumps() Exit.");
		return result;
	}
	
	public Boolean saveClusterConfiguration(final WebLogicClusterConfiguration clusterConfiguration) throws Exception {
		LOGGER.debug("saveClusterConfiguration() Entry");
		ExecutionTimer timer = new ExecutionTimer(true);
		// Stays null only if the service returns null; a failure throws instead.
		Boolean result = null;
		try {
			LOGGER.debug("saveClusterConfiguration() invoke service.saveClusterConfiguration()");
			result = this.getService().saveClusterConfiguration(clusterConfiguration);
			LOGGER.debug("saveClusterConfiguration() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("saveClusterConfiguration() Exception", e1);
			throw e1;			
		}
		LOGGER.debug("saveClusterConfiguration() Exit.  Duration = " + timer.durationAsString());
		return result;
	}

	/**
	 * Stores the configuration returned by the service and returns it.
	 */
	public WebLogicClusterConfiguration startMonitoringCluster(WebLogicClusterConfiguration clusterConfiguration) throws Exception {
		// If startService throws, the previous configuration is kept. If it returns null, the
		// field becomes null and the stats methods then return null.
		this.clusterConfiguration = this.startService(clusterConfiguration);
		return this.clusterConfiguration;
	}

	/**
	 * Does not change the monitored configuration; only the admin URL is passed to the service's
	 * start.
	 */
	public WebLogicClusterConfiguration startService(final WebLogicClusterConfiguration clusterConfiguration) throws Exception {
		LOGGER.debug("startService(" + clusterConfiguration.getAdminUrl() + ") Entry.");
		WebLogicClusterConfiguration result = null;
		try {
			LOGGER.debug("startService() invoke service.start()");
			result = this.getService().start(clusterConfiguration.getAdminUrl());
			LOGGER.debug("startService() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("startService() Exception", e1);
			throw e1;			
		}
		
		LOGGER.debug("startService() Exit.");
		return result;
	}

	/**
	 * Does not clear the monitored configuration, so the stats and thread-dump calls keep using
	 * its admin URL after a stop.
	 */
	public boolean stopService(final WebLogicClusterConfiguration clusterConfiguration) throws Exception {
		LOGGER.debug("stopService(" + clusterConfiguration.getAdminUrl() + ") Entry.");
		boolean result = false;
		try {
			LOGGER.debug("stopService() invoke service.stop()");
			result = this.getService().stop(clusterConfiguration.getAdminUrl());
			LOGGER.debug("stopService() return from service");				
		} catch (Exception e) {
			Exception e1 = this.getNestedException(e);
			LOGGER.error("stopService() Exception", e1);
			throw e1;			
		}
		
		LOGGER.debug("stopService() Exit.");
		return result;
	}
}
