/*
 * Defines the remote contract between MailboxStatusClient and MailboxStatusService. It holds the
 * name the service is looked up by, the three folder names every worker reads, and calls for the
 * latest snapshot, the kept history and a per-mailbox connection report.
 */
package com.evdafen.sa.mailboxstatus.server;

import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterStats;
import com.evdafen.sa.servicesmanager.IOpsConsoleService;

import java.util.List;

public interface IMailboxStatusService
    extends IOpsConsoleService
{
    public static final String CAJO_SERVICE_NAME = "com.evdafen.sa.mailboxstatus.server.MailboxStatusService";
    public static final String nameInbox = "INBOX";
    public static final String nameFallout = "Fallout";
    public static final String nameProcessed = "Processed";

    public MailboxClusterStats getLastClusterStats()
            throws Exception;

    public List<MailboxClusterStats> getClusterStatsDump()
            throws Exception;

	public List<String> testAllConnections();


}
