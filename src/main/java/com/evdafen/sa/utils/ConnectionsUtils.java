/*
 * Hands out JDBC and WebLogic JMX connections built from settings read through Configurator. The
 * Clarify, CorpProd and NED database settings are read once when the class loads. The Ops Console
 * config and permissions databases first read a CHOICE setting that picks which set of keys
 * supplies their URL, user, password and driver, and the refresh methods can re-read them later.
 * Each get...Connection call wraps the current values in a new JDBCConnectionWrapper.
 * closeConnection and closeJmxConnector release what was obtained, logging failures rather than
 * throwing them.
 */
package com.evdafen.sa.utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import org.apache.log4j.Logger;

public class ConnectionsUtils {

    private static final Logger LOGGER = Logger.getLogger(ConnectionsUtils.class);
    
    private final static String CLASS_NAME = "ConnectionsUtils";

    /**
     * Keys read with getPropertyForActiveEnvironment keep their trailing dot, the same form the
     * format strings in initPermissions and initConfig produce, while the getProperty keys below
     * have none.
     */
    private static final String CLARIFY_DATABASE_URL      = Configurator.getInstance().getPropertyForActiveEnvironment("CLARIFY_DATABASE_URL.");
    private static final String CLARIFY_DATABASE_USER     = Configurator.getInstance().getPropertyForActiveEnvironment("CLARIFY_DATABASE_USER.");
    private static final String CLARIFY_DATABASE_PASSWORD = Configurator.getInstance().getPropertyForActiveEnvironment("CLARIFY_DATABASE_PASSWORD.");

    private static final String CORPPROD_DATABASE_URL      = Configurator.getInstance().getProperty("CORPPROD_DATABASE_URL");
    private static final String CORPPROD_DATABASE_USER     = Configurator.getInstance().getProperty("CORPPROD_DATABASE_USER");
    private static final String CORPPROD_DATABASE_PASSWORD = Configurator.getInstance().getProperty("CORPPROD_DATABASE_PASSWORD");
    
    private static final String NED_DATABASE_URL      = Configurator.getInstance().getProperty("NED_DATABASE_URL");
    private static final String NED_DATABASE_USER     = Configurator.getInstance().getProperty("NED_DATABASE_USER");
    private static final String NED_DATABASE_PASSWORD = Configurator.getInstance().getProperty("NED_DATABASE_PASSWORD");

    /**
     * Left non-final and without initializers so that initConfig and initPermissions can assign
     * them at class load and again on refresh.
     */
    private static  String OPS_CONSOLE_CONFIG_DATABASE_URL;
    private static  String OPS_CONSOLE_CONFIG_DATABASE_USER;
    private static  String OPS_CONSOLE_CONFIG_DATABASE_PASSWORD;
    private static  String OPS_CONSOLE_CONFIG_DATABASE_DRIVER;
    
    private static  String OPS_CONSOLE_PERMISSIONS_DATABASE_URL;
    private static  String OPS_CONSOLE_PERMISSIONS_DATABASE_USER;
    private static  String OPS_CONSOLE_PERMISSIONS_DATABASE_PASSWORD;
    private static  String OPS_CONSOLE_PERMISSIONS_DATABASE_DRIVER;

    /**
     * Read once at class load and used by every getWebLogicConnector call;
     * getWebLogicAdminConnection takes its credentials from the caller instead.
     */
    private static final String WEBLOGIC_SERVER_USERNAME  = Configurator.getInstance().getPropertyForActiveEnvironment("WEBLOGIC_SERVER_USERNAME.");
    private static final String WEBLOGIC_SERVER_PASSWORD  = Configurator.getInstance().getPropertyForActiveEnvironment("WEBLOGIC_SERVER_PASSWORD.");

