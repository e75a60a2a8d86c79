package com.evdafen.sa.opsconsolepermissions.server;

import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ConnectionsUtils;

/**
 * Holds a single accessor shared by the whole process, picked by class name from configuration.
 */
public abstract class PermissionsAccessor implements IOpsConsolePermissionsAccessor {
	private static PermissionsAccessor accessor;

	/**
	 * Reads the database choice, builds the property key from it and loads that class
	 * reflectively, under the same lock as refreshConfiguration.
	 */
	public static synchronized PermissionsAccessor getInstance() {
		if(accessor == null) {
			final String choice = Configurator.getInstance().getPropertyForActiveEnvironment(
				"OPS_CONSOLE_PERMISSIONS_DATABASE_CHOICE.", null);
			final String key = String.format("OPS_CONSOLE_PERMISSIONS_DATABASE_%s_ACCESSOR.", choice);
			final String inst = Configurator.getInstance().getPropertyForActiveEnvironment(key);
			try {
				// A failure is thrown, leaving accessor null and making the next call try again.
				accessor = (PermissionsAccessor)Class.forName(inst).newInstance();
			}
			catch(Exception e) {
				throw new IllegalStateException("Cannot create the permissions accessor " + inst + " named by " + key, e);
			}
		}
		return  accessor;
	} 
	
	@Override
	public Boolean refreshConfiguration() throws Exception {
		
		// Reloads settings first, then the connection, and only then rebuilds the accessor, so the
		// new instance sees both.
		Boolean ok = Configurator.getInstance().refreshConfiguration();
		
		if(ok) {
			ok = ConnectionsUtils.refreshOpsConsolePermissionsDatabaseConnection();
		}
		
		synchronized (PermissionsAccessor.class) {
			if (ok) {
				// Clearing the field forces getInstance to read the possibly changed class name
				// again.
				accessor = null;
				getInstance();
			}
		}
		return ok;
	}
}
