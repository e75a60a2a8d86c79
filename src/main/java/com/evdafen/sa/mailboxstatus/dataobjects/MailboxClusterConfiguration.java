/*
 * Holds the mailboxes to watch on one IMAP server, parsed from pipe-separated raw entries and
 * indexed by mailbox name. The service builds one of these, creates one worker per name, and each
 * worker reads the server name and its mailbox's credentials from it.
 */
package com.evdafen.sa.mailboxstatus.dataobjects;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MailboxClusterConfiguration
	implements Serializable
{
    private static final long serialVersionUID = -2639126566541429372L;
    /**
     * Keyed by Mailbox.name, so a later entry with the same name replaces the earlier one.
     */
    private Map<String, Mailbox> nameToMailboxMap = new HashMap<String, Mailbox>();
    public String imapServerName;

    public MailboxClusterConfiguration(String imapServerName)
    {
        this.imapServerName = imapServerName;
    }

    /**
     * Entries that fail to parse are skipped silently, because the boolean from addMailbox is not
     * checked.
     */
    public void addRawMailboxes(List<String> rawMailboxes)
    {

        for (final String rawMailbox : rawMailboxes)
        {
            addMailbox(rawMailbox);
        }

    }

    protected boolean addMailbox(String rawMailbox)
    {
        // The pipe is escaped because split takes a regex. Example: "a|b|c" gives name a, userid
        // b, password c; "a|b|c|d" ignores d; "a|b" has too few fields and is rejected.
        String[] temp = rawMailbox.split("\\|");
        if (temp.length >= 3)
        {
            Mailbox mailbox = new Mailbox(temp[0], temp[1], temp[2]);
            this.nameToMailboxMap.put(mailbox.name, mailbox);
            return true;
        }
        return false;
    }

    public Mailbox getMailbox(String mailboxName)
    {
        return this.nameToMailboxMap.get(mailboxName);
    }

    /**
     * This and getMailboxes return views backed by the map, in HashMap iteration order, not
     * copies.
     */
    public Set<String> getMailboxNames()
    {
        return this.nameToMailboxMap.keySet();
    }

    public Collection<Mailbox> getMailboxes()
    {
        return this.nameToMailboxMap.values();
    }

    public static class Mailbox
    	implements Serializable
    {
		private static final long serialVersionUID = -2639126566541429372L;
        public String name;
        public String userid;
        public String password;

        public Mailbox(String name, String userid, String password)
        {
            this.name = name;
            this.userid = userid;
            this.password = password;
        }
    }
}