    static {
        // The static block comes after all field declarations in the source, so the Clarify,
        // CorpProd, NED and WebLogic values are already set when it runs and logs them. Passwords
        // are not written to the log lines.
        initPermissions();
        initConfig();
        LOGGER.info("ConnectionsUtils Config database connection info");
        LOGGER.info("ConnectionsUtils    URL:  " + OPS_CONSOLE_CONFIG_DATABASE_URL);
        LOGGER.info("ConnectionsUtils    User: " + OPS_CONSOLE_CONFIG_DATABASE_USER);
        LOGGER.info("ConnectionsUtils    Driver: " + OPS_CONSOLE_CONFIG_DATABASE_DRIVER);
        
        LOGGER.info("ConnectionsUtils Permissions database connection info");
        LOGGER.info("ConnectionsUtils    URL:  " + OPS_CONSOLE_PERMISSIONS_DATABASE_URL);
        LOGGER.info("ConnectionsUtils    User: " + OPS_CONSOLE_PERMISSIONS_DATABASE_USER);
        LOGGER.info("ConnectionsUtils    Driver: " + OPS_CONSOLE_PERMISSIONS_DATABASE_DRIVER);
        
        LOGGER.info("ConnectionsUtils Clarify database connection info");
        LOGGER.info("ConnectionsUtils    URL:  " + CLARIFY_DATABASE_URL);
        LOGGER.info("ConnectionsUtils    User: " + CLARIFY_DATABASE_USER);

        LOGGER.info("ConnectionsUtils CorpProd database connection info");
        LOGGER.info("ConnectionsUtils    URL:  " + CORPPROD_DATABASE_URL);
        LOGGER.info("ConnectionsUtils    User: " + CORPPROD_DATABASE_USER);

        LOGGER.info("ConnectionsUtils NED database connection info");
        LOGGER.info("ConnectionsUtils    URL:  " + NED_DATABASE_URL);
        LOGGER.info("ConnectionsUtils    User: " + NED_DATABASE_USER);

    }

      /**
       * Two-step lookup: the CHOICE value is spliced into each key name, so a choice of X reads
       * OPS_CONSOLE_PERMISSIONS_DATABASE_X_URL. and the matching DRIVER, USER and PASSWORD keys. A
       * null choice is formatted as the text null, producing keys such as
       * OPS_CONSOLE_PERMISSIONS_DATABASE_null_URL.
       */
      private static void  initPermissions() {
        String mfix = Configurator.getInstance().getPropertyForActiveEnvironment("OPS_CONSOLE_PERMISSIONS_DATABASE_CHOICE.");
        String dburl = String.format("OPS_CONSOLE_PERMISSIONS_DATABASE_%s_URL.", mfix);
        String dbdriver = String.format("OPS_CONSOLE_PERMISSIONS_DATABASE_%s_DRIVER.", mfix);
        String dbuser = String.format("OPS_CONSOLE_PERMISSIONS_DATABASE_%s_USER.", mfix);
        String dbpswd = String.format("OPS_CONSOLE_PERMISSIONS_DATABASE_%s_PASSWORD.", mfix);
        OPS_CONSOLE_PERMISSIONS_DATABASE_URL = Configurator.getInstance().getPropertyForActiveEnvironment(dburl);
        OPS_CONSOLE_PERMISSIONS_DATABASE_USER = Configurator.getInstance().getPropertyForActiveEnvironment(dbuser);
        OPS_CONSOLE_PERMISSIONS_DATABASE_PASSWORD = Configurator.getInstance().getPropertyForActiveEnvironment(dbpswd);
        OPS_CONSOLE_PERMISSIONS_DATABASE_DRIVER = Configurator.getInstance().getPropertyForActiveEnvironment(dbdriver);
      }

      /**
       * Same two-step lookup as initPermissions, but with its own CHOICE key and the
       * OPS_CONSOLE_CONFIG_DATABASE_ prefix, so the two databases can select different key sets.
       */
      private static void initConfig() {
        String mfix = Configurator.getInstance().getPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_CHOICE.");
        String dburl = String.format("OPS_CONSOLE_CONFIG_DATABASE_%s_URL.", mfix);
        String dbdriver = String.format("OPS_CONSOLE_CONFIG_DATABASE_%s_DRIVER.", mfix);
        String dbuser = String.format("OPS_CONSOLE_CONFIG_DATABASE_%s_USER.", mfix);
        String dbpswd = String.format("OPS_CONSOLE_CONFIG_DATABASE_%s_PASSWORD.", mfix);
        OPS_CONSOLE_CONFIG_DATABASE_URL = Configurator.getInstance().getPropertyForActiveEnvironment(dburl);
        OPS_CONSOLE_CONFIG_DATABASE_USER = Configurator.getInstance().getPropertyForActiveEnvironment(dbuser);
        OPS_CONSOLE_CONFIG_DATABASE_PASSWORD = Configurator.getInstance().getPropertyForActiveEnvironment(dbpswd);
        OPS_CONSOLE_CONFIG_DATABASE_DRIVER = Configurator.getInstance().getPropertyForActiveEnvironment(dbdriver);
      }


