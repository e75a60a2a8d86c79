/*
 * Runs one WebLogicClusterAccessor per admin server URL and, on construction, starts one for every
 * cluster configuration stored for the current environment. Configurations are not cached: every
 * lookup reads them again through OpsConsoleConfigService. The running accessors live in a map
 * guarded by a dedicated lock object. start and stop add and remove entries in that map, while the
 * stats and thread-dump calls only look up an accessor and delegate to it. Deleting a
 * configuration stops its monitoring before removing the stored row.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.bea.common.security.xacml.InvalidAttributeException;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigService;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ExecutionTimer;
import com.evdafen.sa.utils.StringHelper;
import com.evdafen.sa.weblogicstatus.dataobjects.ServerMonitorNotActiveException;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadDumps;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class WebLogicStatusService implements IWebLogicStatusService {

   private static final Logger LOGGER = Logger.getLogger(WebLogicStatusService.class);

   /**
    * Keyed by admin server URL; every read and write of this map happens inside a synchronized
    * block on the lock below.
    */
   private Map<String, WebLogicClusterAccessor> adminServerUrlToClusterAccessorMap = new HashMap<String, WebLogicClusterAccessor>();
   private Object adminServerUrlToClusterAccessorMapLock = new Object();


   /**
    * Construction fails if any stored configuration cannot be started, because the exception from
    * initialize propagates.
    */
   public WebLogicStatusService() throws Exception {
      initialize();
   }
   @Override
   public List<WebLogicClusterConfiguration> getAllClusterConfigurations() throws Exception {
      List<WebLogicClusterConfiguration> result = loadClusterConfigurations();
      return result;
   }

   /**
    * Starts monitoring in store order; the first configuration whose start throws ends the loop,
    * and later configurations are not started.
    */
   private void initialize() throws Exception {
      try {
         List<WebLogicClusterConfiguration> clusterConfigurations = loadClusterConfigurations();
         for (WebLogicClusterConfiguration clusterConfiguration : clusterConfigurations) {
            start(clusterConfiguration.getAdminUrl());
         }
      }
      catch (Exception e) {
         throw e;
      }
   }

   /**
    * Builds a search object from fixed application, key and login values plus the configured
    * environment, then maps each returned row to a cluster configuration. A store read happens on
    * every call, and no rows gives an empty list.
    */
   private List<WebLogicClusterConfiguration> loadClusterConfigurations() throws Exception {
      List<WebLogicClusterConfiguration> result = new ArrayList<WebLogicClusterConfiguration>();
      OpsConsoleConfigDO searchDO = new OpsConsoleConfigDO();
      searchDO.setApplication(DataMapper.CLUSTER_CONFIGURATION_COLUMN_APPLICATION);
      searchDO.setEnvironment(Configurator.getInstance().getEnvironment());
      searchDO.setKey(DataMapper.CLUSTER_CONFIGURATION_COLUMN_KEY);
      searchDO.setNtLogin(DataMapper.CLUSTER_CONFIGURATION_COLUMN_NTLOGIN);
      OpsConsoleConfigService service = new OpsConsoleConfigService();
      List<OpsConsoleConfigDO> configDOs = service.getOpsConsoleConfig(searchDO);
      for (OpsConsoleConfigDO configDO : configDOs) {
         WebLogicClusterConfiguration wcc = DataMapper.mapOpsConsoleConfigDOToClusterConfiguration(configDO);
         result.add(wcc);
      }
      return result;
   }

   @Override
   public Boolean ping() {
      LOGGER.info("ping() Entry");
      Boolean result = Boolean.TRUE;
      LOGGER.info("ping() result = " + result);
      return result;
   }

   /**
    * Stops monitoring first so no accessor keeps polling a cluster whose configuration is gone;
    * stop also succeeds when nothing is running.
    */
   @Override
   public Boolean deleteClusterConfiguration(String adminServerUrl) throws Exception {
      this.stop(adminServerUrl);
      OpsConsoleConfigDO configDO = DataMapper.mapAdminServerUrlToOpsConsoleConfigDO(adminServerUrl);
      OpsConsoleConfigService service = new OpsConsoleConfigService();
      Boolean result = service.deleteOpsConsoleConfig(configDO);
      return result;
   }

   @Override
   public WebLogicClusterConfiguration discoverCluster(WebLogicClusterConfiguration clusterConfiguration) throws Exception {
      WebLogicDiscoverer discoverer = new WebLogicDiscoverer(clusterConfiguration);
      WebLogicClusterConfiguration discoveredConfiguration = discoverer.discover();
      return discoveredConfiguration;
   }

   /**
    * Collects the configurations into a TreeMap so the result is ordered by display name (or URL).
    * Two clusters with the same display name collapse to one entry, the later one winning. Each
    * URL triggers a full store read through getClusterConfiguration, all while the lock is held.
    */
   @Override
   public List<WebLogicClusterConfiguration> getActiveClusterConfigurations() throws Exception {
      List<WebLogicClusterConfiguration> result = new ArrayList<WebLogicClusterConfiguration>();
      Map<String, WebLogicClusterConfiguration> displayNameToClusterConfigurationMap = new TreeMap<String, WebLogicClusterConfiguration>();
      synchronized (adminServerUrlToClusterAccessorMapLock) {
         for (String serverUrl : adminServerUrlToClusterAccessorMap.keySet()) {
            WebLogicClusterConfiguration configuration = getClusterConfiguration(serverUrl);
            displayNameToClusterConfigurationMap.put(configuration.getDisplayNameOrUrl(), configuration);
         }
      }
      for (Map.Entry<String, WebLogicClusterConfiguration> entry : displayNameToClusterConfigurationMap.entrySet()) {
         result.add(entry.getValue());
      }

      return result;
   }

   /**
    * Scans a freshly loaded list and returns the first configuration whose admin URL equals the
    * argument, or null when none matches.
    */
   @Override
   public WebLogicClusterConfiguration getClusterConfiguration(String adminServerUrl) throws Exception {
      WebLogicClusterConfiguration result = null;
      List<WebLogicClusterConfiguration> clusters = loadClusterConfigurations();
      for (WebLogicClusterConfiguration cluster : clusters) {
         if (cluster.getAdminUrl().equals(adminServerUrl)) {
            result = cluster;
            break;
         }
      }

      return result;
   }

   /**
    * The lock covers only the map lookup, so the accessor call runs without blocking start or
    * stop. A URL with no running accessor raises ServerMonitorNotActiveException.
    */
   @Override
   public WebLogicClusterStats getLastClusterStats(String adminServerUrl) throws Exception {
      WebLogicClusterAccessor accessor = null;
      synchronized (adminServerUrlToClusterAccessorMapLock) {
         accessor = adminServerUrlToClusterAccessorMap.get(adminServerUrl);
      }
      if (accessor != null) {
         return accessor.getLastClusterStats();
      }

      throw new ServerMonitorNotActiveException(adminServerUrl);
   }

   @Override
   public List<WebLogicClusterStats> getClusterStatsDump(String adminServerUrl) throws Exception {
      WebLogicClusterAccessor accessor = null;
      synchronized (adminServerUrlToClusterAccessorMapLock) {
         accessor = adminServerUrlToClusterAccessorMap.get(adminServerUrl);
      }
      if (accessor != null) {
         return accessor.getClusterStatsDump();
      }

      throw new ServerMonitorNotActiveException(adminServerUrl);
   }

   /**
    * Unlike the stats methods, a blank or unmonitored URL yields an empty ThreadDumps rather than
    * an exception.
    */
   @Override
   public ThreadDumps requestThreadDumps(String adminServerUrl) throws Exception {
      LOGGER.debug("requestThreadDumps() Entry");
      ExecutionTimer timer = new ExecutionTimer(true);
      ThreadDumps result = new ThreadDumps();
      if (!StringHelper.hasText(adminServerUrl)) {
         return result;
      }
      WebLogicClusterAccessor accessor = null;
      synchronized (adminServerUrlToClusterAccessorMapLock) {
         accessor = adminServerUrlToClusterAccessorMap.get(adminServerUrl);
      }
      if (accessor != null) {
         result = accessor.requestThreadDumps();
      }

      LOGGER.debug("requestThreadDumps() Exit.  Duration = " + timer.durationAsString());
      return result;
   }

   @Override
   public void restart(String adminServerUrl) throws Exception {
      
   }

   /**
    * Returns TRUE whenever the store call returns; any failure surfaces as the store's exception.
    */
   @Override
   public Boolean saveClusterConfiguration(WebLogicClusterConfiguration clusterConfiguration) throws Exception {
      OpsConsoleConfigDO configDO = clusterConfiguration.toOpsConsoleConfigDO();
      OpsConsoleConfigService service = new OpsConsoleConfigService();
      service.putValueIntoOpsConsoleConfig(configDO);
      return Boolean.TRUE;
   }

   /**
    * If an accessor already runs, it returns that accessor's configuration rather than re-reading
    * the store. Otherwise it loads the stored configuration outside the lock, so a slow store read
    * does not block other callers, and creates the accessor under the lock. A URL with no stored
    * configuration ends in an exception.
    */
   @Override
   public WebLogicClusterConfiguration start(String adminServerUrl) throws Exception {
      if (adminServerUrl == null) {
         String message = "Null adminServerUrl passed in";
         Exception e = new Exception("Null adminServerUrl");
         LOGGER.error(message, e);
         throw e;
      }
     
      WebLogicClusterConfiguration result = null;
      WebLogicClusterAccessor runningAccessor = null;
      synchronized (adminServerUrlToClusterAccessorMapLock) {
         runningAccessor = adminServerUrlToClusterAccessorMap.get(adminServerUrl);
      }
      if (runningAccessor == null) {
         result = getClusterConfiguration(adminServerUrl);

         if (result != null) {
            synchronized (adminServerUrlToClusterAccessorMapLock) {
               // Re-check under the lock in case another caller started it meanwhile
               if (adminServerUrlToClusterAccessorMap.get(adminServerUrl) == null) {
                  // The accessor is registered and started while the lock is held, so a concurrent
                  // stop cannot see a half-registered entry.
                  WebLogicClusterAccessor accessor = new WebLogicClusterAccessor(result);
                  adminServerUrlToClusterAccessorMap.put(adminServerUrl, accessor);
                  accessor.start();
               }
            }
         }
      }
      else {
         result = runningAccessor.getClusterConfiguration();
      }

      if (result == null) {
         String message = "Configuration of server " + adminServerUrl + " was not found.";
         Exception e = new Exception(message);
         LOGGER.error(message, e);
         throw e;
      }
    
      return result;
   }

   /**
    * A null URL throws InvalidAttributeException. Otherwise it returns TRUE both when an accessor
    * was stopped and when none was running, and an exception from accessor.stop propagates, so in
    * practice the result is TRUE or an exception.
    */
   @Override
   public Boolean stop(String adminServerUrl) throws Exception {
      LOGGER.debug("Stop monitoring of " + adminServerUrl + " Entry");
      Boolean result = Boolean.FALSE;
      if (adminServerUrl == null) {
         throw new InvalidAttributeException("Null adminServerUrl");
      }
      synchronized (adminServerUrlToClusterAccessorMapLock) {
         WebLogicClusterAccessor accessor = adminServerUrlToClusterAccessorMap.get(adminServerUrl);
         if (accessor != null) {
            try {
               accessor.stop();
               result = Boolean.TRUE;
            }
            finally {
               // Removing in finally drops the map entry even when accessor.stop throws, so a
               // later start can create a fresh accessor.
               adminServerUrlToClusterAccessorMap.remove(adminServerUrl);
            }
         }
         else {
            LOGGER.debug("Stop monitoring of " + adminServerUrl + " but it is not running");
            result = Boolean.TRUE;
         }
      }

      LOGGER.debug("Stop monitoring of " + adminServerUrl + " Exit.  Result = " + result);
      return result;
   }


   /**
    * Logs the committed virtual memory size; the cast requires the com.sun.management
    * implementation of the platform MXBean.
    */
   public static void printMemoryUsage() {
      OperatingSystemMXBean osMxBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
      LOGGER.debug("Memory in use: " + osMxBean.getCommittedVirtualMemorySize());
   }


}
