/*
 * Exercises the WebLogic status service end to end through the shared WebLogicStatusClient
 * instance, so a run needs a reachable service with at least one configured cluster. testPing
 * checks the ping reply, and testRequestThreadDump starts monitoring a cluster before asking for
 * thread dumps. The methods prefixed with double underscores are kept, but a runner that picks
 * methods by the test prefix skips them.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.weblogicstatus.client.WebLogicStatusClient;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;

import java.util.List;

import org.apache.log4j.Logger;

public class TestWebLogicStatusService extends TestBase
{
  private static final Logger LOGGER = Logger.getLogger(TestWebLogicStatusService.class);
  private static final String CLASS_NAME = "TestWebLogicStatusService";

  protected WebLogicStatusClient _client = WebLogicStatusClient.getInstance();

public TestWebLogicStatusService(String name)
{
  super(name);
}

protected WebLogicStatusClient getClient()
{
  return _client;
}

@Override
protected void setUp() throws Exception
{
  super.setUp();
}

@Override
protected void tearDown() throws Exception
{
  super.tearDown();
}

/**
 * Passes only if the service answers the ping with true.
 */
public void testPing() throws Exception
{
  LOGGER.info("TestWebLogicStatusService.testPing() Entry");
  try
  {
    boolean result = getClient().ping();

    assertTrue(result);
  }
  catch (Exception e)
  {
    fail("Exception");
    throw (e);
  }
  
  LOGGER.info("TestWebLogicStatusService.testPing() Complete");
}

/**
 * Uses fixed connection details and is not selected as a test.
 */
public void __testDiscoverClusterConfiguration() throws Exception
{
  LOGGER.info("TestWebLogicStatusService.testDiscoverClusterConfiguration() Entry");
  
  String url = "admin-host.example";
  String port = "8018";
  String username = "test.user";
  String password = null;
  
  getClient().discoverCluster(url, port, username, password);
  
  LOGGER.info("TestWebLogicStatusService.testDiscoverClusterConfiguration() Complete");
}

/**
 * Starts monitoring the first cluster the service reports and waits three seconds so polling is
 * under way before asking for thread dumps; it checks nothing beyond the calls not throwing.
 */
public void testRequestThreadDump() throws Exception
{
  List<WebLogicClusterConfiguration> clusters = getClient().getAllClusterConfigurations();
  getClient().startMonitoringCluster(clusters.get(0));
  Thread.sleep(3 * 1000);
  getClient().requestThreadDumps();
  System.out.println(1);
}

public void __testWebLogicClusterServer() throws Exception
{
  List<WebLogicClusterConfiguration> clusters = getClient().getAllClusterConfigurations();

  getClient().startMonitoringCluster(clusters.get(0));
}

public void __testWebLogicStatusService() throws Exception
{
  LOGGER.info("TestWebLogicStatusService.testWebLogicStatusService() Entry");
  
  try
  {
    List<WebLogicClusterConfiguration> clusters = getClient().getAllClusterConfigurations();

    getClient().startMonitoringCluster(clusters.get(0));

    // 10 × 1000 × 2000 ms is 20,000,000 ms, about five and a half hours, before the first read.
    Thread.sleep(10 * 1000 * 2000);

    // Reads the latest snapshot five times, 30 seconds apart, and logs the heap-in-use percentage
    // of the first managed server.
    for (int i = 0;i < 5;i++)
    {
      WebLogicClusterStats clusterStats = getClient().getLastClusterStats();

      if (clusterStats == null)
        LOGGER.info("TestWebLogicStatusService.testWebLogicStatusService() cluster stats are null");
      else
      {
        LOGGER.info("TestWebLogicStatusService.testWebLogicStatusService()" + " Server 1 CPU: " + clusterStats.getManagedServerStats(getClient().getClusterConfiguration().getManagedServerNames().get(0)).getJVMRuntime().getHeapInUsePercentServer());
      }

      Thread.sleep(30 * 1000);
    }
  }
  catch (Exception e)
  {
  }

  LOGGER.info("TestWebLogicStatusService.testWebLogicStatusService() Complete");
}

/**
 * Only logs its entry.
 */
public void __testRequestThreadDumps() throws Exception
{
  LOGGER.info("TestWebLogicStatusService.testRequestThreadDumps() Entry");
}
}
