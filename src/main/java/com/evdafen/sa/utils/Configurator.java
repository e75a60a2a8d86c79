package com.evdafen.sa.utils;

import com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Configurator  {
	
	/**
	 * Shortcut to logger
	 */
	private static final Logger LOGGER = Logger.getLogger(OpsConsoleConfigService.class);
	
	/**
	 * To identify methods originating in this class
	 */
	private static final String CLASS_NAME = Configurator.class.getSimpleName();
	
	/**
	 * System property name to get value of where to start looking
	 */
	public static final String KEY_CONFIG_FILE = "opsconsoleservices.config";
	
	/**
	 * Default location of system property file
	 */
	public static final String DEFAULT_CONFIG_FILE = "config/opsconsoleservices.properties";
	
	/**
	 * Singleton instance
	 */
	private static Configurator _instance;
	
	/**
	 * Properties loaded from resource 
	 */ 
	protected Properties _props;
	
	/**
	 * Holds the active environment value, appended to environment specific keys
	 */	
	protected String _environment;
	
	/**
	 * Is the application instance running locally or remotely (e.g., on WL server)?
	 */
	protected boolean _runningLocal; 
	
	/**
	 * Never call directly, always use getInstance()
	 */
	protected Configurator() {
		super();
		initialize();
	}

	/**
	 * Reads the configuration settings
	 */
	private void initialize() { 
		// Lookup order for the config path: system property, then environment variable of the same
		// name, then the default relative path.
		String configFilePath = System.getProperty(Configurator.KEY_CONFIG_FILE);
		
		if (configFilePath == null) {
			configFilePath = System.getenv(Configurator.KEY_CONFIG_FILE);
			if (configFilePath == null) {
				configFilePath = Configurator.DEFAULT_CONFIG_FILE;
			}
		}
		
		// Load Properties from file
		InputStream config = Configurator.class.getClassLoader().getResourceAsStream( configFilePath );
		if ( config == null ) { 
			// Perhaps this is an absolute path into the file system; try to open.
			File configFile = new File(configFilePath);
			if (configFile.exists()) {
				try {
					config = new FileInputStream(configFile);
				} catch (FileNotFoundException e) {
					LOGGER.error("Configurator() Config file \"" + configFilePath + " \" existed on the filesystem but now cannot be found.");
				}
			}
		}
		
		if (config == null) {
			LOGGER.error("Configurator() Could not find config file (" + configFilePath + ") on the classpath or the filesystem.");
		}
		
		// Properties are only assigned once a stream exists; on a load failure _props may hold a
		// partly filled object, which does not trigger the exception below.
		if (config != null) {
			try {
				_props = new Properties( ) ;
				_props.load( config ) ;
				
				// Environment from the RCP.ENV system property or ACTIVE_ENVIRONMENT
				_environment = retrieveEnvironment();					
				
				// Check for local or remote
				String runWhere = getProperty("runWhere");
				_runningLocal = runWhere != null && "LOCAL".equals(runWhere.toUpperCase());
			} catch ( IOException e ) {
				LOGGER.error("Configurator() Could not load properties from stream: " + configFilePath, e);	
			} finally {
				try {
					config.close();
				} catch (IOException e) {
					// everything has been read
				}
			}
		}
		
		// Without a file nothing was loaded, also on a refresh that still holds the old properties
		if (_props == null || config == null) {
			/*
			 * If configuration reading failed, fail quickly. No point in
			 * running without configuration.
			 */
			throw new IllegalStateException("Configurator() Could not load system properties: " + configFilePath);
		}
		// Runs last so database rows override same-named file properties.
		loadFromConfigurationDatabase();
	}	
	
	/**
	 * Pulls property values from the SA.TABLE_X_TICKETING_CFG table and adds them to the application properties.
	 * @see Configurator#readConfigurationDatabase()
	 * @see Configurator#initialize()
	 */
	private void loadFromConfigurationDatabase() {
		Properties dbprops = readConfigurationDatabase();
		// An empty result from a failed read leaves the file properties unchanged.
		for (Object key : dbprops.keySet()) {
			Object value = dbprops.get(key);
			_props.put(key, value);
			LOGGER.info(String.format("Added or overwrote '%s' with value '%s' with value from TABLE_X_TICKETING_CFG table", key, value));
		}
	}
	
	/**
	 * Reads application properties stored in SA.TABLE_X_TICKETING_CFG table
	 * @return the properties read; empty if reading failed
	 */
	private Properties readConfigurationDatabase() {
		JDBCConnectionWrapper jdbcWrapper = null;
		Statement statement = null;
		ResultSet resultSet = null;
		Properties properties = new Properties();
		try {
			if (_props == null) {
				return properties;
			}
			LOGGER.info("Loading configuration data from SA.TABLE_X_TICKETING_CFG for environment " + _environment);
			String sql = "SELECT ATTRIBUTE_NAME, ATTRIBUTE_VALUE FROM SA.TABLE_X_TICKETING_CFG" +
					" WHERE ATTRIBUTE_CATEGORY = 'OCS_PERMISSION_PROPERTIES' AND ACTIVE = 1";
			// With environment "PROD" this reads "CLARIFY_DATABASE_URL.PROD"; a null environment
			// gives "CLARIFY_DATABASE_URL.null".
			String curl = _props.getProperty(String.format("CLARIFY_DATABASE_URL.%s", _environment));
			String cusr = _props.getProperty(String.format("CLARIFY_DATABASE_USER.%s", _environment));
			String cupw = _props.getProperty(String.format("CLARIFY_DATABASE_PASSWORD.%s", _environment));
			jdbcWrapper = JDBCConnectionWrapper.getOracleInstance(curl, cusr, cupw);
			statement = jdbcWrapper.getConnection().createStatement();
			resultSet = statement.executeQuery(sql);
			while(resultSet.next()) {
				String name = resultSet.getString(1);
				String value = resultSet.getString(2);
				// Rows with a null name or value are skipped, since Properties rejects null keys
				// and values.
				if (name != null && value != null) {
					properties.put(name, value);
				}
			}
		} catch(Exception e) {
			LOGGER.error("Configurator.readConfigurationDatabase() failed: " + e.getMessage(), e);
		} finally {
			ConnectionsUtils.closeConnection(resultSet, statement, jdbcWrapper);
		}
		return properties;
	}	
	
	/**
	 * Writes application properties from a Properties file to the SA.TABLE_X_TICKETING_CFG table
	 * @param inProps the properties to write
	 */
	private void writePropertiesToConfigDatabase(Properties inProps) {
		
		JDBCConnectionWrapper jdbcWrapper = null;
		try {
			if (inProps == null) {
				return;
			}
			LOGGER.info("Writing configuration data to SA.TABLE_X_TICKETING_CFG for environment " + _environment);
			String qsql = "SELECT OBJID FROM SA.TABLE_X_TICKETING_CFG" +
					" WHERE ATTRIBUTE_CATEGORY = 'OCS_PERMISSION_PROPERTIES' AND ATTRIBUTE_NAME = ? AND ACTIVE = 1";
			String isql = "INSERT INTO SA.TABLE_X_TICKETING_CFG (OBJID,DEV,MOD_DT,MOD_BY,ATTRIBUTE_CATEGORY,ATTRIBUTE_NAME,ATTRIBUTE_VALUE,DESCRIPTION,ACTIVE)" + 
					" VALUES(GETNEXTOBJID('TABLE_X_TICKETING_CFG'),1,SYSDATE,USER,'OCS_PERMISSION_PROPERTIES',?,?,'OCS Permissions Configuration',1)";
			String usql = "UPDATE SA.TABLE_X_TICKETING_CFG SET ATTRIBUTE_VALUE = ? WHERE OBJID = ?";
			jdbcWrapper = ConnectionsUtils.getClarifyDatabaseConnection();
			PreparedStatement psQ = jdbcWrapper.getConnection().prepareStatement(qsql);
			PreparedStatement psI = jdbcWrapper.getConnection().prepareStatement(isql);
			PreparedStatement psU = jdbcWrapper.getConnection().prepareStatement(usql);
			// Each key is upserted: an active row with that name is updated, otherwise a new
			// active row is inserted.
			for (Object key : inProps.keySet()) {
				String k = key.toString();
				String v = inProps.getProperty(k).trim();
				// Values longer than 255 characters are logged and skipped; other keys still get
				// written.
				if (v != null && v.length() > 255) {
					LOGGER.error(String.format("Writing property %s to database failed: value is greater than 255 characters", k));
				} else {
					psQ.setString(1, k);
					ResultSet qRS = psQ.executeQuery();
					if(qRS.next()) {
						// update existing row
						long objid = qRS.getLong(1);
						psU.setString(1, v);
						psU.setLong(2, objid);
						psU.executeUpdate();
					} else {
						// write new row
						psI.setString(1, k);
						psI.setString(2, v);
						psI.executeUpdate();
					}
					qRS.close();
					// Parameters are cleared after each key so the three statements are reused for
					// every key.
					psQ.clearParameters();
					psI.clearParameters();
					psU.clearParameters();
				}
			}	
			psQ.close();
			psI.close();
			psU.close();
			// A single commit at the end covers every row, so a failure midway is logged and
			// nothing is committed here.
			jdbcWrapper.getConnection().commit();
		} catch(Exception e) {
			LOGGER.error("Configurator.readConfigurationDatabase() failed: " + e.getMessage());
		} finally {
			ConnectionsUtils.closeConnection(null, null, jdbcWrapper);
		}	
	}	
	
	/**
	 * convertValueToInteger(String)
	 *
	 * Utility method to convert a string value to integer
	 * 
	 * @param value - value to be converted
	 * 
	 * @return (Integer) value converted to an integer value
	 */
	public static Integer convertValueToInteger(String value)
	{
		Integer result = null;
		if (value != null)
		{
			try
			{
				// Non-numeric or out-of-range text yields null rather than an exception; "42"
				// gives 42, "4x" gives null.
				result = Integer.parseInt(value);
			}
			catch (Exception e) 
			{
				// leave result null
			}
		}
		return result;
	}

	protected String formatEnvironmentKey(String key) {
		// The environment is appended with no separator: key "URL." with environment "DEV" gives
		// "URL.DEV".
		String result = key + getEnvironment();
		return result;
	}

	
	public String getEnvironment() {
		return _environment;
	}
	
	 /**
	 * Force re-reading of configuration settings.
	 * 
	 * @return true if able to refresh; false not.
	 */
	public Boolean refreshConfiguration() {
		boolean ok = false;
		try {
			// Re-reads the file and database into a new Properties object; a missing config file
			// makes initialize throw, reported as false.
			initialize();
			ok = true;
		} catch (Exception e) {
			// refresh failed; report false
		}
		return ok;
	}
	
	/**
	 * Retrieve singleton instance
	 * @return the shared Configurator
	 */
	public static Configurator getInstance() {
		// Double-checked locking; the field is not volatile, so the unsynchronized first read
		// relies on this only.
		if (_instance == null) {
			synchronized (Configurator.class) {
				if (_instance == null) {
					_instance = new Configurator();
				}
			}
		}
		return _instance;
	}
	
	public String getProperty(String key, String defaultValue) {
		String result = _props.getProperty(key, defaultValue);
		return result;
	}
	
	public String getProperty(String key) {
		String result = _props.getProperty(key);
		return result;
	}
	
	public String getPropertyForActiveEnvironment(String key) {
		String result = getPropertyForActiveEnvironment(key, null);
		return result;		
	}
	public String getPropertyForActiveEnvironment(String key, String defaultValue) {
		String keyForEnvironment = formatEnvironmentKey(key);
		String result = getProperty(keyForEnvironment, defaultValue);
		return result;	
	}	
	
	public boolean isRunningLocal() {
		return _runningLocal;
	}
	
	public boolean isRunningRemote() {
		return !isRunningLocal();
	}

	protected String retrieveEnvironment() {
		String result = System.getProperty("RCP.ENV");
		// The system property takes precedence over the config file value; the result is
		// upper-cased, so keys must use upper-case suffixes.
		if (result == null) result = getProperty("ACTIVE_ENVIRONMENT");
		if (result != null) {
			result = result.toUpperCase();
		}
		LOGGER.info("Configurator environment = " + result);
		return result;
	}	
	
	public Object setProperty(String key, String value) {
		Object result = _props.setProperty(key, value);
		return result;
	}
	
	public Object setPropertyForActiveEnvironment(String key, String value) {
		String keyForEnvironment = formatEnvironmentKey(key);
		Object result = setProperty(keyForEnvironment, value);
		return result;
	}	
	
	@Override
	public String toString() {
		String result = getClass().getSimpleName() + ": props=" + _props;
		return result;
	}
	
	private Properties getProperties() {
		return _props;
	}
	
	/**
	 * Please note that this class can also be used to read values from
	 * the configuration database and write values from a Java Properties file
	 * to the database.
	 * 
	 * Arguments:
	 * 1: (required) The mode of operation, either "read" or "write"
	 * 2: If the mode is "read", argument 2 (optional) is the file path of a Properties file whose
	 *    values are written to the database; without it the loaded configuration is written.
	 *    If the mode is "write", argument 2 is the file path to which the database values are
	 *    written; an existing file is overwritten.
	 * @param argv the command line arguments
	 * @throws Exception
	 */
	public static void main(String[] argv) throws Exception {
		
		// Builds its own instance rather than the singleton, so this tool loads the file and
		// database independently.
		Configurator cf = new Configurator();
		
		if (argv != null && argv.length > 0) {
			String action = argv[0];
			// "read" copies values into the database: from the file in argv[1] if given, otherwise
			// the loaded configuration.
			if ("read".equalsIgnoreCase(action)) {
				if (argv.length > 1) {
					// write values from a Properties file to the database
					Properties p = new Properties(); 
					File configFile = new File(argv[1]);
					InputStream config = new FileInputStream(configFile); 
					p.load(config);
					cf.writePropertiesToConfigDatabase(p);
				} else {
					// write the loaded configuration values to the database
					cf.writePropertiesToConfigDatabase(cf.getProperties());
				}
			} else if ("write".equalsIgnoreCase(action)) {
				// write values from the database to a Properties file
				File configFile = new File(argv[1]);
				Properties p = cf.readConfigurationDatabase();
				OutputStream os = new FileOutputStream(configFile); 
				p.store(os, "Created on "+Calendar.getInstance().getTime());
				os.close();
			}
		}
	}

}
