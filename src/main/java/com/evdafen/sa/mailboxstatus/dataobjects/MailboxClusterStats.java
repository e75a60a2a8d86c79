/*
 * Holds a snapshot of message counts for every configured mailbox, stamped with the minute it was
 * taken. The constructor pre-creates a MailboxStats filled with -1 for each configured name. The
 * service hands each of these slots to a worker to fill, and reInit lets the same object be reused
 * for a later minute.
 */
package com.evdafen.sa.mailboxstatus.dataobjects;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class MailboxClusterStats
        implements Serializable
{

    private static final long serialVersionUID = 7035771262242295633L;
    private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
    /**
     * TreeMap keeps entries sorted by mailbox name, which fixes the order toString prints them in.
     */
    private Map<String, MailboxStats> mailboxNameToStatsMap = new TreeMap<String, MailboxStats>();
    private MailboxClusterConfiguration clusterConfiguration;
    private long time;

    public MailboxClusterStats(MailboxClusterConfiguration clusterConfiguration) {
        this.clusterConfiguration = clusterConfiguration;
        setTime();
        for (String mailboxName : clusterConfiguration.getMailboxNames()) {
            this.mailboxNameToStatsMap.put(mailboxName, new MailboxStats(mailboxName));
        }
    }

    public void addMailboxStats(MailboxStats mailboxStats)
    {
        this.mailboxNameToStatsMap.put(mailboxStats.getMailboxName(), mailboxStats);
    }

    /**
     * Returns null for a name that was neither configured when this object was built nor added
     * later.
     */
    public MailboxStats getMailboxStats(String mailboxName)
    {
        MailboxStats result = this.mailboxNameToStatsMap.get(mailboxName);
        return result;
    }

    public long getTime()
    {
        return this.time;
    }

    /**
     * Resets the timestamp and every count to -1 in place; the set of mailbox names stays as it
     * was, even if the configuration has since changed.
     */
    public void reInit()
    {
        setTime();
        for (String mailboxName : this.mailboxNameToStatsMap.keySet())
        {
            MailboxStats stats = this.mailboxNameToStatsMap.get(mailboxName);
            stats.init();
        }
    }

    /**
     * Truncates the current time to the start of its minute. Example: 10:15:42.300 becomes
     * 10:15:00.000.
     */
    private void setTime()
    {
        Calendar c = Calendar.getInstance(gmtTimeZone);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        this.time = c.getTimeInMillis();
    }

    public MailboxClusterConfiguration getClusterConfiguration()
    {
        return clusterConfiguration;
    }

    public void setClusterConfiguration(MailboxClusterConfiguration clusterConfiguration)
    {
        this.clusterConfiguration = clusterConfiguration;
    }

    @Override
    public String toString()
    {
        // The formatter uses the JVM's default time zone, not GMT.
        String result = "MailboxClusterStats for: " + (new SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss z")).format(this.time) + "\n";
        for (MailboxStats stats : this.mailboxNameToStatsMap.values())
        {
            result += stats.toString() + "\n";
        }
        return result;
    }

}
