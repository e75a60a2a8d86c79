/*
 * Drives the WebLogic status client and the classes behind it against a test domain reached over
 * JMX: discovering, saving, starting, stopping and deleting a cluster configuration; reading
 * polled stats and thread dumps; mapping health numbers to labels; restarting an accessor; and the
 * heap-space watchdog that mails and asks for bounces. Tests share state: stored cluster
 * configurations, the domain's JVM attributes, received mail and the domain's list of bounce
 * requests. Each records counts first and undoes its changes in finally. Helpers find a
 * configuration by admin URL and wait for a new poll.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.monitoring.WebLogicHeapSpaceMonitor;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.weblogicstatus.client.WebLogicStatusClient;
import com.evdafen.sa.weblogicstatus.dataobjects.ManagedServerStats;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadDumps;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadPool;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import standin.StandIns;
import standin.WebLogicDomain;

import weblogic.health.HealthState;

/**
 * WebLogic status jobs through WebLogicStatusClient against the stand-in domain, which the stored
 * cluster 127.0.0.1 names and the host wl-admin.example reaches too; and the heap-space watchdog.
 */
public class TestWebLogicStatusJobs extends TestBase {

	/**
	 * The client singleton, fetched again in each setUp.
	 */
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
		try {
			// Port 8019 has no admin server, so discovery must fail with IOException rather than
			// return an empty configuration.
			client.discoverCluster("wl-admin.example", "8019", "weblogic", "welcome1");
			fail("a cluster was discovered where no admin server listens");
		} catch (IOException e) {
			// the failed discovery is reported
		}
		WebLogicClusterConfiguration discovered = client.discoverCluster("wl-admin.example", "8018", "weblogic", "welcome1");
		assertEquals("[AdminServer, ms1, ms2, ms3]", discovered.getServerNames().toString());
		assertEquals(WebLogicClusterConfiguration.WeblogicVersion.v10, discovered.getWeblogicVersion("ms3"));
		// Discovered data sources and queues all start inactive (false); only the ones marked
		// active are polled later.
		assertEquals("{ClarifyDS=false, OpsConsoleDS=false}", discovered.getJDBCDataSourceToActiveMap().toString());
		assertEquals("{TicketModule!TicketJMSServerX@ErrorQueue=false, TicketModule!TicketJMSServerX@TicketQueue=false}",
				discovered.getJMSQueueNameToActiveMap().toString());

