/*
 * Reads the message counts of one mailbox's INBOX, Fallout and Processed folders over IMAP. The
 * constructor opens the store and looks up the three folder handles once. Each round, the service
 * sets a fresh latch and MailboxStats slot and submits the worker to its pool. run writes the
 * counts into that slot, reconnects and retries once if the read throws, then counts the latch
 * down.
 */
package com.evdafen.sa.mailboxstatus.server;

import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterConfiguration;
import com.evdafen.sa.mailboxstatus.dataobjects.MailboxStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.log4j.Logger;

public class MailboxStatusWorker
        implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger(MailboxStatusWorker.class);

    /**
     * Replaced before each round, because the same worker object is reused across rounds.
     */
    private CountDownLatch doneSignal;
    private MailboxClusterConfiguration clusterConfiguration;
    private String mailboxName;
    private MailboxStats mailboxStats;
    private Store store;
    /**
     * Has one entry per folder name once makeConnections has looked all three up. closeFolder
     * replaces an entry with null instead of removing it, so the size still counts that name.
     */
    private final Map<String, Folder> nameToFolderMap = new HashMap<String, Folder>(3);

    @Override
    public void run()
    {
        // A first failure, including the missing-folder check, triggers a full reconnect and a
        // second read. A second failure is dropped, leaving the counts at -1 or at whatever was
        // written before the failure.
        try
        {
            queryMailboxStats();
        } catch (Exception e)
        {
            try
            {
                //in case there's a problem with the mailbox... just reset everything and try again before giving up
                resetConnections();
                queryMailboxStats();
            } catch (Exception e1)
            {
            }
        }

        // Counting down after both attempts lets queryClusterStats stop waiting early once every
        // worker is done.
        doneSignal.countDown();
    }

    public MailboxStatusWorker(MailboxClusterConfiguration clusterConfiguration, String mailboxName)
            throws IllegalStateException, MessagingException
    {
        this.clusterConfiguration = clusterConfiguration;
        this.mailboxName = mailboxName;
        makeConnections();
    }

    public void closeAllConnections()
    {
        this.closeFolder(MailboxStatusService.nameInbox);
        this.closeFolder(MailboxStatusService.nameFallout);
        this.closeFolder(MailboxStatusService.nameProcessed);
        this.closeStore();
    }

    /**
     * Only an open folder is closed, and closing errors are ignored. A folder already closed keeps
     * its map entry, so the handle closed after each count remains usable for the next open.
     */
    private Folder closeFolder(String folderName)
    {
        Folder folder = nameToFolderMap.get(folderName);
        if (folder != null && folder.isOpen())
        {
            try
            {
                folder.close(false);
            } catch (Exception e)
            {
            }
            folder = null;
            nameToFolderMap.put(folderName, folder);
        }
        return folder;
    }

    /**
     * A store that is not connected keeps its reference and is not closed.
     */
    private void closeStore()
    {
        if (this.store != null && this.store.isConnected())
        {
            try
            {
                store.close();
            } catch (Exception e)
            {
            }
            this.store = null;
        }
    }

    /**
     * getFolder only returns a handle; the folder is opened later, per count, in
     * queryMailboxStats. A null store throws NullPointerException here.
     */
    private Folder connectToFolder(String folderName)
            throws IllegalStateException, MessagingException
    {
        Folder folder = this.store.getFolder(folderName);
        nameToFolderMap.put(folderName, folder);
        return folder;
    }

    /**
     * Every failure is swallowed. A store that cannot be opened is logged and the field is left as
     * it was. A folder whose lookup throws gets no map entry, which queryMailboxStats then reports
     * as failed setup.
     */
    public void makeConnections()
            throws MessagingException
    {
        MailboxClusterConfiguration.Mailbox mailbox = clusterConfiguration.getMailbox(mailboxName);
        String imapServerName = clusterConfiguration.imapServerName;


        try
        {
            this.store = MailboxUtil.getStore(imapServerName, mailbox);
        } catch (MessagingException e)
        {
            LOGGER.error("Unable to connect to mailbox: " + mailbox.name, e);
        }

        try
        {
            connectToFolder(MailboxStatusService.nameInbox);
        } catch (Exception e)
        {
        }

        try
        {
            connectToFolder(MailboxStatusService.nameFallout);
        } catch (Exception e)
        {
        }

        try
        {
            connectToFolder(MailboxStatusService.nameProcessed);
        } catch (Exception e)
        {
        }

    }

    /**
     * Closing first drops open folders and the connected store, so a successful makeConnections
     * starts from a new store and replaces all three folder entries.
     */
    public void resetConnections()
            throws MessagingException
    {
        closeAllConnections();
        makeConnections();
    }

    public void setDoneSignal(CountDownLatch doneSignal)
    {
        this.doneSignal = doneSignal;
    }

    public void setMailboxStats(MailboxStats mailboxStats)
    {
        this.mailboxStats = mailboxStats;
    }

    public String getMailboxName()
    {
        return this.mailboxName;
    }

    /**
     * Each folder is opened and closed around its count. One failing folder leaves its count at
     * -1; the method throws only when all three fail, or when a failed folder cannot be closed.
     */
    private void queryMailboxStats()
            throws Exception
    {
        // Fewer than three entries means a lookup failed in makeConnections; throwing here sends
        // run into its reconnect-and-retry path.
        if (nameToFolderMap.size() < 3)
        {
            throw new Exception("Setup failed to find all three folders");
        }


        int numFailedMailboxes = 0;

        // A null entry left by closeFolder throws NullPointerException on open and is counted like
        // any other failure.
        Folder folder = nameToFolderMap.get(MailboxStatusService.nameInbox);

        try
        {
            folder.open(Folder.READ_ONLY);
            // The count lands straight in the slot of the service's current snapshot, which
            // getLastClusterStats callers see once the round is published.
            this.mailboxStats.numInbox = folder.getMessageCount();
            folder.close(false);
        } catch (Exception e)
        {
            ++numFailedMailboxes;
            LOGGER.error("Error processing mailbox " + MailboxStatusService.nameInbox + ": " + e.getMessage());
            // a folder left open would fail every later open
            if (folder != null && folder.isOpen())
            {
                folder.close(false);
            }
        }

        folder = nameToFolderMap.get(MailboxStatusService.nameFallout);
        try
        {
            folder.open(Folder.READ_ONLY);
            this.mailboxStats.numFallout = folder.getMessageCount();
            folder.close(false);
        } catch (Exception e)
        {
            ++numFailedMailboxes;
            LOGGER.error("Error processing mailbox " + MailboxStatusService.nameFallout + ": " + e.getMessage());
            // a folder left open would fail every later open
            if (folder != null && folder.isOpen())
            {
                folder.close(false);
            }
        }

        folder = nameToFolderMap.get(MailboxStatusService.nameProcessed);
        try
        {
            folder.open(Folder.READ_ONLY);
            this.mailboxStats.numProcessed = folder.getMessageCount();
            folder.close(false);
        } catch (Exception e)
        {
            ++numFailedMailboxes;
            LOGGER.error("Error processing mailbox " + MailboxStatusService.nameProcessed + ": " + e.getMessage());
            // a folder left open would fail every later open
            if (folder != null && folder.isOpen())
            {
                folder.close(false);
            }
        }

        // Example: INBOX and Processed are read but Fallout fails, so the counter ends at 1,
        // nothing is thrown, and Fallout stays -1.
        if (numFailedMailboxes == 3)
        {
            throw new Exception("Too many failed mailboxes");
        }
    }
}
