package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.monitoring.WebLogicHeapSpaceMonitor;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.weblogicstatus.client.WebLogicStatusClient;
import com.evdafen.sa.weblogicstatus.dataobjects.ManagedServerStats;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadDumps;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadPool;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import standin.StandIns;
import standin.WebLogicDomain;

/**
 * WebLogic status jobs through WebLogicStatusClient against the stand-in domain, which the stored
 * cluster 127.0.0.1 names and the host wl-admin.example reaches too; and the heap-space watchdog.
 */
public class TestWebLogicStatusJobs extends TestBase {

	private WebLogicStatusClient client;

	public TestWebLogicStatusJobs(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		client = WebLogicStatusClient.getInstance();
	}

	public void testDiscoverSavePollAndDeleteACluster() throws Exception {
		WebLogicClusterConfiguration discovered = client.discoverCluster("wl-admin.example", "8018", "weblogic", "welcome1");
		assertEquals("[AdminServer, ms1, ms2, ms3]", discovered.getServerNames().toString());
		assertEquals(WebLogicClusterConfiguration.WeblogicVersion.v10, discovered.getWeblogicVersion("ms3"));
		assertEquals("{ClarifyDS=false, OpsConsoleDS=false}", discovered.getJDBCDataSourceToActiveMap().toString());
		assertEquals("{TicketModule!TicketJMSServerX@ErrorQueue=false, TicketModule!TicketJMSServerX@TicketQueue=false}",
				discovered.getJMSQueueNameToActiveMap().toString());

		discovered.addJDBCDataSource("OpsConsoleDS", true);
		assertTrue(client.saveClusterConfiguration(discovered));
		WebLogicClusterConfiguration saved = find(client.getAllClusterConfigurations(), "wl-admin.example");
		try {
			assertEquals("welcome1", saved.getAdminPassword());
			assertEquals(Boolean.TRUE, saved.getJDBCDataSourceToActiveMap().get("OpsConsoleDS"));
			client.startService(saved);
			assertNotNull(find(client.getActiveClusterConfigurations(), "wl-admin.example"));
			assertTrue(client.stopService(saved));
			assertNull(find(client.getActiveClusterConfigurations(), "wl-admin.example"));
		} finally {
			assertTrue(client.deleteClusterConfiguration(saved));
		}
		assertNull(find(client.getAllClusterConfigurations(), "wl-admin.example"));
	}

	public void testClusterStatsAndThreadDumps() throws Exception {
		client.startMonitoringCluster(find(client.getActiveClusterConfigurations(), "127.0.0.1"));
		ManagedServerStats ms1 = client.getLastClusterStats().getManagedServerStats("ms1");
		int heap = ms1.getJVMRuntime().getHeapInUsePercentServer();
		assertTrue(String.valueOf(heap), heap >= 0 && heap <= 100);
		assertEquals(1, ms1.getJDBCConnection("ClarifyDS").getActiveConnectionsCurrentCount());
		assertNull("an inactive data source is not polled", ms1.getJDBCConnection("OpsConsoleDS"));
		assertEquals(Long.valueOf(11), ms1.getJMSQueue("TicketModule!TicketJMSServerX@TicketQueue").getMessagesCurrentCount());
		assertEquals("Okay RUNNING", ms1.getServerHealth().getHealth() + " " + ms1.getServerHealth().getState());
		ThreadPool threadPool = ms1.getThreadPool();
		assertEquals(1, threadPool.getHoggingThreadCount());
		for (ThreadPool.WeblogicThread thread : threadPool.getThreads()) {
			assertEquals(thread.name, thread.isIdle.booleanValue(), thread.stackTrace == null);
			if (thread.isStuck) {
				assertTrue(thread.stackTrace, thread.stackTrace.startsWith("\"" + thread.name + "\" BLOCKED"));
			}
		}
		assertFalse(client.getClusterStatsDump().isEmpty());

		long start = System.currentTimeMillis();
		ThreadDumps dumps = client.requestThreadDumps();
		assertTrue("thread dumps took the full wait", System.currentTimeMillis() - start < 10000);
		for (String server : new String[] {"ms1", "ms2", "ms3"}) {
			assertTrue(server, dumps.getDump(server).contains("ExecuteThread: '0' for queue: '" + server));
		}
	}

	// A managed server's heap at 97 % or more for a minute gives one alert and one bounce, and the
	// 25 seconds after the bounce bring no second alert or bounce
	public void testWatchdogAlertsAndBouncesAFullServerOnce() throws Exception {
		JMXConnector admin = ConnectionsUtils.getWebLogicAdminConnection("127.0.0.1", "8018", "weblogic", "welcome1");
		MBeanServerConnection domain = admin.getMBeanServerConnection();
		int mails = StandIns.mail().getReceivedMessages().length;
		int bounces = WebLogicDomain.BOUNCE_REQUESTS.size();
		WebLogicHeapSpaceMonitor watchdog = new WebLogicHeapSpaceMonitor();
		domain.setAttribute(ObjectNameFactory.makeJvmRuntime("ms2"), new Attribute("HeapFreePercent", 2));
		try {
			watchdog.startMonitor();
			for (int wait = 0; wait < 120 && WebLogicDomain.BOUNCE_REQUESTS.size() == bounces; wait++) {
				Thread.sleep(1000);
			}
			Thread.sleep(25000);
			assertEquals("[tktsvc2.corp.example]", WebLogicDomain.BOUNCE_REQUESTS.subList(bounces, WebLogicDomain.BOUNCE_REQUESTS.size()).toString());
			assertEquals(mails + 1, StandIns.mail().getReceivedMessages().length);
			assertEquals("Bouncing ms2 heap space usage above 97% for 1 minutes", StandIns.mail().getReceivedMessages()[mails].getSubject());
		} finally {
			watchdog.stopMonitor();
			domain.setAttribute(ObjectNameFactory.makeJvmRuntime("ms2"), new Attribute("HeapFreePercent", null));
			admin.close();
		}
	}

	public void testDiscovererMainDiscoversAndMapsTheCluster() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			WebLogicDiscoverer.main(new String[] {"wl-admin.example", "8018", "weblogic", "welcome1"});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains(";SERVERS=AdminServer,v10%ms1,v10%ms2,v10%ms3,v10;"));
	}

	private static WebLogicClusterConfiguration find(List<WebLogicClusterConfiguration> clusters, String adminUrl) {
		for (WebLogicClusterConfiguration cluster : clusters) {
			if (adminUrl.equals(cluster.getAdminUrl())) {
				return cluster;
			}
		}
		return null;
	}
}
