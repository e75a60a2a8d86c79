package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.EncryptDecrypt;
import com.evdafen.sa.weblogicstatus.dataobjects.JDBCConnectionPool;
import com.evdafen.sa.weblogicstatus.dataobjects.JMSQueue;
import com.evdafen.sa.weblogicstatus.dataobjects.JVMRuntime;
import com.evdafen.sa.weblogicstatus.dataobjects.ServerHealth;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadPool;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import weblogic.health.HealthState;
import weblogic.management.runtime.ExecuteThread;

/**
 * This class contains various helper/static methods for mapping JMX data sets into Data Transfer Objects (DTOs).
 */
public class DataMapper {

    // This values much match the order returned the weblogic.health.HealthState.getState() method:
    // ok 0, warn 1, critical 2, failed 3, overloaded 4.
    public static final String[] SERVER_HEALTH_LABELS = { "Okay", "Warn", "Critical", "Failed", "Overloaded" };

    // For OpsConsoleConfigDO configuration storage
    public static final String CLUSTER_CONFIGURATION_COLUMN_APPLICATION = "OpsConsolePerformance";
    // The "environment" column falls back to the '*' (all) wildcard value when no environment is configured.
    public static final String CLUSTER_CONFIGURATION_COLUMN_ENVIRONMENT_DEFAULT = "*";
    /**
     * Together with the application and environment columns, this key identifies a stored cluster
     * configuration row; the admin URL in the ntlogin column then tells clusters apart.
     */
    public static final String CLUSTER_CONFIGURATION_COLUMN_KEY = "ClusterConfiguration";
    // This value is never assigned for this key.
    public static final String CLUSTER_CONFIGURATION_COLUMN_NTLOGIN = null;
    // Following are the values used to convert the single OpsConsoleConfigurationDO.value column value
    // into the individual WebLogicClusterConfiguration property values.
    private static final String CLUSTER_CONFIGURATION_KEYWORD_ADMIN = "ADMIN=";
    /**
     * The keyword order in the value pattern is fixed; the parser reads the sections by position
     * (0 to 3), not by keyword text.
     */
    private static final String CLUSTER_CONFIGURATION_KEYWORD_SERVER = "SERVERS=";
    private static final String CLUSTER_CONFIGURATION_KEYWORD_JDBC = "JDBC=";
    private static final String CLUSTER_CONFIGURATION_KEYWORD_JMS = "JMS=";
    private static final String CLUSTER_CONFIGURATION_KEYWORD_WEBAPP = "WEBAPP=";
    private static final String CLUSTER_CONFIGURATION_KEYWORD_SEPARATOR = ";";
    /**
     * Separates repeated elements within one section; it must differ from the property separator
     * so each element can be split into name and flag.
     */
    private static final String CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR = "%";
    private static final String CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR = ",";
    /**
     * Example stored value:
     * ADMIN=name,url,port,user,secret;SERVERS=s1,v9%s2,v10;JDBC=ds1,true;JMS=q1,false;WEBAPP= .
     * The parser splits on ';', '=', '%' and ',' in that order, so no property value may contain
     * any of these characters.
     */
    private static final String CLUSTER_CONFIGURATION_COLUMN_VALUE_PATTERN = CLUSTER_CONFIGURATION_KEYWORD_ADMIN + "{0}"
        + CLUSTER_CONFIGURATION_KEYWORD_SEPARATOR + CLUSTER_CONFIGURATION_KEYWORD_SERVER + "{1}"
        + CLUSTER_CONFIGURATION_KEYWORD_SEPARATOR + CLUSTER_CONFIGURATION_KEYWORD_JDBC + "{2}"
        + CLUSTER_CONFIGURATION_KEYWORD_SEPARATOR + CLUSTER_CONFIGURATION_KEYWORD_JMS + "{3}"
        + CLUSTER_CONFIGURATION_KEYWORD_SEPARATOR + CLUSTER_CONFIGURATION_KEYWORD_WEBAPP + "{4}";
    /**
     * Five admin properties are read back by position 0 to 4, so their order here must match the
     * setters in mapOpsConsoleConfigDOToClusterConfiguration.
     */
    private static final String CLUSTER_CONFIGURATION_ADMIN_PATTERN = "{0}" + CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR + "{1}"
        + CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR + "{2}" + CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR + "{3}"
        + CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR + "{4}";
    /**
     * Each element starts with the separator, so a list of two servers builds "%s1,v9%s2,v10" and
     * the leading '%' is stripped after the loop.
     */
    private static final String CLUSTER_CONFIGURATION_SERVER_PATTERN = CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR + "{0}"
        + CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR + "{1}";
    private static final String CLUSTER_CONFIGURATION_JDBC_PATTERN = CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR + "{0}"
        + CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR + "{1}";
    private static final String CLUSTER_CONFIGURATION_JMS_PATTERN = CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR + "{0}"
        + CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR + "{1}";

