package com.evdafen.sa.weblogicstatus.dataobjects;

import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.utils.StringHelper;
import com.evdafen.sa.weblogicstatus.server.DataMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Connection details and inventory of one cluster. The server list order matters because index 0
 * is treated as the admin server.
 */
public class WebLogicClusterConfiguration implements Serializable {

	public enum WeblogicVersion {
		v9,
		v10
	};

	private static final long serialVersionUID = 7883463799185812862L;
	/* WebLogic server name maps to its version. */
	private Map<String, WeblogicVersion> serverNameToWeblogicVersionMap = new HashMap<String, WeblogicVersion>();

	/* List of WebLogic server names */
	private List<String> serverNames = new ArrayList<String>(5);

	/* Data source name maps to its active flag. */
	private Map<String, Boolean> dataSourceToActiveMap = new TreeMap<String, Boolean>();

	/* JMS queue names map to their active flag. */
	private Map<String, Boolean> jmsQueueNameToActiveMap = new TreeMap<String, Boolean>();

	/**
	 * Web app components share their keys with webAppComponentToActiveMap, and addWebAppComponent
	 * fills both together.
	 */
	private Map<String, String> webAppComponentToApplicationMap = new HashMap<String, String>();
	
	private Map<String, Boolean> webAppComponentToActiveMap = new HashMap<String, Boolean>();

	private String adminUrl = "";
	private String adminPort = "";
	private String adminUsername = "";
	private String adminPassword = "";
	
	/* This is a user-friendly name that can be used to display the cluster in the UI. */
	private String clusterDisplayName = "";

	public WebLogicClusterConfiguration() {
		super();
	}

	/**
	 * @param url
	 * @param port
	 * @param username
	 * @param password
	 */
	public WebLogicClusterConfiguration(String url, String port, String username, String password) {
		adminUrl = url;
		adminPort = port;
		adminUsername = username;
		adminPassword = password;
	}

	/**
	 * @param name
	 */
	public void addJDBCDataSource(String name) {
		// A data source added without a flag is recorded as inactive.
		this.addJDBCDataSource(name, Boolean.FALSE);
	}

	/**
	 * @param name
	 * @param active
	 */
	public void addJDBCDataSource(String name, Boolean active) {
		// Re-adding an existing name overwrites its flag; the TreeMap keeps names sorted and
		// rejects a null name.
		dataSourceToActiveMap.put(name, active);
	}

	/**
	 * @param jmsQueueName
	 */
	public void addJMSQueue(String jmsQueueName) {
		this.addJMSQueue(jmsQueueName, Boolean.FALSE);
	}

	/**
	 * @param jmsQueueName
	 * @param active
	 */
	public void addJMSQueue(String jmsQueueName, Boolean active) {
		// Same overwrite and sorting rules as data sources; a null queue name throws.
		jmsQueueNameToActiveMap.put(jmsQueueName, active);
	}

	/**
	 * 
	 * @param name
	 * @param version
	 */
	public void addServer(String name, WeblogicVersion version) {
		// A duplicate name updates the version but is appended to the list again, so it then
		// appears twice in serverNames.
		serverNameToWeblogicVersionMap.put(name, version);
		serverNames.add(name);
	}

	/**
	 * @param name
	 * @param applicationName
	 */
	public void addWebAppComponent(String name, String applicationName) {
		webAppComponentToApplicationMap.put(name, applicationName);
		// Every newly added component starts inactive.
		webAppComponentToActiveMap.put(name, Boolean.FALSE);
	}

	/**
	 * @return a shallow copy of this object
	 */
	@Override
	public Object clone()
	{
		// Web app component maps are not carried over, so the copy starts with none.
		WebLogicClusterConfiguration copy = new WebLogicClusterConfiguration();
		copy.setAdminPassword(this.adminPassword);
		copy.setAdminPort(this.adminPort);
		copy.setAdminUrl(this.adminUrl);
		copy.setAdminUsername(this.adminUsername);
		copy.setClusterDisplayName(this.clusterDisplayName);

		//copy the map/list entries (as references)
		copy.getJDBCDataSourceToActiveMap().putAll(dataSourceToActiveMap);
		copy.getJMSQueueNameToActiveMap().putAll(jmsQueueNameToActiveMap);
		copy.getServerNames().addAll(serverNames);
		copy.getServerNameToWeblogicVersionMap().putAll(serverNameToWeblogicVersionMap);
		
		return copy;
	}

