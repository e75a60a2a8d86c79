package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.weblogicstatus.client.WebLogicStatusClient;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import org.apache.log4j.Logger;

public class TestWebLogicStatusClient extends TestBase {

    private static final Logger LOGGER = Logger.getLogger(TestWebLogicStatusClient.class);
    private static final String CLASS_NAME = "TestWebLogicStatusService";


    // Init the test suite by associating the base client class
    protected WebLogicStatusClient _client = WebLogicStatusClient.getInstance();
    
    protected WebLogicStatusClient getClient() {
        return _client;
    }
    
    
    
    public TestWebLogicStatusClient(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The leading underscores keep JUnit 3 from running this method as a test.
     */
    public void __testWebLogicStatusClient() throws Exception {
        // Keep the client running so its output can be observed.
        try {
            for (int i = 0; i < 200000; i++) {
                Thread.sleep(1000);
            }
        } catch (Exception e) { }
    }

    public void testDiscoverClusterConfiguration() throws Exception {
        LOGGER.info("TestWebLogicStatusService.testDiscoverClusterConfiguration() Entry");
        // Discover the specific cluster and persist its details in DB for subsequent clients.
        String url = "wl-admin.example";
        String port = "8018";
        String username = "test.user";
        // Discovery connects with these credentials, so a null password would make it fail.
        String password = "welcome1";
        WebLogicClusterConfiguration clusterConfiguration = this.getClient().discoverCluster(url, port, username, password);

        // Saves the discovered configuration so later clients can load it from the database.
        getClient().saveClusterConfiguration(clusterConfiguration);

        LOGGER.info("TestWebLogicStatusService.testDiscoverClusterConfiguration() Complete");
    }

}
