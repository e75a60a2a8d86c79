package com.evdafen.sa.associatedalarms.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.associatedalarms.client.AssociatedAlarmsClient;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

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
		TreeSet<String> ids = new TreeSet<String>();
		for (AlertHistoryDO alarm : alarms) {
			ids.add(alarm.getMap().get("ID"));
		}
		assertEquals("[1001, 1002, 1003]", ids.toString());
		assertEquals("Loss of signal", alarms.get(0).getMap().get("DESCRIPTION"));

		Field results = AssociatedAlarmsService.class.getDeclaredField("keyToAssociatedAlarmsResultDOMap");
		results.setAccessible(true);
		for (int wait = 0; wait < 50 && !((Map<?, ?>) results.get(null)).isEmpty(); wait++) {
			Thread.sleep(100);
		}
		assertTrue("the server still holds the result", ((Map<?, ?>) results.get(null)).isEmpty());
	}

	public void testNoMatchGivesNoAlerts() throws Exception {
		assertTrue(AssociatedAlarmsClient.getInstance().getAssociatedAlarms("EFFECTEDOBJECT", "NOSUCHOBJECT").isEmpty());
	}

	// The client answers an unknown target without asking the service, which takes seconds over the bus
	public void testUnknownTargetIsAnsweredWithoutACall() throws Exception {
		long start = System.currentTimeMillis();
		assertTrue(AssociatedAlarmsClient.getInstance().getAssociatedAlarms("SERVICE_ID", "unknown").isEmpty());
		assertTrue(AssociatedAlarmsClient.getInstance().getAssociatedAlarms("SERVICE_ID", "null").isEmpty());
		assertTrue(System.currentTimeMillis() - start < 500);
	}
}