	/**
	 * @return the name of the first server
	 */
	public String getAdminServerName() {
		// Throws IndexOutOfBoundsException when no server has been added.
		return (getServerName(0));
	}

	public String getAdminPassword() {
		return (adminPassword);
	}

	public String getAdminPort() {
		return adminPort;
	}

	public String getAdminUrl() {
		return (adminUrl);
	}

	public String getAdminUsername() {
		return (adminUsername);
	}

	/**
	 * @return the clusterDisplayName
	 */
	public String getClusterDisplayName() {
		return this.clusterDisplayName;
	}
	
	/**
	 * @return the clusterDisplayName if available, otherwise the adminUrl.
	 */
	public String getDisplayNameOrUrl() {
		String result;
		// Falls back to the URL when the display name lacks text, as decided by
		// StringHelper.hasText.
		if (StringHelper.hasText(getClusterDisplayName())) {
			result = getClusterDisplayName();
		} else {
			result = getAdminUrl();
		}
		
		return result;
	}

	public Map<String, Boolean> getJDBCDataSourceToActiveMap() {
		return (dataSourceToActiveMap);
	}

	public Map<String, Boolean> getJMSQueueNameToActiveMap() {
		return (jmsQueueNameToActiveMap);
	}

	public Map<String, WeblogicVersion> getServerNameToWeblogicVersionMap() {
		return (serverNameToWeblogicVersionMap);
	}

	/**
	 * @param jmsQueueName
	 * @return the queue's active flag, false if the queue is unknown
	 */
	public boolean isJMSQueueActive(String jmsQueueName) {
		// A missing entry and a null stored flag both read as false.
		boolean result = false;
		Boolean active = jmsQueueNameToActiveMap.get(jmsQueueName);
		if (active != null) {
			result = active;
		}
		return (result);
	}

	/**
	 * @return all server names except the first (admin) server
	 */
	public List<String> getManagedServerNames() {
		List<String> result = new ArrayList<String>();
		// Starts at 1 to skip the admin server; the result is empty with zero or one servers.
		for (int numServers = getServerNames().size(), i = 1; i < numServers; i++) {
			result.add(getServerName(i));
		}
		return (result);
	}

	/**
	 * @param name
	 * @return the index of the server name
	 */
	public Integer getServerIndex(
			String name) {
		// Keeps scanning after a match, so with duplicate names the last index wins.
		Integer result = -1; //stays -1 if the server name is not found
		for( int i=0; i < serverNames.size(); i++ ) {
			// Calls equals on the stored name, so a null entry in the list would throw.
			if( serverNames.get(i).equals( name ) ) {
				result = new Integer( i );
			}
		}
		return (result);
	}

	/**
	 * @param index
	 * @return
	 */
	public String getServerName(int index) {
		return (serverNames.get(index));
	}

	public List<String> getServerNames() {
		return (serverNames);
	}

	/**
	 * @param serverName
	 * @return
	 */
	public WeblogicVersion getWeblogicVersion(String serverName) {
		// Returns null for an unknown server name.
		return (serverNameToWeblogicVersionMap.get(serverName));
	}

	/**
	 * @param adminPassword
	 */
	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	/**
	 * @param adminPort
	 */
	public void setAdminPort(String adminPort) {
		this.adminPort = adminPort;
	}

	/**
	 * @param adminUrl
	 */
	public void setAdminUrl(String adminUrl) {
		this.adminUrl = adminUrl;
	}

	/**
	 * @param adminUsername
	 */
	public void setAdminUsername(String adminUsername) {
		this.adminUsername = adminUsername;
	}

	/**
	 * @param clusterDisplayName the clusterDisplayName to set
	 */
	public void setClusterDisplayName(String clusterDisplayName) {
		this.clusterDisplayName = clusterDisplayName;
	}

	/**
	 * Utility method to convert this class to OpsConsoleConfigDO class
	 * @return OpsConsoleConfigDO instance
	 */	
	public OpsConsoleConfigDO toOpsConsoleConfigDO() {
		// Conversion rules live in DataMapper; this only delegates.
		OpsConsoleConfigDO result = DataMapper.mapClusterConfigurationToOpsConsoleConfigDO(this);
		return result;
	}

}
