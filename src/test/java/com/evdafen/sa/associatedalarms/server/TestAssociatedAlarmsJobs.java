package com.evdafen.sa.associatedalarms.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.associatedalarms.client.AssociatedAlarmsClient;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;
import com.evdafen.sa.utils.Configurator;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Alert searches through AssociatedAlarmsClient, answered over the bus by the stand-in alert
 * manager from its alerts.csv.
 */
public class TestAssociatedAlarmsJobs extends TestBase {

	public TestAssociatedAlarmsJobs(String name) {
		super(name);
	}

	public void testSearchFindsTheMatchingAlertsAndTheServerDropsItsCopy() throws Exception {
		List<AlertHistoryDO> alarms = AssociatedAlarmsClient.getInstance().getAssociatedAlarms("SERVICE_ID", "72976A/DS3/TAMRFLWS/EGLLFLBG");
		assertEquals("[1001, 1002, 1003]", ids(alarms));
		assertEquals("Loss of signal", alarms.get(0).getMap().get("DESCRIPTION"));

		// keyToAssociatedAlarmsResultDOMap is a static field of the service, read through
		// reflection; get(null) works only because the field is static.
		Field results = AssociatedAlarmsService.class.getDeclaredField("keyToAssociatedAlarmsResultDOMap");
		results.setAccessible(true);
		// The server may drop its copy after the client already has its answer, so the test polls
		// up to 50 times at 100 ms, about 5 seconds, before asserting the map is empty.
		for (int wait = 0; wait < 50 && !((Map<?, ?>) results.get(null)).isEmpty(); wait++) {
			Thread.sleep(100);
		}
		assertTrue("the server still holds the result", ((Map<?, ?>) results.get(null)).isEmpty());
	}

	// Two searches at once each get their own alerts, and the answer's messages are read without a
	// second's pause between them
	public void testConcurrentSearchesGetTheirOwnAlerts() throws Exception {
		// Two threads put both searches in flight at once; with one thread they would run one
		// after the other.
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			long start = System.currentTimeMillis();
			Future<String> first = threads.submit(search("72976A/DS3/TAMRFLWS/EGLLFLBG"));
			Future<String> second = threads.submit(search("81234B/OC3/MIAUFLWS/ORLDFLXA"));
			assertEquals("[1001, 1002, 1003]", first.get());
			assertEquals("[1004, 1005]", second.get());
			// The 3000 ms bound covers both searches together, since they run in parallel.
			assertTrue("the searches took " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 3000);
		} finally {
			// shutdown() lets the pool's threads end once their tasks are done, even when an
			// assertion above fails.
			threads.shutdown();
		}
	}

	// Without the alert manager's subject the request cannot be sent, and the caller is told so
	public void testASearchThatCannotBeSentFails() throws Exception {
		// _props is Configurator's private Properties, changed in place so the Configurator
		// singleton itself loses the subject key.
		Field field = Configurator.class.getDeclaredField("_props");
		field.setAccessible(true);
		Properties properties = (Properties) field.get(Configurator.getInstance());
		// The key is per environment: the subject prefix followed by the active environment's
		// name.
		Object subject = properties.remove("rfm.client_broker.tibco.subject." + Configurator.getInstance().getEnvironment());
		try {
			AssociatedAlarmsClient.getInstance().getAssociatedAlarms("SERVICE_ID", "72976A/DS3/TAMRFLWS/EGLLFLBG");
			fail("a search that was not sent gave a result");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not sent"));
		} finally {
			// Restores the removed subject so that later searches can be sent again.
			properties.put("rfm.client_broker.tibco.subject." + Configurator.getInstance().getEnvironment(), subject);
		}
	}

	public void testNoMatchGivesNoAlerts() throws Exception {
		assertTrue(AssociatedAlarmsClient.getInstance().getAssociatedAlarms("EFFECTEDOBJECT", "NOSUCHOBJECT").isEmpty());
	}

	// The client answers an unknown target without asking the service, which takes seconds over the bus
	public void testUnknownTargetIsAnsweredWithoutACall() throws Exception {
		long start = System.currentTimeMillis();
		assertTrue(AssociatedAlarmsClient.getInstance().getAssociatedAlarms("SERVICE_ID", "unknown").isEmpty());
		assertTrue(AssociatedAlarmsClient.getInstance().getAssociatedAlarms("SERVICE_ID", "null").isEmpty());
		// 500 ms is far below a round trip over the bus, so passing shows that neither lookup
		// reached the service.
		assertTrue(System.currentTimeMillis() - start < 500);
	}

	/**
	 * Wraps one search so it can run on the pool and return its sorted id list.
	 */
	private static Callable<String> search(final String serviceId) {
		return new Callable<String>() {
			@Override
			public String call() throws Exception {
				return ids(AssociatedAlarmsClient.getInstance().getAssociatedAlarms("SERVICE_ID", serviceId));
			}
		};
	}

	/**
	 * A TreeSet sorts the ids as strings and drops duplicates, so "[1001, 1002, 1003]" matches
	 * whatever the arrival order; an alert with a null ID would make add throw
	 * NullPointerException.
	 */
	private static String ids(List<AlertHistoryDO> alarms) {
		TreeSet<String> result = new TreeSet<String>();
		for (AlertHistoryDO alarm : alarms) {
			result.add(alarm.getMap().get("ID"));
		}
		return result.toString();
	}
}
