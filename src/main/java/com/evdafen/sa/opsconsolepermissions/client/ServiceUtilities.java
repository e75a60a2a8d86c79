/*
 * Acts as the remote client for the ops console permissions service: the constructor registers the
 * service name and the IOpsConsolePermissionsService interface with AbstractClient, and getService
 * narrows the base-class result to that interface. main is a small command-line entry point that
 * makes sure the RCP.ENV system property is set and then asks the service to reload its
 * configuration.
 */
package com.evdafen.sa.opsconsolepermissions.client;

import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.opsconsolepermissions.server.IOpsConsolePermissionsService;

import java.lang.reflect.InvocationTargetException;

public class ServiceUtilities extends AbstractClient {
    public static final String CAJO_SERVICE_NAME = "com.evdafen.sa.opsconsolepermissions.server.OpsConsolePermissionsService";

    public ServiceUtilities() {
        super(CAJO_SERVICE_NAME, IOpsConsolePermissionsService.class);
    }

    /* (non-Javadoc)
     * @see com.evdafen.sa.clientsmanager.AbstractClient#getNestedException(java.lang.Exception)
     */
    @Override
    protected Exception getNestedException(Exception exception) {
        // Reflective calls wrap the real failure in InvocationTargetException, so it is unwrapped
        // here and callers see the target exception. Any other exception is returned unchanged.
        if (exception instanceof InvocationTargetException) {
            InvocationTargetException ite = (InvocationTargetException) exception;
            exception = (Exception) ite.getTargetException();
        }
        
        return exception;
    }
   
    @Override
    protected IOpsConsolePermissionsService getService() throws Exception {
        // The base class returns an untyped service object, and this cast fixes it to the
        // permissions interface.
        IOpsConsolePermissionsService service = (IOpsConsolePermissionsService) super.getService();
        return service;
    }

    public void refreshConfiguration() throws Exception {
        getService().refreshConfiguration();
    }
    
    public static void main(String [] argv) throws Exception {
        String ekey = "RCP.ENV";
        
        String env = System.getProperties().getProperty("RCP.ENV");
        // An existing RCP.ENV property takes precedence, and argv[0] is used only when the
        // property is absent. Writing the argument back into the system properties means later
        // reads of RCP.ENV during this run see it.
        if (env == null && argv.length > 0) {
            env = argv[0];
            System.setProperty("RCP.ENV", env);
        }
        
        ServiceUtilities su = new ServiceUtilities();
        su.refreshConfiguration();
    }
}
