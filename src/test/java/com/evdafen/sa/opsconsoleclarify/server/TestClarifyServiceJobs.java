/*
 * Tests the Clarify client's user building, its user and group lookups, log request objects, the
 * per-minute summary of transaction log rows, and the start, stop and restart of the log reader.
 * The helpers write rows into the Clarify tables over a fresh connection each time. The reader
 * thread is found by its thread name. Because testActiveUserValidationFlag changes a shared config
 * row, it sets the row back to Y in a finally block.
 */
package com.evdafen.sa.opsconsoleclarify.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsoleclarify.client.OpsConsoleClarifyClient;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyQueue;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyUser;
import com.evdafen.sa.opsconsoleclarify.dataobjects.OneMinuteSummary;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.JDBCConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Clarify service jobs through OpsConsoleClarifyClient, on the test rows of testdata/clarify.sql.
 */
public class TestClarifyServiceJobs extends TestBase {

	private OpsConsoleClarifyClient client;

	public TestClarifyServiceJobs(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The client is fetched after super.setUp(), which starts the services once per JVM.
		client = OpsConsoleClarifyClient.getInstance();
	}

	public void testBuildUsersByLoginNtLoginAndEmployeeNumber() throws Exception {
		ClarifyUser user = client.buildClarifyUsersForClarifyLogin("testuser1").get(0);
		assertEquals("[NOC Tier 1, NOC Tier 2]", names(user.getGroups()).toString());
		assertEquals("[Partner Shared, testuser1 Personal]", names(user.getQueues()).toString());
		assertEquals("[Default, Escalations]", user.getWipbins().toString());

		assertEquals("testuser1", client.buildClarifyUsersForNtLogin("sample.user").get(0).getClarifyLogin());
		assertEquals("testuser3", client.buildClarifyUsersForEmployeeNbr("XX000003").get(0).getClarifyLogin());
	}

	// With the active-user validation flag off, disabled users are reported as active
	public void testActiveUserValidationFlag() throws Exception {
		// The test expects the flag to be read from the config table on each build, so the same
		// login flips from Disabled to Active without a restart.
		assertEquals("Disabled", client.buildClarifyUsersForNtLogin("demo.person").get(0).getStatus());
		setActiveUserValidation("N");
		try {
			assertEquals("Active", client.buildClarifyUsersForNtLogin("demo.person").get(0).getStatus());
		} finally {
			setActiveUserValidation("Y");
		}
	}

	public void testUserLookups() throws Exception {
		List<ClarifyUser> users = client.getClarifyUsersForClarifyLogin("testuser");
		assertEquals(3, users.size());
		// a user read from its row alone prints with no groups
		assertTrue(users.get(0).toString(), users.get(0).toString().contains("Groups: \n"));

		List<String> members = new ArrayList<String>();
		for (ClarifyUser member : client.getMembersOfGroupsForClarifyLogin("testuser1")) {
			members.add(member.getClarifyLogin());
		}
		// Only testuser1's group members count: testuser1 itself and testuser3, exactly two
		// logins.
		assertTrue(members.toString(), members.contains("testuser1") && members.contains("testuser3") && members.size() == 2);
	}

	public void testRequestObjectOfOneLogRow() throws Exception {
		assertEquals("<request/>", client.getTransactionLogRequestObject(1L).getRequestObject());
	}

