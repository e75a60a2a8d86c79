package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.utils.Configurator;

import java.net.InetAddress;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class TestSuiteWebLogicStatusClient {

    private static final Logger LOGGER = Logger.getLogger(TestSuiteWebLogicStatusClient.class);
    private static final String CLASS_NAME = "TestSuiteWebLogicStatusClient";

    protected static void init() throws Exception {
        // Load Log4J framework
        DOMConfigurator.configure("config/log4j.xml");  
        try {
            // NOTE: Use Java -DopsConsoleLocal="true" to run Ops Console inside local development environment.
            // NOTE: Local development environment is fully protected: No real production components are enabled.
            //    .Message Broker is not enabled so no messages, file dependent component, etc, will be contacted.
            //    . Intent is to allow developer to write and test code with minimum dependence on network outages.
            // NOTE: See note above, make sure you activate this test context mode if you see exceptions like this:
            // Caused by: javax.naming.NamingException: Factory com.dt.dtnaming.DtInitialContextFactory not found.
            // When running locally, point the CAJO server address at this host's IP address.
            if (Configurator.getInstance().isRunningLocal()) {
                // The local address replaces the configured Cajo server list, so the tests contact
                // a service running on this host.
                String ipaddr = InetAddress.getLocalHost().getHostAddress();
                Configurator.getInstance().setPropertyForActiveEnvironment("CAJO_SERVER_ADDRESSES.", ipaddr);
            }
            
        } catch (Exception e) {
            LOGGER.error(CLASS_NAME + " Exception: ", e);
            // Rethrown so that suite creation fails instead of running tests against the wrong
            // configuration.
            throw e;
        }
    }
    
    public static Test suite() throws Exception{
        TestSuite suite = new TestSuite("Tests for Ops Console Services");
        // Configuration must be loaded before the test class is added, because the test creates
        // its client during construction.
        init();
        suite.addTestSuite(TestWebLogicStatusClient.class);
        return suite;
    }
    
}
