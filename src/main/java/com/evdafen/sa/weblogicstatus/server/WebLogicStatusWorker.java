/*
 * Collects one managed server's runtime statistics over a JMX connection to the cluster's admin
 * server and writes them into a ManagedServerStats supplied by the caller. Callers set the done
 * latch and the stats target before running it, and the latch is counted down whatever happens, so
 * a thread waiting on all workers is released. JDBC pools, JMS queues, JVM runtime, server health
 * and thread pool are each queried in their own try block, so one failing category does not lose
 * the others. The JVM runtime query must run before the thread pool query because it captures the
 * thread dump that the thread pool mapping receives.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.weblogicstatus.dataobjects.JDBCConnectionPool;
import com.evdafen.sa.weblogicstatus.dataobjects.JMSQueue;
import com.evdafen.sa.weblogicstatus.dataobjects.JVMRuntime;
import com.evdafen.sa.weblogicstatus.dataobjects.ManagedServerStats;
import com.evdafen.sa.weblogicstatus.dataobjects.ServerHealth;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadPool;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.apache.log4j.Logger;

public class WebLogicStatusWorker implements Runnable {

   private static final Logger LOGGER = Logger.getLogger(WebLogicStatusWorker.class);

   /**
    * Shared with the caller that waits for all workers; it must be set before run.
    */
   private CountDownLatch doneSignal;
   
   private WebLogicClusterConfiguration clusterConfiguration;
   /**
    * The server's position in the cluster configuration, resolved once and passed to the thread
    * pool mapping.
    */
   private Integer serverIndex;
   private WebLogicClusterConfiguration.WeblogicVersion serverWeblogicVersion;
   private String managedServerName;

   /**
    * Target object owned by the caller; this worker only adds to it or sets its parts.
    */
   private ManagedServerStats managedServerStats;

   // Filled by queryJVMRuntime and handed to the thread pool mapping
   private String threadDump = null;


   @Override
   public void run() {
      queryManagedServerStats();
   }

   /**
    * Resolves the server index and WebLogic version once from the configuration, so every query in
    * a run uses the same values.
    */
   public WebLogicStatusWorker(WebLogicClusterConfiguration clusterConfiguration, String managedServerName) {
      this.clusterConfiguration = clusterConfiguration;
      this.managedServerName = managedServerName;
      this.serverIndex = clusterConfiguration.getServerIndex(managedServerName);
      this.serverWeblogicVersion = clusterConfiguration.getWeblogicVersion(managedServerName); 
   }

   public void setDoneSignal(CountDownLatch doneSignal) {
      this.doneSignal = doneSignal;
   }

   public void setManagedServerStats(ManagedServerStats managedServerStats) {
      this.managedServerStats = managedServerStats;
   }

   public String getManagedServerName() {
      return this.managedServerName;
   }

   /**
    * Connects with the admin server's URL, port and credentials; the managed server's MBeans are
    * reached by name through that single connection. If connecting fails, the outer catch logs it
    * and no category is filled.
    */
   private void queryManagedServerStats() {
      JMXConnector connector = null;
      MBeanServerConnection connection = null;
      try {
         connector = ConnectionsUtils.getWebLogicAdminConnection(clusterConfiguration.getAdminUrl(), 
                     clusterConfiguration.getAdminPort(), clusterConfiguration.getAdminUsername(), clusterConfiguration.getAdminPassword());
         connection = connector.getMBeanServerConnection();
         try {
            List<JDBCConnectionPool> jdbcConnectionPools = queryJDBCConnectionPools(connection);
            // Only non-empty lists are added, so a server with no active pools leaves the stats
            // untouched.
            if (jdbcConnectionPools != null && jdbcConnectionPools.size() > 0) {
               managedServerStats.addJDBCConnectionPools(jdbcConnectionPools);
            }
         }
         catch (Exception e) {
            LOGGER.error("Cannot read the JDBC connection pools of " + managedServerName, e);
         }
         try {
            List<JMSQueue> jmsQueues = queryJMSQueues(connection);
            if (jmsQueues != null && jmsQueues.size() > 0) {
               managedServerStats.addJMSQueues(jmsQueues);
            }
         }
         catch (Exception e) {
            LOGGER.error("Cannot read the JMS queues of " + managedServerName, e);
         }
         try {
            JVMRuntime jvmRuntime = queryJVMRuntime(connection);
            if (jvmRuntime != null) {
               managedServerStats.setJVMRuntime(jvmRuntime);
            }
         }
         catch (Exception e) {
            LOGGER.error("Cannot read the JVM runtime of " + managedServerName, e);
         }
         try {
            ServerHealth serverHealth = queryServerHealth(connection);
            if (serverHealth != null) {
               managedServerStats.setServerHealth(serverHealth);
            }
         }
         catch (Exception e) {
            LOGGER.error("Cannot read the server health of " + managedServerName, e);
         }
         // Runs after queryJVMRuntime. If that query failed before reading the stack dump,
         // threadDump keeps its earlier value, which is null for a new worker.
         try {
            ThreadPool threadPool = queryThreadPool(connection);
            if (threadPool != null) {
               managedServerStats.setThreadPool(threadPool);
            }
         }
         catch (Exception e) {
            LOGGER.error("Cannot read the thread pool of " + managedServerName, e);
         }
      }
      catch (Exception e) {
         LOGGER.error(e.getMessage());
         e.printStackTrace();
      }
      finally {
         // Closing and counting down in finally means a worker that throws still releases the
         // connection and the waiting thread.
         if (connector != null) {
            ConnectionsUtils.closeJmxConnector(connector);
         }
         doneSignal.countDown();
      }
   }

   /**
    * Only data sources flagged true in the configuration are queried. For example, a map {A=true,
    * B=false} gives one pool for A. A pool whose MBean cannot be read is still reported, with its
    * name and an active count of -1, so it shows up instead of vanishing.
    */
   private List<JDBCConnectionPool> queryJDBCConnectionPools(MBeanServerConnection connection) throws Exception {
      List<JDBCConnectionPool> jdbcConnectionPools = new ArrayList<JDBCConnectionPool>();
      for(Map.Entry<String,Boolean> entry : clusterConfiguration.getJDBCDataSourceToActiveMap().entrySet()) {
         if (entry.getValue()) {
            ObjectName jdbcConnectionRuntime = ObjectNameFactory.makeJdbcConnectionRuntime(managedServerName, entry.getKey(), serverWeblogicVersion);
            JDBCConnectionPool jdbcConnectionPool;
            try {
               AttributeList attributes = connection.getAttributes(jdbcConnectionRuntime, JDBCConnectionPool.attributes);
               jdbcConnectionPool = DataMapper.mapAttributesToJDBCConnectionPool(attributes);
            }
            catch (Exception e) {
               jdbcConnectionPool = new JDBCConnectionPool();
               jdbcConnectionPool.setName(entry.getKey());
               jdbcConnectionPool.setActiveConnectionsCurrentCount(-1);
            }
            jdbcConnectionPools.add(jdbcConnectionPool);
         }
      }
      return jdbcConnectionPools;
   }

   /**
    * Walks the ServerRuntime to the JMS runtime, then to each JMS server and each of its
    * destinations, and keeps only destinations whose generic name the configuration marks active.
    * Any failing attribute read aborts the whole walk, and the caller logs it, so this server
    * reports no queues at all.
    */
   private List<JMSQueue> queryJMSQueues(MBeanServerConnection connection) throws Exception {
      List<JMSQueue> jmsQueues = new ArrayList<JMSQueue>();

      ObjectName serverRuntime = ObjectNameFactory.makeServerRuntime(managedServerName);  
      ObjectName jmsRuntime = (ObjectName) connection.getAttribute(serverRuntime, JMSQueue.RUNTIME_OBJECT_NAME);
      ObjectName[] jmsServers = (ObjectName[]) connection.getAttribute(jmsRuntime, JMSQueue.SERVERS_OBJECT_NAME);
      for (ObjectName jmsServerRuntime : jmsServers) {
         ObjectName[] jmsDestinationRuntimes = (ObjectName[]) connection.getAttribute(jmsServerRuntime, JMSQueue.QUEUE_OBJECT_NAME);
         for (ObjectName jmsDestinationRuntime : jmsDestinationRuntimes) {
            String jmsDestinationName = DataMapper.getGenericJMSDestinationName(jmsDestinationRuntime);
            if (clusterConfiguration.isJMSQueueActive(jmsDestinationName)) {
               AttributeList attributes = connection.getAttributes(jmsDestinationRuntime, JMSQueue.attributes);
               JMSQueue jmsQueue = DataMapper.mapAttributesToJMSQueue(attributes, jmsDestinationName);
               // Object names are logged only for queues that hold messages, so their runtime
               // MBeans can be traced.
               if (jmsQueue.getMessagesCurrentCount() > 0) {
                  LOGGER.info("serverRuntime = " + serverRuntime);
                  LOGGER.info("jmsRT = " + jmsRuntime);
                  LOGGER.info("jmsServer = " + jmsServerRuntime);
                  LOGGER.info("jmsDestination = " + jmsDestinationRuntime);
                  LOGGER.info("jmsDestinationName = " + jmsDestinationName);
               }
               jmsQueues.add(jmsQueue);
            }
         }

      }
      return jmsQueues;

   }

   /**
    * Reads the standard JVM attributes and, in a second call, the thread stack dump, which is kept
    * in a field for queryThreadPool rather than returned.
    */
   private JVMRuntime queryJVMRuntime(MBeanServerConnection connection) throws Exception {
      ObjectName jvmRT = ObjectNameFactory.makeJvmRuntime(managedServerName);
      AttributeList attributes = connection.getAttributes(jvmRT, JVMRuntime.attributes);
      threadDump = (String)connection.getAttribute(jvmRT, JVMRuntime.ATTRIBUTE_THREAD_STACK_DUMP);
      JVMRuntime jvmRuntime = DataMapper.mapAttributesToJVMRuntime(attributes);
      return jvmRuntime;
   }

   /**
    * Health attributes come from the same ServerRuntime MBean name that queryJMSQueues starts
    * from.
    */
   private ServerHealth queryServerHealth(MBeanServerConnection connection) throws Exception {
      ObjectName serverHealthRuntime = ObjectNameFactory.makeServerRuntime(managedServerName);
      AttributeList attributes = connection.getAttributes(serverHealthRuntime, ServerHealth.attributes);
      ServerHealth serverHealth = DataMapper.mapAttributesToServerHealth(attributes);
      return serverHealth;
   }

   private ThreadPool queryThreadPool(MBeanServerConnection connection) throws Exception {
      ObjectName threadPoolRuntime = ObjectNameFactory.makeThreadPoolRuntime(managedServerName);
      AttributeList attributes = connection.getAttributes(threadPoolRuntime, ThreadPool.attributes);
      // The mapping receives the server index and the thread dump captured earlier in this run.
      ThreadPool threadPool = DataMapper.mapAttributesToThreadPool(attributes, serverIndex, threadDump);
      return threadPool;
   }

   public void stop() {
   }
}