	// Rows written after start are summed per minute once the next minute's first row is read;
	// of 10 rows the 90th percentile is the ninth fastest, not the slowest
	public void testOneMinuteSummaryOfNewLogRows() throws Exception {
		// Takes the start of the minute two minutes back, e.g. now = 185000 ms gives 185000 /
		// 60000 = 3, minus 2 is 1, so minute = 60000.
		long minute = (System.currentTimeMillis() / 60000L - 2) * 60000L;
		for (int i = 1; i <= 9; i++) {
			// Nine rows one second apart with times of 1000 to 9000 ms; rows 1 to 6 go to server 1
			// and rows 7 to 9 to server 2.
			writeLogRow(100 + i, i * 1000L, i <= 6 ? 1 : 2, minute + i * 1000L);
		}
		// A tenth row of 12000 ms on server 3 is the only one over ten seconds.
		writeLogRow(111, 12000L, 3, minute + 20000L);
		// A row in the following minute is what closes the minute under test.
		writeLogRow(112, 50L, 1, minute + 60000L);

		OneMinuteSummary summary = client.getLastMinuteSummary();
		// Polls for up to 70 seconds, because the reader may still report an earlier minute or
		// none yet.
		for (int wait = 0; wait < 70 && (summary == null || summary.getEndDateMinute() != minute); wait++) {
			Thread.sleep(1000);
			summary = client.getLastMinuteSummary();
		}
		assertNotNull("no summary within 70 seconds", summary);
		assertEquals(minute, summary.getEndDateMinute());
		assertEquals(10, summary.getTotalCountAll());
		// The average is (1000 + ... + 9000 + 12000) / 10 = (45000 + 12000) / 10 = 5700.
		assertEquals(5700L, summary.getAverageTimeAll());
		assertEquals(12000L, summary.getMaxTimeAll());
		// Sorted times 1000 to 9000 then 12000: the ninth is 9000.
		assertEquals(9000L, summary.getNintiethPercentileTimeAll());
		assertEquals(1, summary.getTenSecondCountAll());
		assertEquals(6, summary.getTotalCountServer(1));
		assertEquals(3, summary.getTotalCountServer(2));
		assertEquals(1, summary.getTenSecondCountServer(3));
		// The dump of all kept summaries must contain this one, matched by equals.
		assertTrue(client.getOneMinutesSummariesDump().contains(summary));
	}

	public void testLogReaderStartStopAndRestart() throws Exception {
		Thread running = readerThread();
		// Stopping must end the reader within the 5 second join and leave no live thread with that
		// name.
		client.stopTransactionLogService();
		running.join(5000);
		assertFalse(running.isAlive());
		assertNull(readerThread());

		client.startTransactionLogService();
		Thread started = readerThread();
		assertNotNull(started);
		// A restart must end the thread started just before it and leave a new one running.
		client.restartTransactionLogService();
		started.join(5000);
		assertFalse(started.isAlive());
		assertNotNull(readerThread());
	}

	/**
	 * Scans all live threads for the reader's name and returns the first found, or null.
	 */
	private static Thread readerThread() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("TransactionLogReader".equals(thread.getName()) && thread.isAlive()) {
				return thread;
			}
		}
		return null;
	}

	private static void writeLogRow(long eid, long time, int server, long dateTime) throws Exception {
		execute("INSERT INTO TKTSERV.TICKETING_SERVICES_LOG (LOG_EID, TRANSACTION_TIME, EVENT, CLASSNAME, HOST_NAME, RESPONSE_CODE, DATE_TIME, ROW_COUNT)"
				+ " VALUES (?, ?, 'UpdateTicket', 'TicketService', ?, '0', ?, 1)", eid, time, "tktsvc" + server + ".corp.example", new Timestamp(dateTime));
	}

	private static void setActiveUserValidation(String value) throws Exception {
		execute("UPDATE SA.TABLE_X_TICKETING_CFG SET ATTRIBUTE_VALUE = ? WHERE ATTRIBUTE_NAME = 'ACTIVE_USER_VALIDATION'", value);
	}

	/**
	 * Binds each value to its ? by position (1-based) with setObject and runs one update;
	 * auto-commit keeps the row written without an explicit commit.
	 */
	private static void execute(String sql, Object... values) throws Exception {
		JDBCConnectionWrapper connection = ConnectionsUtils.getClarifyDatabaseConnection();
		try (PreparedStatement statement = connection.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		} finally {
			// Runs even when the update throws, so each call closes the connection it opened.
			connection.freeConnection();
		}
	}

	/**
	 * Used for groups as well as queues, so getGroups must also return ClarifyQueue elements.
	 */
	private static List<String> names(List<ClarifyQueue> queues) {
		List<String> result = new ArrayList<String>();
		for (ClarifyQueue queue : queues) {
			result.add(queue.getName());
		}
		return result;
	}
}
