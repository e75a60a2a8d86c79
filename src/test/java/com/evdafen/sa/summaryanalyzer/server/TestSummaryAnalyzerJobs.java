package com.evdafen.sa.summaryanalyzer.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.summaryanalyzer.client.SummaryAnalyzerClient;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.util.List;
import java.util.TreeSet;

/**
 * Alert history through SummaryAnalyzerClient, from the daily tables of the Vertica stand-in:
 * today, yesterday and three days ago (db/vertica.sql).
 */
public class TestSummaryAnalyzerJobs extends TestBase {

	public TestSummaryAnalyzerJobs(String name) {
		super(name);
	}

	// Five days back: the day without a table is skipped, and an alert seen on two days counts once
	public void testAlertHistoryOverSeveralDays() throws Exception {
		long now = System.currentTimeMillis();
		assertEquals("[2001, 4001, 5001, 5002]", ids(SummaryAnalyzerClient.getInstance().getAlertHistory(5, "NYCMNY83K33197001", "", now)));
		assertEquals("[2001, 5002]", ids(SummaryAnalyzerClient.getInstance().getAlertHistory(5, "NYCMNY83K33197001", "NYCMNY83K33197001-2", now)));
		// One day back with container "null" still returns both 5001 and 5002, so that string
		// filters neither out here.
		assertEquals("[5001, 5002]", ids(SummaryAnalyzerClient.getInstance().getAlertHistory(1, "NYCMNY83K33197001", "null", now)));
		assertEquals("[]", ids(SummaryAnalyzerClient.getInstance().getAlertHistory(5, "NOSUCHOBJECT", "", now)));
	}

	/**
	 * A TreeSet sorts the IDs as strings and drops repeats, so an alert seen on two days shows
	 * once and row order doesn't matter. As strings, "10001" would sort before "2001".
	 */
	private static String ids(List<AlertHistoryDO> alerts) {
		TreeSet<String> result = new TreeSet<String>();
		for (AlertHistoryDO alert : alerts) {
			result.add(alert.getMap().get("ID"));
		}
		return result.toString();
	}
}