    /**
     * The driver class is fixed to the Oracle driver rather than read from configuration; only the
     * two Ops Console databases take their driver name from settings. A new wrapper is built on
     * every call, and closeConnection frees such a wrapper through freeConnection.
     */
    public static JDBCConnectionWrapper getClarifyDatabaseConnection() throws java.sql.SQLException, java.lang.ClassNotFoundException, java.lang.Exception {
        JDBCConnectionWrapper lConnWrapper = null;

        lConnWrapper = new JDBCConnectionWrapper("oracle.jdbc.driver.OracleDriver", CLARIFY_DATABASE_URL, CLARIFY_DATABASE_USER, CLARIFY_DATABASE_PASSWORD);
        
        return lConnWrapper;
    }

    public static JDBCConnectionWrapper getCorpProdDatabaseConnection() throws java.sql.SQLException, java.lang.ClassNotFoundException, java.lang.Exception {
        JDBCConnectionWrapper lConnWrapper = null;

        lConnWrapper = new JDBCConnectionWrapper("oracle.jdbc.driver.OracleDriver", CORPPROD_DATABASE_URL, CORPPROD_DATABASE_USER, CORPPROD_DATABASE_PASSWORD);

        return lConnWrapper;
    }

    /**
     * Unlike the two Oracle connections above, this one is built with the MySQL driver class name.
     */
    public static JDBCConnectionWrapper getNedDatabaseConnection() throws java.sql.SQLException, java.lang.ClassNotFoundException, java.lang.Exception {
        JDBCConnectionWrapper lConnWrapper = null;

        lConnWrapper = new JDBCConnectionWrapper("com.mysql.jdbc.Driver", NED_DATABASE_URL, NED_DATABASE_USER, NED_DATABASE_PASSWORD);

        return lConnWrapper;
    }

    /**
     * The fields are read at call time, so after refreshOpsConsoleConfigDatabaseConnection the
     * next wrapper uses the re-read settings.
     */
    public static JDBCConnectionWrapper getOpsConsoleConfigDatabaseConnection() throws java.sql.SQLException, java.lang.ClassNotFoundException, java.lang.Exception {
        JDBCConnectionWrapper lConnWrapper = null;
        lConnWrapper = new JDBCConnectionWrapper(OPS_CONSOLE_CONFIG_DATABASE_DRIVER, OPS_CONSOLE_CONFIG_DATABASE_URL, OPS_CONSOLE_CONFIG_DATABASE_USER, OPS_CONSOLE_CONFIG_DATABASE_PASSWORD);

        return lConnWrapper;
    }

    public static JDBCConnectionWrapper getOpsConsolePermissionsDatabaseConnection() throws java.sql.SQLException, java.lang.ClassNotFoundException, java.lang.Exception {
        JDBCConnectionWrapper lConnWrapper = null;

        lConnWrapper = new JDBCConnectionWrapper(OPS_CONSOLE_PERMISSIONS_DATABASE_DRIVER, OPS_CONSOLE_PERMISSIONS_DATABASE_URL, OPS_CONSOLE_PERMISSIONS_DATABASE_USER, OPS_CONSOLE_PERMISSIONS_DATABASE_PASSWORD);

        return lConnWrapper;
    }

    /**
     *     Reinitialize OpsConsole permissions DB connection to pickup new user/pass
     * @return
     */
    public static Boolean refreshOpsConsolePermissionsDatabaseConnection() {
        // Always returns true; the result says nothing about whether the re-read values changed or
        // can connect.
        initPermissions();
        return true;
    }

    /**
     *     Reinitialize OpsConsole config DB connection to pickup new user/pass
     * @return
     */
    public static Boolean refreshOpsConsoleConfigDatabaseConnection() {
        // Same as the permissions refresh: re-reads the keys for the current CHOICE and returns
        // true regardless.
        initConfig();
        return true;
    }


    public static JMXConnector getWebLogicConnector(String serverAddress) throws java.lang.Exception {
        // Passing 0 means the overload below adds no waiting-timeout entry, so the JMX client's
        // default applies.
        return getWebLogicConnector(serverAddress, 0);
    }
    
