/*
 * Holds the message counts of one mailbox's three folders, where -1 means not read yet or the read
 * failed. Workers write the public count fields directly into the instance the service assigns to
 * them.
 */
package com.evdafen.sa.mailboxstatus.dataobjects;

import java.io.Serializable;

public class MailboxStats
    implements Serializable
{
    private static final long serialVersionUID = -4928670358082319645L;
    private String mailboxName;
    public int numInbox;
    public int numFallout;
    public int numProcessed;

    public MailboxStats(String mailboxName)
    {
        setMailboxName(mailboxName);
        init();
    }

    public String getMailboxName()
    {
        return this.mailboxName;
    }

    /**
     * Called by the constructor and by MailboxClusterStats.reInit, so a reused object never shows
     * counts from an earlier minute.
     */
    public void init()
    {
        this.numInbox = -1;
        this.numFallout = -1;
        this.numProcessed = -1;
    }

    public void setMailboxName(String mailboxName)
    {
        this.mailboxName = mailboxName;
    }

    /**
     * Example output: "box1 Inbox: 4  Fallout: -1  Processed: 12".
     */
    @Override
    public String toString()
    {
        String result = mailboxName +
                                " Inbox: " + this.numInbox +
                                "  Fallout: " + this.numFallout +
                                "  Processed: " + this.numProcessed;
        return result;
    }
}
