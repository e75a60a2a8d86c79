/*
 * Fetches one server's JVM thread stack dump on its own thread and stores it in a shared
 * ThreadDumps under the server name. The constructor starts the thread immediately. The thread
 * waits on startSignal, opens its own admin connection, reads the dump and always counts down
 * doneSignal, so a caller can release many workers together and then wait for all of them.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.ExecutionTimer;
import com.evdafen.sa.weblogicstatus.dataobjects.JVMRuntime;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadDumps;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import java.util.concurrent.CountDownLatch;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.apache.log4j.Logger;

public class WebLogicRequestThreadDumpWorker {
    private static final Logger LOGGER = Logger.getLogger(WebLogicRequestThreadDumpWorker.class);

    
    private ThreadDumps threadDumps;
    private WebLogicClusterConfiguration clusterConfiguration;
    private String serverName;
    private CountDownLatch startSignal;
    private CountDownLatch doneSignal;

    /**
     * Field initializers run before the constructor body, so this Runnable already exists when the
     * constructor starts the thread.
     */
    private Runnable requestThreadDumpRunnable = new Runnable() {
      public void run() { doWork();  }
    };

    
    public WebLogicRequestThreadDumpWorker(ThreadDumps threadDumps, WebLogicClusterConfiguration clusterConfiguration, String serverName, CountDownLatch startSignal, CountDownLatch doneSignal) {
        this.threadDumps = threadDumps;
        this.clusterConfiguration = clusterConfiguration;
        this.serverName = serverName;
        this.startSignal = startSignal;
        this.doneSignal = doneSignal;
        // All fields are assigned before start, and Thread.start makes those writes visible to the
        // new thread.
        new Thread(requestThreadDumpRunnable, "RequestThreadDump " + serverName).start();
    }
    
    private void doWork() {
        LOGGER.debug("doWork() Entry.  Server = " + serverName);
        ExecutionTimer timer = new ExecutionTimer();
        
        JMXConnector connector = null;
        MBeanServerConnection connection = null;
        try {
            // Blocks until the caller counts startSignal down to zero; an interrupt here is caught
            // below like any other failure.
            startSignal.await();
            connector = ConnectionsUtils.getWebLogicAdminConnection(
                    clusterConfiguration.getAdminUrl(),
                    clusterConfiguration.getAdminPort(),
                    clusterConfiguration.getAdminUsername(),
                    clusterConfiguration.getAdminPassword());
            connection = connector.getMBeanServerConnection();
            ObjectName jvmRT = ObjectNameFactory.makeJvmRuntime(serverName);
            String dump = (String)connection.getAttribute(jvmRT, JVMRuntime.ATTRIBUTE_THREAD_STACK_DUMP);
            threadDumps.setDump(serverName, dump);
        } catch (Exception e) {
            // On any failure no dump is stored for this server; the error is only printed.
            e.printStackTrace();
        } finally {
            if (connector != null) {
                ConnectionsUtils.closeJmxConnector(connector);
            }
            // Counted down in finally so doneSignal can still reach zero when this worker fails.
            doneSignal.countDown();
        }
        LOGGER.debug("doWork() Exit.  Duration = " + timer.durationAsString());
    }
}
