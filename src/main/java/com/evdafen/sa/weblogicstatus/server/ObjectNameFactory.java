package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import java.text.MessageFormat;

import javax.management.ObjectName;

/**
 * This class contains various factory methods for constructing ObjectNames for various weblogic MBeans.
 */
public class ObjectNameFactory {

    
    
    //
    // JMX MBean ObjectName Factory Patterns
    //    (formats have to be different for WebLogic v9 and v10)
    //
        
	private static final String JDBC_CONNECTION_RUNTIME_PATTERN_WL9 =   "com.bea:Name={1},ServerRuntime={0},Location={0},ApplicationRuntime={1},Type=JDBCDataSourceRuntime";
    /**
     * Argument {0} is the server name and {1} the data source name; in WL9 the data source name
     * also fills ApplicationRuntime.
     */
    private static final String JDBC_CONNECTION_RUNTIME_PATTERN_WL10 =  "com.bea:ServerRuntime={0},Name={1},Location={0},Type=JDBCDataSourceRuntime";
    /**
     * The server name fills all three keys, because each server has exactly one JVMRuntime MBean.
     */
    private static final String JVM_RUNTIME_PATTERN =        "com.bea:ServerRuntime={0},Name={0},Location={0},Type=JVMRuntime";
    private static final String SERVER_RUNTIME_PATTERN =     "com.bea:Name={0},Location={0},Type=ServerRuntime";
    /**
     * The Name key is always the literal ThreadPoolRuntime; only the server varies.
     */
    private static final String THREAD_POOL_RUNTIME_PATTERN =   "com.bea:ServerRuntime={0},Name=ThreadPoolRuntime,Location={0},Type=ThreadPoolRuntime";


    
    /**
     * Convenience factory method to create an ObjectName for 'com.bea:Type=JDBCDataSourceRuntime'
     * MBean type, taking into account the difference in syntax in WeblogicVersion.v9 and v10.
     * Arguments from WeblogicVersion.v9:
     *   serverName = admin server name
     * Arguments from WeblogicVersion.v10:
     *   serverName = managed server name
     * @param serverName Name of managed server that owns specified JDBC DataSource.
     * @param jdbcConnectionName Name of JDBC DataSource connector name used to lookup ActiveConnectionsCurrentCount.
     * @return ObjectName of 'com.bea:Type=JDBCDataSourceRuntime' MBean.
     * @throws Exception Thrown if the WeblogicVersion is unknown or the ObjectName is malformed.
     * @property JDBC_CONNECTION_RUNTIME_PATTERN_WL9 The ObjectName syntax
     */
    public static ObjectName makeJdbcConnectionRuntime(String serverName, String jdbcConnectionName, WebLogicClusterConfiguration.WeblogicVersion wlVersion) throws Exception {

        // Every version of WebLogic uses its own ObjectName pattern for setting ObjectName arguments.
        // All ObjectName instances for weblogic 9 and earlier have this same pattern (except for Type and Args):
        // WL 9:  MyDomain:ServerRuntime=AdminServer,Name=MyAppServer,ApplicationRuntime=
        //        default,Location=AdminServer,Type=JDBCDataSourceRuntime
        // WL 10: MyDomain:ServerRuntime=MyAppServer,Name=AdminServer,Location=AdminServer,
        //        Type=JDBCDataSourceRuntime
        
        String pattern = "";
        // A null version is neither v9 nor v10, so it reaches the exception below.
        if (WebLogicClusterConfiguration.WeblogicVersion.v9.equals(wlVersion)) {
            pattern = JDBC_CONNECTION_RUNTIME_PATTERN_WL9;
        }
        else if (WebLogicClusterConfiguration.WeblogicVersion.v10.equals(wlVersion)) {
                pattern = JDBC_CONNECTION_RUNTIME_PATTERN_WL10;
        }
        else {
            throw new Exception("Unknown WeblogicVersion specified during JDBC processing");
        }
        // Create the Weblogic library JMX ObjectName reference using the pattern within its associated class.
        String name = MessageFormat.format(pattern, serverName, jdbcConnectionName);

        // Throws MalformedObjectNameException if a substituted name holds characters that are
        // illegal in an ObjectName value.
        ObjectName result = new ObjectName(name);
        return result;
    }