    /**
     * Returns a JMS destination name without the queue ID digits.
     * This "generic" name is used to determine one or more queues of same type within the cluster.
     * This is necessary for grouping queues.
     * Example:
     *   From: DETAIL_xx_1025!DETAIL_3_TRANSACTION_Q
     *   To:   DETAIL_xx_XXXX!DETAIL_X_TRANSACTION_Q
     */
    public static String getGenericJMSDestinationName(ObjectName destination) {
        // Only the "Name" key property is used; other parts of the ObjectName, such as the server,
        // do not affect grouping.
        String result = destination.getKeyProperty("Name");
        // The following regex replaces all instances of digits with the substitute letter 'X' so that all queues
        // are grouped together as one generic queue group name.
        result = result.replaceAll("\\d", "X");
        return result;
    }

    /**
     * Constructs the JMS Queue name from a JMS Destination ObjectName.
     * If the Destination ObjectName is a Topic, the result will be unusual looking name, but does prevent 2 distinct
     * JMS Topic Destinations from accidentally being grouped together as one generic name.
     */
    public static String getJMSQueueNameFromDestinationObjectName(ObjectName destination) {
        String destinationName = destination.getKeyProperty("Name");
        String jmsQueueName = getJMSQueueNameFromDestinationName(destinationName);
        return jmsQueueName;
    }

    /**
     * Constructs the JMS Queue name from a JMS Destination name.
     * If the Destination name is a Topic, the result will be unusual looking name, but does prevent 2 distinct
     * JMS Topic Destinations from accidentally being grouped together as one generic name.
     */
    public static String getJMSQueueNameFromDestinationName(String destinationName) {
        String result = null;
        // Trim the Queue reference digits so multiple queues of same name can be grouped together.
        int exclamationPos = destinationName.indexOf('!');
        // A '!' at position 0 is not treated as a composite separator, so the whole name is kept.
        if (exclamationPos > 0) {
            // Just grab the first part of the composite queue name.
            result = destinationName.substring(0, exclamationPos);
        }
        else {
            // The Queue Destination name doesn't contain a reference ('!') to another queue.
            //   This means the Queue Destination is not a composite of 2 or more queues.
            //   In case it is a Topic Destination name here instead of a Queue, we should not trim anything.
            result = destinationName;
        }
        return result;
    }

    /**
     * Maps Attributes from JDBCConnectionPoolRuntimeMBean for WeblogicVersion.v9 and v10
     *   getName       = name of Connector, save for later map reference
     *   getActiveConnectionsCurrentCount = 'active connection count' for connection pool
     */
    public static JDBCConnectionPool mapAttributesToJDBCConnectionPool(AttributeList attributes) {
        JDBCConnectionPool result = new JDBCConnectionPool();
        for (Object object : attributes) {
            Attribute attribute = (Attribute) object;
            String name = attribute.getName();
            if (JDBCConnectionPool.ATTRIBUTE_ACTIVE_CONNECTIONS_CURRENT_COUNT.equals(name)) {
                // Number rather than a specific wrapper type, so any numeric attribute type maps
                // safely to an int.
                Number value = (Number) attribute.getValue();
                result.setActiveConnectionsCurrentCount(value.intValue());
            }
            else if (JDBCConnectionPool.ATTRIBUTE_NAME.equals(name)) {
                String connectionPoolName = (String) attribute.getValue();
                result.setName(connectionPoolName);
            }
        }
        return result;
    }