		// Marks one data source active before saving, so the saved copy should read back true for
		// it.
		discovered.addJDBCDataSource("OpsConsoleDS", true);
		assertTrue(client.saveClusterConfiguration(discovered));
		WebLogicClusterConfiguration saved = find(client.getAllClusterConfigurations(), "wl-admin.example");
		try {
			// The saved configuration must give back the same admin password it was stored with.
			assertEquals("welcome1", saved.getAdminPassword());
			assertEquals(Boolean.TRUE, saved.getJDBCDataSourceToActiveMap().get("OpsConsoleDS"));
			client.startService(saved);
			assertNotNull(find(client.getActiveClusterConfigurations(), "wl-admin.example"));
			assertTrue(client.stopService(saved));
			assertNull(find(client.getActiveClusterConfigurations(), "wl-admin.example"));
		} finally {
			// Deletes the stored configuration even when an assertion fails, so it cannot stay
			// among the stored clusters for other tests.
			assertTrue(client.deleteClusterConfiguration(saved));
		}
		assertNull(find(client.getAllClusterConfigurations(), "wl-admin.example"));
	}

	public void testClusterStatsAndThreadDumps() throws Exception {
		client.startMonitoringCluster(find(client.getActiveClusterConfigurations(), "127.0.0.1"));
		ManagedServerStats ms1 = client.getLastClusterStats().getManagedServerStats("ms1");
		int heap = ms1.getJVMRuntime().getHeapInUsePercentServer();
		// The heap use is a percentage, so it must lie between 0 and 100.
		assertTrue(String.valueOf(heap), heap >= 0 && heap <= 100);
		assertEquals(1, ms1.getJDBCConnection("ClarifyDS").getActiveConnectionsCurrentCount());
		// The data source left inactive has no stats, so the lookup returns null.
		assertNull("an inactive data source is not polled", ms1.getJDBCConnection("OpsConsoleDS"));
		assertEquals(Long.valueOf(11), ms1.getJMSQueue("TicketModule!TicketJMSServerX@TicketQueue").getMessagesCurrentCount());
		assertEquals("Okay RUNNING", ms1.getServerHealth().getHealth() + " " + ms1.getServerHealth().getState());
		ThreadPool threadPool = ms1.getThreadPool();
		assertEquals(1, threadPool.getHoggingThreadCount());
		for (ThreadPool.WeblogicThread thread : threadPool.getThreads()) {
			assertEquals("TicketingServices", thread.applicationName);
			// An idle thread has no stack trace and a busy one has one.
			assertEquals(thread.name, thread.isIdle.booleanValue(), thread.stackTrace == null);
			if (thread.isStuck) {
				// A stuck thread's trace must begin with its quoted name and the BLOCKED state.
				assertTrue(thread.stackTrace, thread.stackTrace.startsWith("\"" + thread.name + "\" BLOCKED"));
			}
		}
		assertFalse(client.getClusterStatsDump().isEmpty());

		long start = System.currentTimeMillis();
		ThreadDumps dumps = client.requestThreadDumps();
		// Dumps must come back in under 10 seconds, well before any full wait for replies ends.
		assertTrue("thread dumps took the full wait", System.currentTimeMillis() - start < 10000);
		for (String server : new String[] {"ms1", "ms2", "ms3"}) {
			// Each managed server's dump must contain that server's own first execute thread.
			assertTrue(server, dumps.getDump(server).contains("ExecuteThread: '0' for queue: '" + server));
		}
	}

	// WebLogic numbers its health states ok, warn, critical, failed, overloaded
	public void testHealthLabelsFollowTheStateNumbers() {
		AttributeList attributes = new AttributeList();
		attributes.add(new Attribute("HealthState", new HealthState(2)));
		// State number 2 must map to the label Critical.
		assertEquals("Critical", DataMapper.mapAttributesToServerHealth(attributes).getHealth());
	}

	// Each start after a restart or a new configuration polls the servers again, and a stop ends
	// the polling threads
	public void testRestartReconfigureAndStopACluster() throws Exception {
		WebLogicClusterConfiguration configuration = find(client.getActiveClusterConfigurations(), "127.0.0.1");
		// A separate accessor on the same configuration, so that restarting and stopping it leaves
		// the client's own polling alone.
		WebLogicClusterAccessor accessor = new WebLogicClusterAccessor(configuration);
		assertTrue(accessor.start());
		try {
			// Each wait asks for a stats object other than the one before it, so each restart or
			// reconfiguration must lead to a new poll.
			WebLogicClusterStats stats = polled(accessor, null);
			accessor.restart();
			stats = polled(accessor, stats);
			accessor.updateConfiguration(configuration);
			polled(accessor, stats);
		} finally {
			Field pool = WebLogicClusterAccessor.class.getDeclaredField("pool");
			pool.setAccessible(true);
			// The private pool is taken before stop, so its threads can still be waited on after
			// the accessor lets go of them.
			ExecutorService threads = (ExecutorService) pool.get(accessor);
			assertTrue(accessor.stop());
			// Waits up to 20 seconds for the polling threads to end.
			assertTrue("the polling threads still run", threads.awaitTermination(20, TimeUnit.SECONDS));
		}
	}

	// A managed server's heap at 97 % or more for a minute gives one alert and one bounce, and the
	// 25 seconds after the bounce bring no second alert or bounce; nor do two runs of another
	// watchdog that overlap
	public void testWatchdogAlertsAndBouncesAFullServerOnce() throws Exception {
		JMXConnector admin = ConnectionsUtils.getWebLogicAdminConnection("127.0.0.1", "8018", "weblogic", "welcome1");
		MBeanServerConnection domain = admin.getMBeanServerConnection();
		int mails = StandIns.mail().getReceivedMessages().length;
		// Counts taken first, so only the mails and bounces this test causes are checked.
		int bounces = WebLogicDomain.BOUNCE_REQUESTS.size();
		WebLogicHeapSpaceMonitor watchdog = new WebLogicHeapSpaceMonitor();
		// Leaves 2 % of ms2's heap free, which is 98 % in use, above the 97 % in the alert
		// subject.
		domain.setAttribute(ObjectNameFactory.makeJvmRuntime("ms2"), new Attribute("HeapFreePercent", 2));
		try {
			watchdog.startMonitor();
			// Polls once a second for up to 120 seconds until a new bounce request shows up.
			for (int wait = 0; wait < 120 && WebLogicDomain.BOUNCE_REQUESTS.size() == bounces; wait++) {
				Thread.sleep(1000);
			}
			// The 25 quiet seconds in which no second alert or bounce may come.
			Thread.sleep(25000);
			// Exactly one bounce, for ms2's host, since the counts were taken.
			assertEquals("[tktsvc2.corp.example]", WebLogicDomain.BOUNCE_REQUESTS.subList(bounces, WebLogicDomain.BOUNCE_REQUESTS.size()).toString());
			assertEquals(mails + 1, StandIns.mail().getReceivedMessages().length);
			assertEquals("Bouncing ms2 heap space usage above 97% for 1 minutes", StandIns.mail().getReceivedMessages()[mails].getSubject());

			final WebLogicHeapSpaceMonitor second = new WebLogicHeapSpaceMonitor();
			final Method doMonitor = WebLogicHeapSpaceMonitor.class.getDeclaredMethod("doMonitor");
			doMonitor.setAccessible(true);
			Thread[] runs = new Thread[2];
			// Two threads call the private doMonitor of one second watchdog at the same time.
			for (int i = 0; i < runs.length; i++) {
				runs[i] = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							doMonitor.invoke(second);
						} catch (Exception e) {
							// Wraps the checked reflection error, because run cannot throw it.
							throw new RuntimeException(e);
						}
					}
				});
				runs[i].start();
			}
			for (Thread run : runs) {
				run.join();
			}
			// the bounce is asked for on a thread of its own
			Thread.sleep(3000);
			// Together the two overlapping runs may add only one bounce and one mail.
			assertEquals(bounces + 2, WebLogicDomain.BOUNCE_REQUESTS.size());
			assertEquals(mails + 2, StandIns.mail().getReceivedMessages().length);
		} finally {
			watchdog.stopMonitor();
			// Setting the value to null clears the override on ms2's free heap, so later tests
			// read its normal heap again.
			domain.setAttribute(ObjectNameFactory.makeJvmRuntime("ms2"), new Attribute("HeapFreePercent", null));
			admin.close();
		}
	}

	public void testDiscovererMainDiscoversAndMapsTheCluster() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Catches what main prints by swapping System.out; the finally block puts the original
		// stream back.
		System.setOut(new PrintStream(printed, true));
		try {
			WebLogicDiscoverer.main(new String[] {"wl-admin.example", "8018", "weblogic", "welcome1"});
		} finally {
			System.setOut(out);
		}
		// The printed line lists each server with its version, joined by commas within a server
		// and % between servers.
		assertTrue(printed.toString(), printed.toString().contains(";SERVERS=AdminServer,v10%ms1,v10%ms2,v10%ms3,v10;"));
	}

	// The first poll after the given one that read a managed server's heap
	private static WebLogicClusterStats polled(WebLogicClusterAccessor accessor, WebLogicClusterStats before) throws InterruptedException {
		// Tries 150 times, 100 ms apart, so about 15 seconds.
		for (int wait = 0; wait < 150; wait++) {
			WebLogicClusterStats stats = accessor.getLastClusterStats();
			// Uses identity, not equals: a poll counts only if it gives a new stats object whose
			// ms1 heap was read (0 or more).
			if (stats != null && stats != before && stats.getManagedServerStats("ms1").getJVMRuntime().getHeapInUsePercentServer() >= 0) {
				return stats;
			}
			Thread.sleep(100);
		}
		fail("no poll read the servers");
		// Only the compiler needs this, since fail always throws.
		return null;
	}

	private static WebLogicClusterConfiguration find(List<WebLogicClusterConfiguration> clusters, String adminUrl) {
		for (WebLogicClusterConfiguration cluster : clusters) {
			// Calling equals on the given URL keeps a configuration with no admin URL from
			// throwing.
			if (adminUrl.equals(cluster.getAdminUrl())) {
				return cluster;
			}
		}
		return null;
	}
}
