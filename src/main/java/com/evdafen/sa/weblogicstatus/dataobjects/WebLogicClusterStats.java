package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Point-in-time stats for the managed servers of one cluster, keyed by server name in sorted
 * order.
 */
public class WebLogicClusterStats implements Serializable {
	
	// Note: java.util.TimeZone is serializable but not thread-safe.
	private static final TimeZone gmtTimeZone = TimeZone
			.getTimeZone("GMT");

	private static final long serialVersionUID = -1705542216787173577L;

	private Map<String, ManagedServerStats> serverNameToManagedServerStatsMap = new TreeMap<String, ManagedServerStats>();

	private long time;
	
	/**
	 * 
	 * @param clusterConfiguration
	 */
	public WebLogicClusterStats(WebLogicClusterConfiguration clusterConfiguration) {
		// Pre-fills empty stats for every managed server so lookups by name find an entry before
		// any data arrives.
		setTime();
		for (String managedServerName : clusterConfiguration.getManagedServerNames()) {
			serverNameToManagedServerStatsMap.put(managedServerName, new ManagedServerStats(managedServerName));
		}
	}

	/**
	 * 
	 * @param managedServerStats
	 */
	public void addManagedServerStats(ManagedServerStats managedServerStats) {
		// Replaces any stats already held under the same server name.
		serverNameToManagedServerStatsMap.put(managedServerStats.getServerName(), managedServerStats);
	}

	/**
	 * 
	 * @param serverName
	 * @return
	 */
	public ManagedServerStats getManagedServerStats(String serverName) {
		// Returns null for the admin server or any name not given at construction or added since.
		ManagedServerStats result = serverNameToManagedServerStatsMap.get(serverName);
		return (result);
	}
	
	public long getTime() {
		return (time);
	}

	/**
	 * Resets the time and replaces each server's stats with empty ones.
	 */
	public void reInit() {
		this.setTime();
		
		for (String managedServerName : serverNameToManagedServerStatsMap.keySet() ) {
			// Replacing values for existing keys does not change the map's structure, so this does
			// not disturb the key iteration.
			serverNameToManagedServerStatsMap.put(managedServerName, new ManagedServerStats(managedServerName) );
		}
	}
	
	/**
	 * Sets the time to now in GMT, rounded down to a 10-second boundary.
	 */
	private void setTime() {
		Calendar c = Calendar.getInstance(gmtTimeZone);
		c.set(Calendar.MILLISECOND, 0);
		int i = c.get(Calendar.SECOND);
		// Floors the seconds to a multiple of 10, for example 37 becomes 30, so snapshots taken in
		// the same window get equal times.
		i -= i % 10;
		c.set(Calendar.SECOND, i);
		time = c.getTimeInMillis();
	}
}