    /**
     * Maps Attributes from JMSDestinationRuntimeMBean to JMSQueue for WeblogicVersion.v9 and v10
     *   getName              = name of JMS Queue, save for later map reference
     *   getMessagesCurrentCount  = 'current queue size' for JMS queue
     *   getMessagesPendingCount  = 'messages in transit' count for JMS Queue
     *
     * For WeblogicVersion.v9, JMS queues are part of WebLogic Domain so it's the same Queue for all cluster servers.
     * For WeblogicVersion.v10, JMS queues are part of WebLogic Server so each queue is saved separately per server/queue instance.
     */
    public static JMSQueue mapAttributesToJMSQueue(AttributeList attributes, String queueName) {
        JMSQueue jmsQueue = new JMSQueue();
        for (Object object : attributes) {
            Attribute attribute = (Attribute) object;
            String name = attribute.getName();
            if (JMSQueue.ATTRIBUTE_MESSAGES_CURRENT_COUNT.equals(name)) {
                // The cast requires the MBean to return a Long; any other numeric type throws
                // ClassCastException here.
                Long currentValue = (Long) attribute.getValue();
                jmsQueue.setMessagesCurrentCount(currentValue);
            }
            else if (JMSQueue.ATTRIBUTE_MESSAGES_PENDING_COUNT.equals(name)) {
                Long pendingValue = (Long) attribute.getValue();
                jmsQueue.setMessagesPendingCount(pendingValue);
            }
            else if (JMSQueue.ATTRIBUTE_NAME.equals(name)) {
                // Always use the argument value instead of short-named value in attribute.
                // That way, any complex destination name patterns from other systems can be parsed during discovery. 
                jmsQueue.setName(queueName);
            }
        }
        return jmsQueue;
    }

    /**
     * Maps Attributes from JVMRuntimeMBean to JVMRuntime for WeblogicVersion.v9 and v10
     *   getHeapFreePercent    = "Free JVM Heap Percentage" from WebLogic Server MBean
     *   getName = not used, but if so save name as server name index
     *
     * All JMX attributes from this MBean are indexed by server (via ServerRuntimeMBean and
     * all ServerRuntimeMBeans for all managed servers. Just get the state of current one.
     */
    public static JVMRuntime mapAttributesToJVMRuntime(AttributeList attributes) {
        JVMRuntime result = new JVMRuntime();
        for (Object object : attributes) {
            Attribute attribute = (Attribute) object;
            String name = attribute.getName();
            if (JVMRuntime.ATTRIBUTE_HEAP_FREE_PERCENT.equals(name)) {
                // Don't forget to convert to IN-USE percentage not NOT-USED free percent.
                Number value = (Number) attribute.getValue();
                // Example: 30 percent free heap is stored as 70 percent in use.
                result.setHeapInUsePercent(100 - value.intValue());
            }
        }
        return result;
    }

    /**
     * Maps Attributes from ServerRuntimeMBean (and all ServerRuntimeMBeans contained in AttributeList)
     * and maps to ServerHealth object for current running server. Just get the state of current one.
     * States used:
     *   HealthState - this state is used to obtain 'Health' status
     *   State       - static value of 'RUNNING' denotes server is running, else it is not.
     */
    public static ServerHealth mapAttributesToServerHealth(AttributeList attributes) {
        ServerHealth serverHealth = new ServerHealth();
        for (Object object : attributes) {
            Attribute attribute = (Attribute) object;
            String name = attribute.getName();
            if (ServerHealth.ATTRIBUTE_HEALTHSTATE.equals(name)) {
                HealthState value = (HealthState) attribute.getValue();
                // The state value indexes SERVER_HEALTH_LABELS directly; a state outside 0 to 4
                // throws ArrayIndexOutOfBoundsException.
                String health = SERVER_HEALTH_LABELS[value.getState()];
                serverHealth.setHealth(health);
            }
            else if (ServerHealth.ATTRIBUTE_STATE.equals(name)) {
                String value = (String) attribute.getValue();
                serverHealth.setState(value);
            }
        }
        return serverHealth;
    }

