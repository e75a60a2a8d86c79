/*
 * Polls every configured mailbox once a minute and keeps the results for remote callers.
 * initialize reads the IMAP server and mailbox list from the database, builds one
 * MailboxStatusWorker per mailbox and a pool with one thread per worker, then calls start to
 * launch a polling thread. Each round hands every worker its slot of a snapshot and a shared
 * latch, waits up to 15 seconds, then publishes the snapshot as lastClusterStats and appends it to
 * a history of up to 180 rounds. stop interrupts the thread, whose cleanup drops the workers, pool
 * and history, so a later start reads the database again.
 */
package com.evdafen.sa.mailboxstatus.server;

import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterConfiguration;
import com.evdafen.sa.mailboxstatus.dataobjects.MailboxClusterStats;
import com.evdafen.sa.opsconsoleclarify.server.DatabaseAccessor;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.ExecutionTimer;
import com.evdafen.sa.utils.JDBCConnectionWrapper;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

public class MailboxStatusService
        implements IMailboxStatusService
{

    private static final Logger LOGGER = Logger.getLogger(MailboxStatusService.class);

    protected String imapServerName;
    /**
     * One entry per minute, so 180 entries cover three hours.
     */
    private static final int CLUSTER_STATS_QUEUE_SIZE = 60*3;//3 hours
    private MailboxClusterConfiguration clusterConfiguration;
    /**
     * Oldest snapshot at the head; accessed only under clusterStatsQueueLock.
     */
    LinkedList<MailboxClusterStats> clusterStatsQueue = new LinkedList<MailboxClusterStats>();
    List<MailboxStatusWorker> workers = new ArrayList<MailboxStatusWorker>();
    private ExecutorService pool;
    private Object queryClusterStatsThreadLock = new Object();
    private Thread queryClusterStatsThread;
    private final Object lastClusterStatsLock = new Object();
    /**
     * Null until the first round completes; after polling stops it holds an empty snapshot whose
     * counts are all -1.
     */
    MailboxClusterStats lastClusterStats;
    private boolean running = false;
    private final Object clusterStatsQueueLock = new Object();

    /**
     * Construction does all the work: it reads the database, connects each worker and, when at
     * least one mailbox is configured, starts the polling thread.
     */
    public MailboxStatusService()
            throws IllegalStateException, MessagingException
    {
        initialize();
    }

    private class QueryClusterStatsRunnable
            implements Runnable
    {
        @Override
        public void run()
        {
            running = true;
            try
            {
                // Each pass is one round; an interrupt ends the loop either through this check or
                // through the sleep below.
                while (!Thread.interrupted())
                {
                    try
                    {
                        // If the latch wait inside queryClusterStats is interrupted, the
                        // InterruptedException lands in the outer catch, is logged as an error and
                        // ends the loop.
                        MailboxClusterStats clusterStats = queryClusterStats();
                        // Stored in the history before being published as the latest snapshot.
                        addToClusterStatsQueue(clusterStats);
                        synchronized (lastClusterStatsLock)
                        {
                            lastClusterStats = clusterStats;
                        }
                        System.out.println(clusterStats.toString());
                        // Sleeping until the next whole minute keeps rounds aligned to minute
                        // boundaries however long this round took.
                        long timeToSleep = calculateMillisecondsToSleep();

                        try
                        {
                            Thread.sleep(timeToSleep);
                        } catch (InterruptedException e)
                        {
                            break;
                        }
                    } catch (Exception e)
                    {
                        LOGGER.error("Exception in QueryClusterStatsRunnable: " + e.getMessage(), e);
                        break;
                    }
                }

                // Closing here, before the finally block empties the worker list, releases each
                // worker's folders and IMAP store.
                for (MailboxStatusWorker worker : workers)
                {
                    worker.closeAllConnections();
                }

            } finally
            {
                LOGGER.debug("Stopped monitoring of mailboxes");
                // Clearing the reference lets start create a new thread; when stop caused the
                // shutdown, it is blocked in join until this block finishes.
                queryClusterStatsThread = null;
                running = false;
                // Workers and the pool are released here; a later start() builds them again.
                workers.clear();
                // With pool null, the next start takes the initialize path and rebuilds
                // configuration, workers and pool.
                pool.shutdown();
                pool = null;
                // After a stop, callers asking for the latest snapshot get this empty one with all
                // counts -1 rather than the last real data.
                lastClusterStats = new MailboxClusterStats(clusterConfiguration);
                synchronized (clusterStatsQueueLock)
                {
                    clusterStatsQueue.clear();
                }
            }
        }
    }

    /**
     * Appends the newest snapshot and drops the oldest if the queue goes past 180 entries.
     */
    private void addToClusterStatsQueue(MailboxClusterStats clusterStats)
    {
        synchronized (clusterStatsQueueLock)
        {
            clusterStatsQueue.add(clusterStats);
            if (clusterStatsQueue.size() > CLUSTER_STATS_QUEUE_SIZE)
            {
                clusterStatsQueue.remove();
            }
        }
    }

    /**
     * Once the history is full, the oldest snapshot is taken out and reset for the new round
     * instead of a new one being built. Example: with 180 entries this leaves 179, and
     * addToClusterStatsQueue restores 180. Below that, a fresh snapshot is built from the current
     * configuration.
     */
    private MailboxClusterStats getMailboxClusterStatsToReuse()
    {
        MailboxClusterStats result = null;
        synchronized (clusterStatsQueueLock)
        {
            if (clusterStatsQueue.size() >= CLUSTER_STATS_QUEUE_SIZE)
            {
                result = clusterStatsQueue.remove();
                result.reInit();
            } else
            {
                result = new MailboxClusterStats(clusterConfiguration);
            }
        }
        return result;
    }

    /**
     * Returns the time until the next whole minute in the default time zone. Example: at
     * 10:15:42.300 the target is 10:16:00.000, so the result is 17700. If the clock passes the
     * target between the two readings, the result is not positive and the calculation is repeated.
     */
    private long calculateMillisecondsToSleep()
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 1);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long result = c.getTimeInMillis() - new Date().getTime();
        if (result <= 0)
        {
            result = calculateMillisecondsToSleep();
        }

        LOGGER.debug("calculateMillisecondsToSleep() milliseconds for next mailbox read: " + result + " at " + c.getTime());

        return result;
    }

    /**
     * The lock orders this read against the polling thread's write; the shared snapshot object is
     * returned, not a copy.
     */
    @Override
    public MailboxClusterStats getLastClusterStats()
    {
        MailboxClusterStats result;
        synchronized (this.lastClusterStatsLock)
        {
            result = this.lastClusterStats;
        }
        return result;
    }

    public MailboxClusterConfiguration getClusterConfiguration()
    {
        return this.clusterConfiguration;
    }

    /**
     * Copies the history under the lock, oldest first; the list is new but its elements are the
     * same snapshot objects the queue holds.
     */
    @Override
    public List<MailboxClusterStats> getClusterStatsDump()
    {
        List<MailboxClusterStats> result = new ArrayList<MailboxClusterStats>();
        synchronized (clusterStatsQueueLock)
        {
            result.addAll(clusterStatsQueue);
        }
        return result;
    }

    /**
     * Database failures are only logged. The server name keeps its earlier value, the mailbox list
     * stays empty, no workers are built, and the method returns without a pool or polling thread.
     */
    private void initialize()
    throws IllegalStateException, MessagingException
    {
        this.clusterStatsQueue.clear();
        List<String> rawMailboxes = new ArrayList<String>();

        JDBCConnectionWrapper connection = null;
        Statement statement = null;
        try
        {
            connection = ConnectionsUtils.getClarifyDatabaseConnection();
            statement = connection.getConnection().createStatement();
            imapServerName = DatabaseAccessor.getImapServer(statement);
            rawMailboxes.addAll(DatabaseAccessor.getManagedMailboxes(statement));
        } catch (Exception e)
        {
            LOGGER.error("Error initializing mailboxes. " + e.getMessage());
        } finally
        {
            // Closes the statement and connection whether or not the queries succeeded; no result
            // set is passed.
            ConnectionsUtils.closeConnection(null, statement, connection);
        }

        this.clusterConfiguration = new MailboxClusterConfiguration(imapServerName);
        this.clusterConfiguration.addRawMailboxes(rawMailboxes);

        for (String mailboxName : this.clusterConfiguration.getMailboxNames())
        {
            // Each worker connects to the IMAP server in its constructor, so connection setup
            // happens here, one mailbox after another.
            MailboxStatusWorker worker = new MailboxStatusWorker(this.clusterConfiguration, mailboxName);
            this.workers.add(worker);
        }

        if (this.workers.size() == 0) {

            LOGGER.info("No monitored mailboxes for " + Configurator.getInstance().getEnvironment());
            return;
        }

        // One thread per worker lets every mailbox be read at the same time within a round.
        this.pool = Executors.newFixedThreadPool(this.workers.size());

        // When reached from start, this call re-enters start under the lock it already holds; with
        // the pool now set, that inner call creates and starts the thread.
        start();
    }

    public boolean isRunning()
    {
        return this.running;
    }

    /**
     * A slow worker does not stop the round: after at most 15 seconds the snapshot is returned as
     * it stands, with -1 in any slot not yet written. A late worker may still write into that slot
     * afterwards.
     */
    private MailboxClusterStats queryClusterStats()
            throws Exception
    {
        LOGGER.debug("queryClusterStats() Entry.");
        ExecutionTimer timer = new ExecutionTimer(true);

        MailboxClusterStats result = getMailboxClusterStatsToReuse();
        // Sized to the worker count, so the wait ends early once every worker has made its single
        // countDown.
        CountDownLatch doneSignal = new CountDownLatch(workers.size());
        for (MailboxStatusWorker worker : workers)
        {
            worker.setDoneSignal(doneSignal);
            // Returns the slot the snapshot pre-created for this name, since both come from the
            // same configuration.
            worker.setMailboxStats(result.getMailboxStats(worker.getMailboxName()));
            this.pool.execute(worker);
        }

        doneSignal.await(15, TimeUnit.SECONDS);

        LOGGER.debug("queryServerStats() Exit.  Duration = " + timer.durationAsString());
        return result;
    }

    /**
     * Check-lock-recheck so only one polling thread is ever created. After a stop the mailboxes
     * are read again and initialize() starts the thread.
     */
    public boolean start()
            throws IllegalStateException, MessagingException
    {
        LOGGER.debug("Starting monitoring of mailboxes");
        if (this.queryClusterStatsThread == null)
        {
            synchronized (this.queryClusterStatsThreadLock)
            {
                if (this.queryClusterStatsThread != null)
                {
                    return false;
                }
                // A null pool means either a stop happened or the first initialize found no
                // mailboxes. initialize re-reads the database and, if workers result, starts the
                // thread through its nested start call, so success is read back from the field.
                if (this.pool == null)
                {
                    initialize();
                    return this.queryClusterStatsThread != null;
                }

                this.queryClusterStatsThread = new Thread(
                        new QueryClusterStatsRunnable(),
                        "Query Mailboxes");
                this.queryClusterStatsThread.start();
                LOGGER.debug("Monitoring of mailboxes has been started");
            }
            return true;
        }
        LOGGER.debug("Monitoring of mailboxes is already started");
        return false;
    }

    /**
     * Interrupts the thread and waits for the cleanup in the runnable's finally block.
     */
    public boolean stop()
    {
        LOGGER.debug("Stopping monitoring of mailboxes");
        if (this.queryClusterStatsThread != null)
        {
            synchronized (this.queryClusterStatsThreadLock)
            {
                // Copied to a local because the runnable's finally block sets the field to null
                // while this method waits.
                Thread thread = this.queryClusterStatsThread;
                if (thread == null)
                {
                    return false;
                }

                thread.interrupt();
                try
                {
                    // Joining while holding queryClusterStatsThreadLock makes a concurrent start
                    // wait until cleanup has finished.
                    thread.join();
                } catch (InterruptedException e)
                {
                    // Restores the caller's interrupt flag; the method still reports true.
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        }
        LOGGER.debug("Monitoring of mailboxes is already stopped");
        return false;
    }

    /**
     * Delegates the per-mailbox report to MailboxUtil using the current configuration and server
     * name, then logs each line at info level.
     */
    @Override
    public List<String> testAllConnections()
    {
        LOGGER.debug("testAllConnections() Entry");
        List<String> result = MailboxUtil.getMessageCountReportsForMailboxes(this.clusterConfiguration.getMailboxes(), this.imapServerName);
        for (String string : result)
        {
            LOGGER.info(string);
        }
        LOGGER.debug("testAllConnections() Exit");
        return result;
    }

    /**
     * Always answers TRUE, which only shows the service object is reachable.
     */
    @Override
    public Boolean ping()
    {
        LOGGER.info("ping() Entry");
        Boolean result = Boolean.TRUE;
        LOGGER.info("ping() result = " + result);
        return result;
    }

    /**
     * The polling thread inherits non-daemon status from main, so the JVM keeps running after main
     * returns while mailboxes are polled.
     */
    public static void main(String[] args)
    {
        try
        {
            new MailboxStatusService();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
