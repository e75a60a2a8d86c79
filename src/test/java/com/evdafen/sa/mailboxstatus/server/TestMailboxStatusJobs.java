package com.evdafen.sa.mailboxstatus.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.mailboxstatus.client.MailboxStatusClient;
import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterStats;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mailbox status jobs through MailboxStatusClient, against the stand-in IMAP server's mailboxes.
 */
public class TestMailboxStatusJobs extends TestBase {

	public TestMailboxStatusJobs(String name) {
		super(name);
	}

	// Counts per mailbox and folder; a folder that is missing, or a mailbox that cannot log in, counts -1
	public void testSnapshotCountsEveryMailboxAndFolder() throws Exception {
		MailboxClusterStats stats = MailboxStatusClient.getInstance().getLastClusterStats();
		// the first snapshot is taken when the service starts
		for (int wait = 0; wait < 30 && stats == null; wait++) {
			Thread.sleep(1000);
			stats = MailboxStatusClient.getInstance().getLastClusterStats();
		}
		// Each string gives the inbox, fallout and processed counts, in that order.
		assertEquals("3 1 5", counts(stats, "Tickets"));
		assertEquals("2 0 4", counts(stats, "Escalations"));
		assertEquals("1 0 -1", counts(stats, "Legacy"));
		assertEquals("-1 -1 -1", counts(stats, "Locked"));
	}

	public void testAllConnectionsReportsEachMailbox() throws Exception {
		List<String> report = MailboxStatusClient.getInstance().testAllConnections();
		int tickets = report.indexOf("Tickets:  Connection successful");
		assertTrue(report.toString(), tickets >= 0);
		// The folder lines follow their mailbox line, indented with a tab.
		assertEquals("\tINBOX:  3", report.get(tickets + 1));
		// The search runs from the end, so the last Locked line is the one checked.
		int locked = report.size() - 1;
		while (!report.get(locked).startsWith("Locked:  ")) {
			locked--;
		}
		assertFalse(report.get(locked), report.get(locked).contains("Connection successful"));
	}

	// A stopped watcher ends its reading threads; started again, it counts the mailboxes again
	public void testStopEndsTheReadersAndStartCountsAgain() throws Exception {
		MailboxStatusService service = new MailboxStatusService();
		Field pool = MailboxStatusService.class.getDeclaredField("pool");
		pool.setAccessible(true);
		// The pool is taken before stop, because the check needs the executor that the stopped
		// readers ran on.
		ExecutorService readers = (ExecutorService) pool.get(service);
		assertTrue(service.stop());
		assertTrue("the readers still run", readers.awaitTermination(20, TimeUnit.SECONDS));
		assertTrue(service.start());
		try {
			MailboxClusterStats stats = service.getLastClusterStats();
			// Until the new start has counted, Tickets reads -1 for every folder. Up to 30 seconds
			// are allowed.
			for (int wait = 0; wait < 30 && "-1 -1 -1".equals(counts(stats, "Tickets")); wait++) {
				Thread.sleep(1000);
				stats = service.getLastClusterStats();
			}
			assertEquals("3 1 5", counts(stats, "Tickets"));
		} finally {
			// This is stopped again so that the second instance leaves no readers running.
			service.stop();
		}
	}

	/**
	 * Throws NullPointerException if the stats are still null after the wait.
	 */
	private static String counts(MailboxClusterStats stats, String mailbox) {
		return stats.getMailboxStats(mailbox).numInbox + " " + stats.getMailboxStats(mailbox).numFallout + " "
				+ stats.getMailboxStats(mailbox).numProcessed;
	}
}