    /**
     * Maps Attributes from ThreadPoolRuntimeMBean to ThreadPool for WeblogicVersion.v9 and v10
     * This data is ThreadPool metrics for 1 server only, so map attributes to static ThreadPool class
     */
    public static ThreadPool mapAttributesToThreadPool(AttributeList attributes, Integer serverIndex, String threadDump) {
        ThreadPool threadPool = new ThreadPool();
        List<ThreadPool.WeblogicThread> wlThreads = threadPool.getThreads();
        for (Object object : attributes) {
            Attribute attribute = (Attribute) object;
            String name = attribute.getName();
            if (ThreadPool.ATTRIBUTE_EXECUTE_THREADS.equals(name)) {
                ExecuteThread[] threads = (ExecuteThread[]) attribute.getValue();
                for (ExecuteThread thread : threads) {
                    ThreadPool.WeblogicThread wlThread = new ThreadPool.WeblogicThread();
                    wlThread.server = serverIndex;
                    wlThread.applicationName = thread.getApplicationName();
                    wlThread.moduleName = thread.getModuleName();
                    wlThread.workManagerName = thread.getWorkManagerName();
                    wlThread.name = thread.getName();
                    wlThread.request = thread.getCurrentRequest();
                    wlThread.startTime = thread.getCurrentRequestStartTime();
                    wlThread.isHogger = thread.isHogger();
                    if (wlThread.isHogger) {
                        threadPool.countHoggingThread();
                    }
                    wlThread.isStandby = thread.isStandby();
                    if (wlThread.isStandby) {
                        threadPool.countStandbyThread();
                    }
                    wlThread.isIdle = thread.isIdle();
                    if (wlThread.isIdle) {
                        threadPool.countIdleThread();
                    }
                    wlThread.isStuck = thread.isStuck();
                    // Add the thread to list within this server's threadpool
                    wlThreads.add(wlThread);

                    // Only busy, hogging or stuck threads get a stack trace, which limits the cost
                    // of searching the dump.
                    if (!wlThread.isIdle || wlThread.isHogger || wlThread.isStuck) {
                        // If the thread is busy, hogging or stuck, attempt to obtain this specific thread's call stack trace from full thread dump.
                        String stackTrace = extractThreadStackFromDump(wlThread.name, threadDump);
                        wlThread.stackTrace = stackTrace;
                    }
                }
                // The total includes every thread reported, whatever its state.
                threadPool.setExecuteThreadTotalCount(threads.length);
            }
            else {
                // The rest of the attributes are a single value for ThreadPoolMBean
                Number value = (Number) attribute.getValue();
                if (ThreadPool.ATTRIBUTE_QUEUE_LENGTH.equals(name)) {
                    threadPool.setQueueLength(value.intValue());
                }
                else if (ThreadPool.ATTRIBUTE_THROUGHPUT.equals(name)) {
                    threadPool.setThroughput(value.doubleValue());
                }
            }
        }
        return threadPool;
    }

    /**
     * Returns the stack trace lines from the full weblogic thread dump for a specific thread.
     * Locates the thread name in the thread dump and returns the text from just before the name
     * up to the next quote character, or null if either is not found.
     */
    public static String extractThreadStackFromDump(String threadName, String threadDump) {
        String result = null;

        // The start is moved back one character to include the opening quote before the thread
        // name; a name not found gives -2 and returns null.
        int beginIndex = threadDump.indexOf(threadName) - 1;
        if (beginIndex >= 0) {
            // Skips past the name and its closing quote so the search finds the quote that opens
            // the next thread.
            int endIndex = beginIndex + threadName.length() + 2;
            // Look for the next quote character, which is the delimiter for the next thread in the thread dump.
            endIndex = threadDump.indexOf('\"', endIndex);
            if (endIndex >= 0) {
                // Found a terminating char for the thread, grab all the stack trace lines for this thread.
                result = threadDump.substring(beginIndex, endIndex);
            }
        }

        return result;
    }

    //
    // Cluster Configuration mapper methods
    //

