package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadDumps;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;

import java.util.List;

/**
 * Remote Cajo service contract; every method may throw, so clients must handle failures per call.
 */
public interface IWebLogicStatusService extends IOpsConsoleService {

    // Cajo service name
    String CAJO_SERVICE_NAME = "com.evdafen.sa.weblogicstatus.server.WebLogicStatusService";

    //
    // Cajo Service Interface
    //
    
    //
    // CLIENT ACTION METHODS
    //

    /**
     * Client method to request a List of WebLogicClusterConfiguration objects
     * that minimally contains the cluster name and admin URL of the Application
     * Server cluster being managed.
     * @return A list of WebLogicClusterConfiguration object for all managed clusters.
     * @see WebLogicClusterConfiguration
     */
    List<WebLogicClusterConfiguration> getActiveClusterConfigurations() throws Exception;

    /**
     * Client method to request that the service de-commission the UI display of specified cluster.
     * This service responds with Boolean.TRUE if cluster was decommissioned or Boolean.FALSE if problem occurred.
     * @param clusterName The name of the cluster.
     * @return Boolean.TRUE if cluster configuration was decommissioned.
     * @see WebLogicClusterConfiguration#getClusterDisplayName()
     */
    Boolean deleteClusterConfiguration(String clusterName) throws Exception;

    /**
     * Client method to request that the service connect and discover the configuration
     * of a single cluster, specified by the passed in WebLogicClusterConfiguration.
     * Minimally, the cluster admin URL must be present in clusterConfiguration.adminUrl in order to discover.
     * URL can be domain name or IP address.
     * @param clusterConfiguration The WebLogicClusterConfiguration object initialy containing AdminUrl
     * @return The WebLogicClusterConfiguration object hydrated with all values discovered by the service.
     */
    WebLogicClusterConfiguration discoverCluster(WebLogicClusterConfiguration clusterConfiguration) throws Exception;

    /**
     * Client request that returns the full WebLogicClusterConfiguration object
     * for the specified argument value of @see WebLogicClusterConfiguration.clusterDisplayName.
     * @param clusterName The name of a managed cluster.
     * @return The full WebLogicClusterConfiguration object for specified cluster name.
     * @see WebLogicClusterConfiguration
     */
    WebLogicClusterConfiguration getClusterConfiguration(String clusterName) throws Exception;

    /**
     * Client request that returns a List of WebLogicClusterConfiguration objects
     * that represent the configuration of all managed clusters,
     * minimally expected to contain cluster name and admin URL of the Application
     * Server cluster being managed.
     * The returned configuration set contains both active and decommissioned clusters.
     * Client can choose which ones to display.
     * @return A list of WebLogicClusterConfiguration object for all managed clusters.
     * @see WebLogicClusterConfiguration
     */
    List<WebLogicClusterConfiguration> getAllClusterConfigurations() throws Exception;

    /**
     * Returns the most recent WebLogicClusterStats object for specified cluster name.
     * This operation is used to quickly obtain the most recent statistics.
     */
    WebLogicClusterStats getLastClusterStats(String clusterName) throws Exception;

    /**
     * Returns the WebLogicClusterStats objects collected for specified cluster name.
     */
    List<WebLogicClusterStats> getClusterStatsDump(String clusterName) throws Exception;

    /**
     * Instructs the server to obtain full thread dump for specified server
     * and returns it to the client for interpretation and presentation.
     * @param serverName  Same as the serverName in WebLogicClusterConfiguration.servers list.
     */
    ThreadDumps requestThreadDumps(String serverName) throws Exception;

    /**
     * Restart the specified managed server.
     * @param serverName  Same as the serverName in WebLogicClusterConfiguration.servers list.
     */
    void restart(String serverName) throws Exception;

    /**
     * Allows a client to persist an existing or new WebLogicClusterConfiguration object.
     * @return Boolean.TRUE if configuration was successfully saved, Boolean.FALSE if failed.
     */
    Boolean saveClusterConfiguration(WebLogicClusterConfiguration clusterConfiguration) throws Exception;

    /**
     * Starts monitoring of the specified cluster.
     * <p>
     *   Required: clusterName.
     * </p>
     * @param clusterName String representing the name of cluster to monitor.
     * @return WebLogicClusterConfiguration object matching value of clusterName argument.
     */
    WebLogicClusterConfiguration start(String clusterName) throws Exception;

    /**
     * Requests stop of specified cluster name data collection from being processed. 
     */
    Boolean stop(String clusterName) throws Exception;
}