    /**
     * Convenience factory method to create an ObjectName for 'com.bea:Type=JVMRuntime'
     * MBean type; the same syntax is used for WeblogicVersion.v9 and v10.
     * Arguments from WeblogicVersion.v9:
     *   serverName = managed server name, could be admin server name depending on cluster architecture
     * Arguments from WeblogicVersion.v10:
     *   serverName = managed server name
     * @param serverName Name of managed server or admin server, depending on the cluster architecture.
     * @return The object name used to access the JVMRuntime MBean with JMX.
     * @throws Exception Thrown if the ObjectName is malformed.
     * @property JVM_RUNTIME_PATTERN Contains the weblogic.management.runtime.JVMRuntimeMBean class pattern string.
     */
    public static ObjectName makeJvmRuntime(String serverName) throws Exception {

        // WL 9 and WL 10: MyDomain:Location=AdminServer,Name=AdminServer,
        // ServerRuntime=AdminServer,Type=JVMRuntime
        // WL 10: MyDomain:Location=MyAppServer,Name=MyAppServer,ServerRuntime=MyAppServer,Type=JVMRuntime
        
        // Create the Weblogic library JMX ObjectName reference using the pattern within its associated class.
        String name = MessageFormat.format(JVM_RUNTIME_PATTERN, serverName);

        // Same rule as above: substituted server names must be valid ObjectName values.
        ObjectName result = new ObjectName(name);
        return result;
    }

    /**
     * Convenience factory method to create an ObjectName for 'com.bea:Type=ServerRuntime'
     * MBean type
     * Arguments from WeblogicVersion.v9:
     *   serverName = managed server name, could be admin server name depending on cluster architecture
     * Arguments from WeblogicVersion.v10:
     *   serverName = managed server name
     * @param serverName Name of managed server or admin server, depending on the cluster architecture.
     * @return The object name used to access the ServerRuntime MBean with JMX.
     * @throws Exception Thrown if the ObjectName is malformed.
     * @property SERVER_RUNTIME_PATTERN Contains the weblogic.management.runtime.ServerRuntimeMBean class pattern string.
     */
    public static ObjectName makeServerRuntime(String serverName) throws Exception {

        // WL 9 and WL 10: MyDomain:Name=AdminServer,Location=AdminServer,Type=ServerRuntime
        // WL 10: MyDomain:Name=MyAppServer,Location=MyAppServer,Type=ServerRuntime
        
        // Create the Weblogic library JMX ObjectName reference using the pattern within its associated class.
        String name = MessageFormat.format(SERVER_RUNTIME_PATTERN, serverName);

        ObjectName result = new ObjectName(name);
        return result;
    }

    /**
     * Convenience factory method to create an ObjectName for 'com.bea:Type=ThreadPoolRuntime'
     * MBean type; the same syntax is used for WeblogicVersion.v9 and v10.
     * Arguments from WeblogicVersion.v9:
     *   serverName = managed server name
     * Arguments from WeblogicVersion.v10:
     *   serverName = managed server name
     * @param serverName Name of managed server or admin server, depending on the cluster architecture.
     * @return The object name used to access the ThreadPoolRuntime MBean with JMX.
     * @throws Exception Thrown if the ObjectName is malformed.
     * @property THREAD_POOL_RUNTIME_PATTERN Contains the weblogic.management.runtime.ThreadPoolRuntimeMBean class pattern string.
     */
    public static ObjectName makeThreadPoolRuntime(String serverName) throws Exception {

        // WL 9 and WL 10: MyDomain:Name=ThreadPoolRuntime,Location=AdminServer,
        //                 ServerRuntime=AdminServer,Type=ThreadPoolRuntime
        // WL 10: MyDomain:Name=ThreadPoolRuntime,Location=MyAppServer,ServerRuntime=MyAppServer,Type=ThreadPoolRuntime

        // Create the Weblogic library JMX ObjectName reference using the pattern within its associated class.
        String name = MessageFormat.format(THREAD_POOL_RUNTIME_PATTERN, serverName);

        ObjectName result = new ObjectName(name);
        return result;
    }

}