    /**
     * Maps the WebLogicClusterConfiguration object to an OpsConsoleConfigDO
     * object used to persists its data to a database. The following elements
     * could be persisted.
     *   - cluster name + cluster admin server url + cluster admin port + username + encrypted password
     *   - list of server names in this cluster and their WebLogic version
     *   - list of jdbc datasources and force active flag
     *   - list of jms queues and force active flag
     * This method creates a single OpsConsoleConfigDO object that can be persisted
     * to the database such that a 1:1 result is maintained for setting/resetting.
     *
     * Required: clusterConfigurationDO
     * @param clusterConfiguration The WebLogicClusterConfiguration object to be persisted to database.
     * @return OpsConsoleConfigDO object that can be used to persist or retrieve.
     */
    public static OpsConsoleConfigDO mapClusterConfigurationToOpsConsoleConfigDO(WebLogicClusterConfiguration clusterConfiguration) {

        OpsConsoleConfigDO result = new OpsConsoleConfigDO();

        // Index columns: Application, Key, Environment, Ntlogin.
        // Application and Key are static values specific to this service and its key.
        result.setApplication(CLUSTER_CONFIGURATION_COLUMN_APPLICATION);
        //  set the column value if Configurator returns 'null' or if value is a 'runtime char' value.
        String environment = Configurator.getInstance().getEnvironment();
        // "@@RCP_ENV@@" is an unreplaced placeholder, so it is treated the same as no environment.
        if (environment == null || "@@RCP_ENV@@".equals(environment)) {
            environment = CLUSTER_CONFIGURATION_COLUMN_ENVIRONMENT_DEFAULT;
        }
        result.setEnvironment(environment);
        result.setKey(CLUSTER_CONFIGURATION_COLUMN_KEY);
        // The ntlogin column holds the cluster admin URL for uniqueness.
        result.setNtLogin(clusterConfiguration.getAdminUrl());

        // The VALUE column contains the repetitive values for the remainder of the object's property values.
        //  cluster name + cluster admin server url + cluster admin port + username + password + server[,version] + datasource[,active flag] + queue[,active flag]
        /// Build the value for the username+password
        //  cluster name + cluster admin server url + cluster admin port + username + encrypted password
        String adminValue = MessageFormat.format(CLUSTER_CONFIGURATION_ADMIN_PATTERN,
            clusterConfiguration.getClusterDisplayName(), clusterConfiguration.getAdminUrl(), clusterConfiguration.getAdminPort(),
            clusterConfiguration.getAdminUsername(), EncryptDecrypt.encrypt(clusterConfiguration.getAdminPassword()));
        // Create the value for the list of WebLogic Server names in this cluster and each server's versions of Weblogic.
        String serverValue = "";
        for (String serverName : clusterConfiguration.getServerNames()) {
            // Every listed server must have a version, or name() throws a NullPointerException.
            String wlVersion = clusterConfiguration.getWeblogicVersion(serverName).name();
            serverValue += MessageFormat.format(CLUSTER_CONFIGURATION_SERVER_PATTERN, serverName, wlVersion);
        }
        if (serverValue.length() > 0) {
            // Remove the leading element pattern.
            serverValue = serverValue.substring(CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR.length());
        }
        // Create the value for the list of JDBC DataSource destinations in this cluster and the forced state per destination.
        String jdbcValue = "";
        for (Map.Entry<String, Boolean> entry : clusterConfiguration.getJDBCDataSourceToActiveMap().entrySet()) {
            String jdbcDestination = entry.getKey();
            // Stored as "true" or "false" so Boolean.valueOf restores it on read.
            String active = entry.getValue().toString();
            jdbcValue += MessageFormat.format(CLUSTER_CONFIGURATION_JDBC_PATTERN, jdbcDestination, active);
        }
        if (jdbcValue.length() > 0) {
            jdbcValue = jdbcValue.substring(CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR.length());
        }
        // Create the value for the list of JMS Queue names in this cluster and the forced state per queue.
        String jmsValue = "";
        for (Map.Entry<String, Boolean> entry : clusterConfiguration.getJMSQueueNameToActiveMap().entrySet()) {
            String jmsQueueName = entry.getKey();
            String active = entry.getValue().toString();
            jmsValue += MessageFormat.format(CLUSTER_CONFIGURATION_JMS_PATTERN, jmsQueueName, active);
        }
        if (jmsValue.length() > 0) {
            jmsValue = jmsValue.substring(CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR.length());
        }
        // Create the value for the list of WebApps.. not implemented.
        String webappValue = "";
        // Create the value using all elements of this process into the special format for value column with its pattern.
        String value = MessageFormat.format(CLUSTER_CONFIGURATION_COLUMN_VALUE_PATTERN, adminValue, serverValue, jdbcValue, jmsValue, webappValue);
        result.setValue(value);

        return result;
    }

