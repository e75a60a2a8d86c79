/*
 * Exercises the associated-alarms service through the AssociatedAlarmsClient singleton. testPing
 * fails unless ping returns true; testGetAssociatedAlarms runs one search and only logs how many
 * alarms came back, asserting nothing about them.
 */
package com.evdafen.sa.associatedalarms.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.associatedalarms.client.AssociatedAlarmsClient;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TestAssociatedAlarmsService extends TestBase {

	private static final Logger LOGGER = Logger.getLogger(TestAssociatedAlarmsService.class);

	protected AssociatedAlarmsClient client = AssociatedAlarmsClient.getInstance();

	public TestAssociatedAlarmsService(String name) {
		super(name);
	}

	protected AssociatedAlarmsClient getClient() {
		return client;
	}

	public void testPing() throws Exception {
		LOGGER.info("testPing() Entry");
		try {
			boolean result = getClient().ping();
			assertTrue(result);
		} catch (Exception e) {
			fail("Exception");
			throw e;
		}
		LOGGER.info("testPing() Complete");
	}

	public void testGetAssociatedAlarms() throws Exception {
		LOGGER.info("testGetAssociatedAlarms() Entry");
		// key names the field to match and value what it must equal; the first assignment to value
		// is replaced before use.
		String key = "SERVICE_ID";
		String value = "null";
		value = "72976A/DS3/TAMRFLWS/EGLLFLBG";
		
		ArrayList<AlertHistoryDO> results = new ArrayList<AlertHistoryDO>();
		try {
			results = getClient().getAssociatedAlarms(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		LOGGER.info("Alarms returned: " + results.size());
		LOGGER.info("testLoadInitialAlarmData() Complete");
	}

}
