package com.evdafen.sa.alarmanalysis.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.alarmanalysis.client.AlarmAnalysisClient;
import com.evdafen.sa.alarmanalysis.dataobjects.AlarmAnalysisDO;
import com.evdafen.sa.alarmanalysis.dataobjects.NedDO;
import com.evdafen.sa.alarmanalysis.dataobjects.NedIpDO;
import com.evdafen.sa.alarmanalysis.dataobjects.RealTimeQueryDO;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.JDBCConnectionWrapper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Alarm-analysis jobs through AlarmAnalysisClient: NED data from MariaDB, real-time queries from the
 * TrailBlazer stand-in found over the bus.
 */
public class TestAlarmAnalysisJobs extends TestBase {

	private static final String TID = "L5MIAUFLWSDXPRG02XXL";
	private static final String EFFECTED_OBJECT = "L5MIAUFLWSDXPRG02XXL-TP_OC3-fn-b-1-2";

	public TestAlarmAnalysisJobs(String name) {
		super(name);
	}

	public void testNedDataOfATid() throws Exception {
		NedDO ned = AlarmAnalysisClient.getInstance().loadNedData(TID);
		// Joining six fields into one string lets a single assertion show every mismatched field
		// at once.
		assertEquals("Ciena CN4200 ADM MIAUFLWS Miami FL", ned.getMake() + " " + ned.getModel() + " " + ned.getType() + " "
				+ ned.getClli() + " " + ned.getCity() + " " + ned.getState());
		List<String> addresses = new ArrayList<String>();
		for (NedIpDO ip : ned.getNedIpDOs()) {
			addresses.add(ip.getAddress() + " " + ip.getPriority());
		}
		// The list keeps the order the client returns, so the primary address must come first.
		assertEquals("[10.10.1.21 Primary, 10.10.2.21 Secondary]", addresses.toString());

		NedDO unknown = AlarmAnalysisClient.getInstance().loadNedData("NOSUCHTID");
		assertEquals("", unknown.getMake());
		assertTrue(unknown.getNedIpDOs().isEmpty());
	}

	// A NED query that fails is passed on, not answered with an empty element
	public void testFailedNedQueryIsReported() throws Exception {
		JDBCConnectionWrapper ned = ConnectionsUtils.getNedDatabaseConnection();
		Statement statement = ned.getConnection().createStatement();
		// Renaming the ip table makes the service's NED query fail; the finally block renames it
		// back even when the assertion fails, or every later NED test would break.
		statement.execute("RENAME TABLE ip TO ip_hidden");
		try {
			AlarmAnalysisClient.getInstance().loadNedData(TID);
			fail("the failed query gave an element");
		} catch (SQLException e) {
			// The message must name the missing table, showing that the SQLException came from the
			// query itself and reached the client as an SQLException.
			assertTrue(e.getMessage(), e.getMessage().contains("ip"));
		} finally {
			statement.execute("RENAME TABLE ip_hidden TO ip");
			// Closes the statement and the wrapper; null is passed for the result set because none
			// was opened.
			ConnectionsUtils.closeConnection(null, statement, ned);
		}
	}

	public void testRunOneRealTimeQuery() throws Exception {
		RealTimeQueryDO port = AlarmAnalysisClient.getInstance().runRealTimeQuery("QueryPort", EFFECTED_OBJECT);
		// QueryPort has no typed result, so only its raw text is checked.
		assertNull(port.getDataDO());
		String results = port.getResults();
		// The text begins with a newline and the command sent, and ends with the element's reply
		// line.
		assertTrue(results, results.startsWith("\nRTRV-FAC::" + EFFECTED_OBJECT + ":1;\n"));
		assertTrue(results, results.endsWith(EFFECTED_OBJECT + ": IS-NR, signal normal, 0 errored seconds in the last 15 minutes"));

		results = AlarmAnalysisClient.getInstance().runRealTimeQuery("QueryNothing", EFFECTED_OBJECT).getResults();
		// An unknown query name still yields a result object, with the error as the last line of
		// its text.
		assertTrue(results, results.endsWith("\n\nUnknown real-time query QueryNothing"));
	}

	// The initial load combines the element's NED data with the names of its real-time queries
	public void testInitialLoadCombinesNedDataAndQueryNames() throws Exception {
		AlarmAnalysisDO alarm = AlarmAnalysisClient.getInstance().loadInitialAlarmData(TID, EFFECTED_OBJECT);
		assertEquals("Ciena", alarm.getNedDO().getMake());
		assertEquals("[QueryAlarms, QueryEquipment, QueryPort]", alarm.getRealTimeQueryDOs().keySet().toString());
	}

	// The answer to QueryEquipment, put back under its name, gives the alarm its equipment values
	public void testEquipmentValuesFromQueryEquipment() throws Exception {
		AlarmAnalysisDO alarm = AlarmAnalysisClient.getInstance().loadInitialAlarmData(TID, EFFECTED_OBJECT);
		AlarmAnalysisClient.getInstance().runRealTimeQuery(alarm.getRealTimeQueryDOs().get("QueryEquipment"));
		assertEquals("4711-0815", alarm.getEquipSerialNumber());
		assertEquals("NTK555AA", alarm.getEquipPartNumber());
		assertEquals("OC3 2-fiber", alarm.getEquipConfiguration());
	}
}
