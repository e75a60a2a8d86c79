package com.evdafen.sa.opsconsoleconfig.server;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;

/**
 * The interface for all the functions that are exposed by the service housed on the Ops Console configuration server.
 * 
 */

public interface IOpsConsoleConfigService extends IOpsConsoleService, IOpsConsoleConfigAccessor {
    /**
     * This name identifies the service to remote lookups; clients and the server must use the same
     * string.
     */
    String CAJO_SERVICE_NAME = "com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigService";
}
