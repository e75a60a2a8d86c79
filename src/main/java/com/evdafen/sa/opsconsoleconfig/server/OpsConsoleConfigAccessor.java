package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ConnectionsUtils;

/**
 * This abstract class adds the ability to get an implementation of the IOpsConsoleConfigAccessor without binding it to any
 * specific implementation of that interface. This class also provides the support to refresh the configuration used by the
 * accessor, since the choice of the accessor implementation depends upon this configuration.
 * 
 */
public abstract class OpsConsoleConfigAccessor implements IOpsConsoleConfigAccessor {
    private static OpsConsoleConfigAccessor accessor = null;

    /**
     * Returns the instance of the accessor supported by the application. The implementation class is looked up in the
     * configuration for the active environment.
     * 
     * @return OpsConsoleAccessor The accessor which is invoked to interact with the underlying database to make the actual
     *         queries.
     */
    public static synchronized OpsConsoleConfigAccessor getInstance() {
        // The instance is created lazily and cached, under the same lock as refreshConfiguration.
        String choice;
        if (accessor == null) {
            // The chosen database name is substituted into the next key. For example, a choice of
            // X looks up OPS_CONSOLE_CONFIG_DATABASE_X_ACCESSOR.
            choice = Configurator.getInstance().getPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_CHOICE.", null);
            String key = String.format("OPS_CONSOLE_CONFIG_DATABASE_%s_ACCESSOR.", choice);
            String inst = Configurator.getInstance().getPropertyForActiveEnvironment(key);
            try {
                // A failure to load or create the class is thrown, leaving accessor null, so the
                // next call tries again.
                accessor = (OpsConsoleConfigAccessor) Class.forName(inst).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the config accessor " + inst + " named by " + key, e);
            }
        }
        return accessor;
    }

    @Override
    public Boolean refreshConfiguration() throws Exception {
        // The steps run in order: configuration first, then the database connection, then the
        // accessor. Each later step runs only if the earlier ones succeeded.
        Boolean ok = Configurator.getInstance().refreshConfiguration(); // Refresh the configuration object.
        if (ok) { // Refresh if the configuration has been refreshed.
            ok = ConnectionsUtils.refreshOpsConsoleConfigDatabaseConnection();
        }
        synchronized (OpsConsoleConfigAccessor.class) { // Refresh the accessor itself.
            if (ok) {
                // Clearing the cached instance forces getInstance to pick the implementation again
                // from the refreshed configuration.
                accessor = null;
                OpsConsoleConfigAccessor.getInstance();
            }
        }
        return ok;
    }
}
