/*
 * Discovers the layout of a WebLogic domain over JMX through its admin server and records it in a
 * WebLogicClusterConfiguration. discover opens one admin connection and runs four steps in a fixed
 * order. discoverServers records every server with its WebLogic version and picks one managed
 * server by index. The JDBC, JMS and application steps then read that server's runtime MBeans
 * through the two instance fields it sets. When the discoverer is built from a previous
 * configuration, the JDBC and JMS steps carry each known item's active flag forward by name.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.weblogicstatus.dataobjects.JDBCConnectionPool;
import com.evdafen.sa.weblogicstatus.dataobjects.JMSQueue;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.apache.log4j.Logger;

public class WebLogicDiscoverer {
    private static final Logger LOGGER = Logger.getLogger(WebLogicDiscoverer.class);
    private static ObjectName runtimeServiceMBean;
    private static ObjectName domainRuntimeServiceMBean;
    /**
     * The try blocks are required because the ObjectName constructor declares a checked exception;
     * an empty catch leaves its field null if construction fails.
     */
    static
    {
        try {
            runtimeServiceMBean= new ObjectName("com.bea:Name=RuntimeService,"
                    + "Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
        } catch (Exception e) {
        }
        try {
            domainRuntimeServiceMBean= new ObjectName("com.bea:Name=DomainRuntimeService,"
                    + "Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
        } catch (Exception e) {
        }
    }
    /**
     * Position passed to getServerName at the end of discoverServers. In the order this class
     * calls addServer, admin servers come first and managed servers follow, sorted by name.
     */
    private static  final int managedServerToInterrogateIndex = 1;
    /**
     * Set at the end of discoverServers and null until then; discoverJMSQueues chooses its name
     * rules from it and throws if it is neither v9 nor v10.
     */
    WebLogicClusterConfiguration.WeblogicVersion managedServerToInterrogateWeblogicVersion;
    /**
     * Runtime MBean name of the chosen managed server, also set by discoverServers; the
     * application, JDBC, JMS and web server steps all start from it, so calling them before
     * discoverServers passes a null name.
     */
    ObjectName managedServerToInterrogateObjectName;

    
    /**
     * Result being built; discover fills this same object in place and returns it.
     */
    WebLogicClusterConfiguration clusterConfiguration = new WebLogicClusterConfiguration();
    /**
     * Non-null only through the second constructor; its active maps supply flags for data sources
     * and queues whose names match.
     */
    WebLogicClusterConfiguration previousClusterConfiguration = null;
    
    /**
     * Only the admin connection details are stored; everything else is filled in by discover.
     */
    public WebLogicDiscoverer(String hostname, String port, String username, String password)
    {
        clusterConfiguration.setAdminUrl(hostname);
        clusterConfiguration.setAdminPort(port);
        clusterConfiguration.setAdminUsername(username);
        clusterConfiguration.setAdminPassword(password);
    }
    
    /**
     * Copies just the admin connection details into a fresh configuration, so servers, data
     * sources and queues are rediscovered rather than copied; the old object is kept only for its
     * active flags.
     */
    public WebLogicDiscoverer(WebLogicClusterConfiguration previousClusterConfiguration)
    {
        clusterConfiguration.setAdminUrl(previousClusterConfiguration.getAdminUrl());
        clusterConfiguration.setAdminPort(previousClusterConfiguration.getAdminPort());
        clusterConfiguration.setAdminUsername(previousClusterConfiguration.getAdminUsername());
        clusterConfiguration.setAdminPassword(previousClusterConfiguration.getAdminPassword());
        
        this.previousClusterConfiguration = previousClusterConfiguration;
    }
    
    /**
     * Maps the server's WeblogicVersion string by substring. Text containing "WebLogic Server 10"
     * gives v10, checked first, then "WebLogic Server 9" gives v9, and anything else, such as a
     * string naming release 8, throws. A null attribute value fails with NullPointerException at
     * contains.
     */
    public WebLogicClusterConfiguration.WeblogicVersion determineWeblogicVersion(
            MBeanServerConnection connection, ObjectName server) throws Exception
    {
        String version = (String)connection.getAttribute(server, "WeblogicVersion");
        if (version.contains("WebLogic Server 10")) {
            return WebLogicClusterConfiguration.WeblogicVersion.v10;
        } else if (version.contains("WebLogic Server 9")) {
            return WebLogicClusterConfiguration.WeblogicVersion.v9;
        } else {
            throw new Exception("Unsupported Weblogic version: " + version);
        }
    } 
    
    /**
     * Order matters: discoverServers sets the managed server to query, which the JDBC, JMS and
     * application steps all read. Any exception stops the remaining steps and is thrown.
     */
    public WebLogicClusterConfiguration discover() throws Exception {
        // Connect to the admin server
        JMXConnector connector = null;
        MBeanServerConnection connection = null;
        try {
            // Every step shares this one connection, and the finally closes the connector whether
            // discovery succeeds or fails, including when this call throws and connector is still
            // null.
            connector = ConnectionsUtils.getWebLogicAdminConnection(
                    clusterConfiguration.getAdminUrl(),
                    clusterConfiguration.getAdminPort(),
                    clusterConfiguration.getAdminUsername(),
                    clusterConfiguration.getAdminPassword());
            connection = connector.getMBeanServerConnection();
            discoverServers(connection);
            discoverJDBCDataSources(connection);
            discoverJMSQueues(connection);
            discoverApplications(connection);
        } catch (Exception e) {
            // The stack trace is printed before rethrowing, so callers still receive the original
            // exception.
            e.printStackTrace();
            throw e;
        } finally {
            ConnectionsUtils.closeJmxConnector(connector);
        }
        return clusterConfiguration;
    }
    
    /**
     * Lists the application runtimes on the chosen managed server and passes only those with a
     * non-empty WseeRuntimes array to discoverComponents; other applications are skipped without
     * being recorded.
     */
    protected void discoverApplications(MBeanServerConnection connection)
            throws Exception {
        ObjectName[] applicationRuntimes = (ObjectName[]) connection
                .getAttribute(managedServerToInterrogateObjectName,
                        "ApplicationRuntimes");
        // Iterate through the applications
        for (ObjectName applicationRuntime : applicationRuntimes) {
            String name = applicationRuntime.getKeyProperty("Name");
            ObjectName[] wsee = (ObjectName[]) connection
                    .getAttribute(applicationRuntime, "WseeRuntimes");
            if (wsee.length > 0) {
                LOGGER.debug("ApplicationRuntime: " + applicationRuntime);
                LOGGER.debug("Application Name:   " + name);
                discoverComponents(connection, applicationRuntime);
            }
        }
    }

    /**
     * Records each web application component of one application under that application's Name key;
     * other component types are passed over. The open session count is read and logged but not
     * stored.
     */
    protected void discoverComponents(MBeanServerConnection connection,
            ObjectName applicationRuntime) throws Exception {
        ObjectName[] componentRuntimes = (ObjectName[]) connection
                .getAttribute(applicationRuntime, "ComponentRuntimes");
        for (ObjectName componentRuntime : componentRuntimes) {
            String type = componentRuntime.getKeyProperty("Type");
            if ("WebAppComponentRuntime".equals(type)) {
                String name = componentRuntime.getKeyProperty("Name");
                String applicationName = applicationRuntime.getKeyProperty("Name");
                clusterConfiguration.addWebAppComponent(name, applicationName);
                LOGGER.debug("    WebAppComponentRuntime: " + componentRuntime);
                LOGGER.debug("    WebAppComponent Name:   " + name);
                // The cast unboxes an Integer, so a null attribute value would throw
                // NullPointerException here.
                int count = (Integer) connection.getAttribute(
                        componentRuntime, "OpenSessionsCurrentCount");
                LOGGER.debug("    WebAppComponent Count:   " + count);
            }
        }
    }

    /**
     * Goes from the managed server's JDBC service runtime to its data source runtimes, using
     * attribute names held as constants on JDBCConnectionPool, and records each data source by its
     * Name key.
     */
    protected void discoverJDBCDataSources(MBeanServerConnection connection)
            throws Exception {
        ObjectName jdbcRuntime = (ObjectName) connection.getAttribute(
                managedServerToInterrogateObjectName, JDBCConnectionPool.RUNTIME_OBJECT_NAME);
        String jdbcServiceName = jdbcRuntime.getKeyProperty("Name");
        LOGGER.debug("JDBCServiceRuntime: " + jdbcRuntime);
        LOGGER.debug("JDBCService Name:   " + jdbcServiceName);
        
        ObjectName[] connectionPools = (ObjectName[])connection.getAttribute(
                jdbcRuntime, JDBCConnectionPool.DATASOURCE_OBJECT_NAME);
        for (ObjectName jdbcDatasourceRuntime : connectionPools) {
            String name = jdbcDatasourceRuntime.getKeyProperty("Name");
            // Flag carry-over: if a previous configuration maps name "X" to false, X is re-added
            // as inactive. A new name, a missing map entry or no previous configuration uses the
            // one-argument add and its default.
            Boolean active = null;
            if (previousClusterConfiguration != null) {
                active = previousClusterConfiguration.getJDBCDataSourceToActiveMap().get(name);
            }
            if (active != null) {
                clusterConfiguration.addJDBCDataSource(name, active);
            } else {
                clusterConfiguration.addJDBCDataSource(name);
            }
            LOGGER.debug("    JDBCDatasourceRuntime: " + jdbcDatasourceRuntime);
            LOGGER.debug("    JDBCDatasource Name:   " + name);
        }
        
    }

    
    /**
     * Walks from the JMS service runtime to every JMS server and then each server's destinations.
     * It records only destinations whose generic name passes the version's shape check; a
     * destination that fails is logged and skipped.
     */
    protected void discoverJMSQueues(MBeanServerConnection connection)
            throws Exception {
        ObjectName jmsRT = (ObjectName) connection.getAttribute(managedServerToInterrogateObjectName, JMSQueue.RUNTIME_OBJECT_NAME);
        ObjectName[] jmsServers = (ObjectName[]) connection.getAttribute(jmsRT, JMSQueue.SERVERS_OBJECT_NAME);
        for (ObjectName jmsServerRuntime : jmsServers) {
            String jmsServerName = jmsServerRuntime.getKeyProperty("Name");
            LOGGER.debug("JMSServerRuntime: " + jmsServerRuntime);
            LOGGER.debug("JMSServer Name:   " + jmsServerName);
            ObjectName[] jmsDestinationRuntimes = (ObjectName[]) connection.getAttribute(jmsServerRuntime, JMSQueue.QUEUE_OBJECT_NAME);
            for (ObjectName jmsDestinationRuntime : jmsDestinationRuntimes) {
                String jmsDestinationName = DataMapper.getGenericJMSDestinationName(jmsDestinationRuntime);
                LOGGER.debug("    JMSDestinationRuntime: " + jmsDestinationRuntime);
                LOGGER.debug("    JMSDestination Name:   " + jmsDestinationName);
                
                // Add to clusterConfiguration
                int exclamationPos = jmsDestinationName.indexOf("!");
                // Both positions are -1 when the character is absent. "a!b@c" gives 1 and 3 and
                // passes both checks; "a!b" passes v9 but fails v10 because @ is missing; "a@b!c"
                // puts @ at 1 before ! at 3 and is ignored under v10.
                int atSignPos = jmsDestinationName.indexOf("@");
                
                if (WebLogicClusterConfiguration.WeblogicVersion.v9.equals(managedServerToInterrogateWeblogicVersion)) {
                    // Must look like nameElements[0]"!"nameElement[1]
                    if (exclamationPos < 0) {
                        LOGGER.debug("  **JMSDestination Name:   " + jmsDestinationName + " is being ignored");
                        continue;
                    }
                } else if (WebLogicClusterConfiguration.WeblogicVersion.v10.equals(managedServerToInterrogateWeblogicVersion)) {
                    // Must look like nameElements[0]"!"nameElement[1]"@"nameElement[2]
                    if (exclamationPos < 0 || atSignPos < 0 || atSignPos < exclamationPos) {
                        LOGGER.debug("  **JMSDestination Name:   " + jmsDestinationName + " is being ignored");
                        continue;
                    }
                } else {
                    // Reached when the chosen server's version is neither v9 nor v10, including
                    // null; the exception ends discover before discoverApplications runs.
                    throw new Exception("Unsupported WeblogicVersion during JMS processing: " + managedServerToInterrogateWeblogicVersion);
                }
                
                // Same carry-over rule as for data sources, keyed by the full generic destination
                // name.
                Boolean active = null;
                if (previousClusterConfiguration != null) {
                    active = previousClusterConfiguration.getJMSQueueNameToActiveMap().get(jmsDestinationName);
                }
                if (active != null) {
                    clusterConfiguration.addJMSQueue(jmsDestinationName, active);
                } else {
                    clusterConfiguration.addJMSQueue(jmsDestinationName);
                }
            }
        }
    }

    /**
     * Asks the domain runtime service for all server runtimes and reads each one's AdminServer
     * flag. Admin servers are recorded at once; managed servers are buffered in a TreeMap and
     * recorded afterwards in ascending String order, so "ms10" sorts before "ms2". Each recorded
     * server gets its version from determineWeblogicVersion, so one unsupported server aborts the
     * whole discovery.
     */
    protected void discoverServers(MBeanServerConnection connection)
            throws Exception {
        // Automatically discover the servers
        // Iterate through the servers and look for the admin server
        ObjectName[] servers = (ObjectName[]) connection.getAttribute(
                domainRuntimeServiceMBean, "ServerRuntimes");
        // Sort the managed servers so they are in sequential order
        TreeMap<String, ObjectName> serverNameToObjectNameMap = new TreeMap<String, ObjectName>();
        for (int i = 0; i < servers.length; i++) {
            String name = servers[i].getKeyProperty("Name");
            Boolean isAdmin = (Boolean) connection.getAttribute(servers[i],
                    "AdminServer");
            // The Boolean is unboxed here, so a null AdminServer value throws
            // NullPointerException.
            if (isAdmin) {
                WebLogicClusterConfiguration.WeblogicVersion version = determineWeblogicVersion(connection, servers[i]);
                clusterConfiguration.addServer(name, version);
                LOGGER.debug("Admin Server Runtime: " + servers[i]);
                LOGGER.debug("Admin Server Name:    " + name + " Weblogic " + version.toString());
            } else {
                // A repeated name replaces the earlier entry, leaving one managed server per name.
                serverNameToObjectNameMap.put(name, servers[i]);
            }
        }
        
        // Process the sorted managed servers
        int i = 1;
        for (Map.Entry<String, ObjectName> entry : serverNameToObjectNameMap.entrySet()) {
            String name = entry.getKey();
            ObjectName server = entry.getValue();
            WebLogicClusterConfiguration.WeblogicVersion version = determineWeblogicVersion(connection, server);
            clusterConfiguration.addServer(name, version);
            LOGGER.debug("Managed Server " + i + " Runtime: " + server);
            // The i++ in the second statement makes both log lines of one server show the same
            // number, counting from 1.
            LOGGER.debug("Managed Server " + i++ + " Name:    " + name + " Weblogic " + version.toString());
        }
        
        // Picks the server at managedServerToInterrogateIndex and derives its runtime MBean name
        // and version; every later step queries only this one server.
        String serverName = clusterConfiguration.getServerName(managedServerToInterrogateIndex);
        managedServerToInterrogateObjectName = ObjectNameFactory.makeServerRuntime(serverName);
        managedServerToInterrogateWeblogicVersion = clusterConfiguration.getWeblogicVersion(serverName);
    }

    /**
     * Prints the WebServerName of the first web server runtime on the chosen server to standard
     * output; an empty array throws ArrayIndexOutOfBoundsException at index 0.
     */
    protected void discoverWebServers(MBeanServerConnection connection) throws Exception{
        ObjectName[] wsRTs = (ObjectName[]) connection.getAttribute(managedServerToInterrogateObjectName, "WebServerRuntimes");
        System.out.println(connection.getAttribute(wsRTs[0], "WebServerName"));
    }

    
    /**
     * Debug helper that prints every attribute descriptor of one MBean to standard output, one per
     * line, using MBeanAttributeInfo's toString.
     */
    public static void listAttributes(MBeanServerConnection connection, ObjectName objectName) throws Exception {
        MBeanInfo beanInfo = connection.getMBeanInfo(objectName); 
        MBeanAttributeInfo[] attributes = beanInfo.getAttributes();
        for (MBeanAttributeInfo attribute : attributes) {
            System.out.println(attribute);
        }
    }
    
    
    
    /**
     * Arguments: admin server host, port, user name and password of the cluster to discover.
     */
    public static void main(String[] args) throws Exception
    {
        // Fewer than four arguments throw ArrayIndexOutOfBoundsException before any connection is
        // made.
        WebLogicClusterConfiguration clusterConfiguration = new WebLogicDiscoverer(args[0], args[1], args[2], args[3]).discover();
        
        // Test WebLogicClusterConfiguration <--> OpsConsoleConfigDO
        OpsConsoleConfigDO configDO = DataMapper.mapClusterConfigurationToOpsConsoleConfigDO(clusterConfiguration);
        System.out.println(configDO.getValue());

        // Maps back to exercise the round trip; the returned configuration is not kept, so this
        // call only shows whether mapping back throws.
        DataMapper.mapOpsConsoleConfigDOToClusterConfiguration(configDO);
        
        System.out.println(1);
    }
}