    /**
     * Maps an OpsConsoleConfig DataObject to its own internally known WebLogicClusterConfiguration.
     * @param configDO The weblogic cluster configuration object satisfied with data.
     * @see OpsConsoleConfigDO
     * @see #mapClusterConfigurationToOpsConsoleConfigDO(WebLogicClusterConfiguration)
     */
    public static WebLogicClusterConfiguration mapOpsConsoleConfigDOToClusterConfiguration(OpsConsoleConfigDO configDO) {
        WebLogicClusterConfiguration result = new WebLogicClusterConfiguration();

        // Step 1: Set the admin-related properties.
        // The value column is in one long String value, use the pattern we create
        //   to break the string into key and value parts using String.split.
        String[] keywords = configDO.getValue().split(CLUSTER_CONFIGURATION_KEYWORD_SEPARATOR);
        // The first item will always be the ADMIN keyword.
        String[] temp = keywords[0].split("=");
        // The second item is the non-keyword value of its keyword.
        String[] properties = temp[1].split(CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR);

        result.setClusterDisplayName(properties[0]);
        result.setAdminUrl(properties[1]);
        result.setAdminPort(properties[2]);
        result.setAdminUsername(properties[3]);
        result.setAdminPassword(EncryptDecrypt.decrypt(properties[4]));

        // Step 2: Create the list of Server Names in this cluster,
        //   along with their version of WebLogic.
        temp = keywords[1].split("=");
        // The second item is the non-keyword value of its keyword.
        if (temp.length > 1) {
            String[] elements = temp[1].split(CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR);
            for (String element : elements) {
                properties = element.split(CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR);
                String serverName = properties[0];
                // valueOf throws IllegalArgumentException for a stored version name that is not a
                // WeblogicVersion constant.
                WebLogicClusterConfiguration.WeblogicVersion wlVersion = WebLogicClusterConfiguration.WeblogicVersion.valueOf(properties[1]);
                result.addServer(serverName, wlVersion);
            }
        }

        // Step 3: Create the list of JDBC DataSource destinations and each destinations's force active flag.
        temp = keywords[2].split("=");
        // The second item is the non-keyword value of its keyword.
        if (temp.length > 1) {
            String[] elements = temp[1].split(CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR);
            for (String element : elements) {
                properties = element.split(CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR);
                String jdbcDestination = properties[0];
                Boolean active = Boolean.valueOf(properties[1]);
                result.addJDBCDataSource(jdbcDestination, active);
            }
        }

        // Step 4: Create the list of JMS Queue names and each queue's force active flag.
        temp = keywords[3].split("=");
        // The second item is the non-keyword value of its keyword.
        if (temp.length > 1) {
            String[] elements = temp[1].split(CLUSTER_CONFIGURATION_ELEMENT_SEPARATOR);
            for (String element : elements) {
                properties = element.split(CLUSTER_CONFIGURATION_PROPERTY_SEPARATOR);
                String jmsQueueName = properties[0];
                Boolean active = Boolean.valueOf(properties[1]);
                result.addJMSQueue(jmsQueueName, active);
            }
        }

        return result;
    }

    /**
     * Utility method that creates a new OpsConsoleConfigDO ready to be saved to the database
     * by using the new cluster admin server URL. All other value will be than NULL,
     * including the internal index.
     */
    public static OpsConsoleConfigDO mapAdminServerUrlToOpsConsoleConfigDO(String adminServerUrl) {
        // Builds only the index columns, for looking up or creating a row by admin URL; the value
        // column stays unset.
        OpsConsoleConfigDO result = new OpsConsoleConfigDO();

        // Index columns: Application, Key, Environment, Ntlogin.
        // Application and Key are static values specific to this Performance service and its Cluster configuration objects.
        result.setApplication(CLUSTER_CONFIGURATION_COLUMN_APPLICATION);
        //  set the column value if Configurator returns 'null' or if value is a 'runtime char' value.
        String environment = Configurator.getInstance().getEnvironment();
        if (environment == null || "@@RCP_ENV@@".equals(environment)) {
            environment = CLUSTER_CONFIGURATION_COLUMN_ENVIRONMENT_DEFAULT;
        }
        result.setEnvironment(environment);
        result.setKey(CLUSTER_CONFIGURATION_COLUMN_KEY);
        // The ntlogin column holds the cluster admin URL for uniqueness.
        result.setNtLogin(adminServerUrl);

        // The value for this column is populated by the
        //   mapClusterConfigurationToOpsConsoleConfigDO() method

        return result;
    }

}