    public static JMXConnector getWebLogicConnector(String serverAddress, long timeout) throws java.lang.Exception {
        JMXConnector result = null;
    
        try {
            // Only the host comes from the caller; the t3 protocol, port 7011 and the runtime
            // MBean server JNDI path are fixed. For example, host app1 yields a t3 service URL for
            // app1:7011 with that path.
            JMXServiceURL serviceURL = new JMXServiceURL("t3", serverAddress, 7011, "/jndi/weblogic.management.mbeanservers.runtime");
                 final Hashtable<String,Object> h = new Hashtable<String,Object>();
                        h.put(Context.SECURITY_PRINCIPAL, WEBLOGIC_SERVER_USERNAME);
                        h.put(Context.SECURITY_CREDENTIALS,WEBLOGIC_SERVER_PASSWORD );
                        
                        // Only a positive timeout is added, so both 0 and negative values leave
                        // the default in place; the long is boxed into the table as a Long.
                        if(timeout > 0)
                        {
                            h.put("jmx.remote.x.request.waiting.timeout", timeout);
                        }
                        
                        // Tells JMXConnectorFactory which package provides the t3 protocol client;
                        // without it, connect could not handle the t3 scheme.
                        h.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote" );
                    
            result = JMXConnectorFactory.connect(serviceURL, h);
        }
        catch(Exception e) {
            // Logs only the address and rethrows the same exception, so the caller still receives
            // the original cause.
            LOGGER.error("Exception connecting to " + serverAddress );
            throw e;

        }        

        return result;
    }
    /**
     * Unlike getWebLogicConnector, the caller supplies the port and credentials, the path targets
     * the domainruntime MBean server, and the waiting timeout is always 6000. Connection errors
     * propagate without being logged.
     */
    public static JMXConnector getWebLogicAdminConnection(String hostname, String port, final String username, final String password) throws Exception {
        //appending hostname, port, mbean root and mbean server name
        String address = "service:jmx:t3://" + hostname + ":" + port + "/jndi/"
        + "weblogic.management.mbeanservers.domainruntime";
        
        // JMXServiceURL parses the assembled string, so a hostname or port it cannot parse fails
        // here before any connection is tried.
        JMXServiceURL serviceURL = new JMXServiceURL(address);

        //creating hashtable with server credentials
        final Hashtable<String, Object> h = new Hashtable<String, Object>();
        h.put(Context.SECURITY_PRINCIPAL, username);
        h.put(Context.SECURITY_CREDENTIALS, password);
        h.put("jmx.remote.x.request.waiting.timeout", 6000);
        h.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
        
        //creating connection
        JMXConnector result = JMXConnectorFactory.connect(serviceURL, h);

        return result;
    }
    
	/**
	 * Closes in the order result set, statement, connection, each in its own try block so a
	 * failure on one still lets the others close. Null arguments are skipped, so callers can pass
	 * whatever they managed to open.
	 */
	public static void closeConnection(ResultSet resultSet, Statement statement, JDBCConnectionWrapper pWrapper) {
		if (resultSet != null) {

			try {
				resultSet.close();

			} catch (Exception e) {
				e.printStackTrace();

				// The stack trace has already been printed for every failure; only the log line is
				// skipped, when the message is null or is exactly the already-closed text.
				if (e.getMessage() != null) {
					if (!e.getMessage().equals("Connection has already been closed.")) {
						LOGGER.error("ConnectionsUtils.closeConnection() Failure while closing the resultset.\n" + e.getMessage());
					}
				}
			}
		}
		if (statement != null) {

			try {
				statement.close();

			} catch (Exception e) {
				e.printStackTrace();

				if (e.getMessage() != null) {
					if (!e.getMessage().equals("Connection has already been closed.")) {
						LOGGER.error("ConnectionsUtils.closeConnection() Failure while closing the statement.\n" + e.getMessage());
					}
				}
			}
		}
		if (pWrapper != null) {
			try {
				pWrapper.freeConnection();

			} catch (Exception e) {
				e.printStackTrace();

				if (e.getMessage() != null) {
					if (!e.getMessage().equals("Connection has already been closed.")) {
						LOGGER.error("ConnectionsUtils.closeConnection() Failure while closing the connection.\n" + e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Any exception, including the NullPointerException a null connector raises inside the try, is
	 * logged and swallowed, so callers never see a close failure.
	 */
	public static void closeJmxConnector(JMXConnector connector) {
		try {
			connector.close();
		} catch (Exception e) {
			LOGGER.error("ConnectionsUtils.closeConnection() Failure while closing the connector.\n" + e.getMessage());
		}
	}
}
