/*
 * Polls every managed server of one WebLogic cluster on 10-second clock boundaries and keeps a
 * rolling history of the results. start() launches one polling thread running
 * QueryClusterStatsRunnable. On each cycle that thread fans out one worker per server on a fixed
 * pool, waits on a latch, appends the snapshot to a bounded queue and publishes it as the latest.
 * Readers take a copy of the queue, or the latest snapshot, under separate locks. stop()
 * interrupts and joins the thread, whose cleanup releases the workers and pool so that a following
 * start() rebuilds them.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.utils.ExecutionTimer;
import com.evdafen.sa.weblogicstatus.dataobjects.ThreadDumps;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterConfiguration;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class WebLogicClusterAccessor
{
  private static final Logger LOGGER = Logger.getLogger(WebLogicClusterAccessor.class);
  /**
   * 240 snapshots at one per 10 seconds hold 40 minutes of history.
   */
  private static final int CLUSTER_STATS_QUEUE_SIZE = 240;

  private WebLogicClusterConfiguration clusterConfiguration;

  /**
   * The oldest snapshot is at the head and the newest at the tail; guarded by
   * clusterStatsQueueLock.
   */
  LinkedList<WebLogicClusterStats> clusterStatsQueue = new LinkedList<>();
  List<WebLogicStatusWorker> workers = new ArrayList<>();

  private ExecutorService pool;

  /**
   * Serialises start(), stop() and updateConfiguration() around creating and tearing down the
   * polling thread.
   */
  private Object queryClusterStatsThreadLock = new Object();
  private Thread queryClusterStatsThread;

  private final Object lastClusterStatsLock = new Object();
  WebLogicClusterStats lastClusterStats;

  /**
   * Set and cleared by the polling thread itself, so it reflects whether that thread is running
   * rather than whether start() was called.
   */
  private boolean running = false;

  private final Object clusterStatsQueueLock = new Object();

  private class QueryClusterStatsRunnable implements Runnable
  {
    @Override
    public void run()
    {
      running = true;

      try
      {
        // The loop ends on an interrupt, whether seen here or thrown out of the sleep, or on any
        // exception from a poll; all of these paths run the cleanup below.
        while (!Thread.interrupted())
        {
          try
          {
            WebLogicClusterStats clusterStats = queryClusterStats();

            addToClusterStatsQueue(clusterStats);

            synchronized (lastClusterStatsLock)
            {
              lastClusterStats = clusterStats;
            }

            // Sleeping to the next 10-second boundary, rather than for a fixed 10 seconds, keeps
            // polls aligned to the clock however long the query took.
            long timeToSleep = calculateMillisecondsToSleep();

            try
            {
              Thread.sleep(timeToSleep);
            }
            catch (InterruptedException e)
            {
              return;
            }
          }
          catch (Exception e)
          {
          	LOGGER.error("Exception in QueryClusterStatsRunnable: " + e.getMessage(), e);
            return;
          }
        }
      }
      finally
      {
        LOGGER.debug("Stopped monitoring of " + clusterConfiguration.getAdminUrl());

        // Clearing the reference lets a later start() create a new thread; stop() stays blocked in
        // join() on this thread until this cleanup finishes.
        queryClusterStatsThread = null;
        running = false;
        // Workers and the pool are released here; a later start() builds them again.
        workers.clear();
        pool.shutdown();
        pool = null;
        // After a stop, readers of the latest snapshot get an empty one instead of the last polled
        // values.
        lastClusterStats = new WebLogicClusterStats(clusterConfiguration);

        synchronized (clusterStatsQueueLock)
        {
          clusterStatsQueue.clear();
        }
      }
    }
  }

  private void addToClusterStatsQueue(WebLogicClusterStats clusterStats)
  {
    synchronized (clusterStatsQueueLock)
    {
      clusterStatsQueue.add(clusterStats);

      // Keeps the queue at no more than 240 entries by dropping the oldest.
      if (clusterStatsQueue.size() > CLUSTER_STATS_QUEUE_SIZE)
        clusterStatsQueue.remove();
    }
  }

  private WebLogicClusterStats getWebLogicClusterStatsToReuse()
  {
    WebLogicClusterStats result = null;

    synchronized (clusterStatsQueueLock)
    {
      // Once the queue is full, its oldest snapshot is taken out and reset for reuse instead of
      // allocating a new one; the caller adds it back at the tail, so the size stays at 240.
      if (clusterStatsQueue.size() >= CLUSTER_STATS_QUEUE_SIZE)
      {
        result = clusterStatsQueue.remove();
        result.reInit();
      }
      else
      {
        result = new WebLogicClusterStats(clusterConfiguration);
      }
    }

    return result;
  }

  // time until the next 10 second boundary
  private long calculateMillisecondsToSleep()
  {
    Calendar c = Calendar.getInstance();

    int seconds = c.get(Calendar.SECOND);

    // Rounds up to the next multiple of 10 and always moves forward: second 23 gives 30, second 20
    // gives 30, and second 57 gives 60, which rolls over to second 0 of the next minute.
    seconds = seconds + 10 - (seconds % 10);

    if (seconds >= 60)
    {
      c.add(Calendar.MINUTE, 1);

      c.set(Calendar.SECOND, 0);
    }
    else
    {
      c.set(Calendar.SECOND, seconds);
    }

    c.set(Calendar.MILLISECOND, 0);

    long result = c.getTimeInMillis() - new Date().getTime();

    // If the clock passed the target between reading it and computing the gap, the next boundary
    // is computed instead, so the result is always positive.
    if (result <= 0)
      result = calculateMillisecondsToSleep();

    LOGGER.debug("calculateMillisecondsToSleep() milliseconds for next Weblogic read: " + result + " at " + c.getTime());

    return result;
  }

  public WebLogicClusterStats getLastClusterStats()
  {
    WebLogicClusterStats lastClusterStats;

    synchronized (lastClusterStatsLock)
    {
      lastClusterStats = this.lastClusterStats;
    }

    return lastClusterStats;
  }

  public WebLogicClusterAccessor(WebLogicClusterConfiguration clusterConfiguration)
  {
    this.clusterConfiguration = clusterConfiguration;

    initialize();
  }

  public WebLogicClusterConfiguration getClusterConfiguration()
  {
    return clusterConfiguration;
  }

  /**
   * Returns a copy taken under the queue lock, so callers can iterate it while polling goes on;
   * the snapshot objects themselves are shared.
   */
  public List<WebLogicClusterStats> getClusterStatsDump()
  {
    List<WebLogicClusterStats> result = new ArrayList<>();

    synchronized (clusterStatsQueueLock)
    {
      result.addAll(clusterStatsQueue);
    }

    return result;
  }

  /**
   * Builds one worker per managed server and a pool with one thread per worker, so every server is
   * queried at once; with no managed servers, newFixedThreadPool rejects a size of zero with
   * IllegalArgumentException.
   */
  private void initialize()
  {
    clusterStatsQueue.clear();

    List<String> managedServerNames = clusterConfiguration.getManagedServerNames();

    for (Iterator<String> it = managedServerNames.iterator(); it.hasNext();)
    {
      String managedServerName = it.next();

      WebLogicStatusWorker worker = new WebLogicStatusWorker(clusterConfiguration, managedServerName);

      workers.add(worker);
    }

    pool = Executors.newFixedThreadPool(workers.size());
  }

  public boolean isRunning()
  {
    return running;
  }

  private WebLogicClusterStats queryClusterStats() throws Exception
  {
    LOGGER.debug("queryServerStats() Entry.  Admin server = " + clusterConfiguration.getAdminUrl());

    ExecutionTimer timer = new ExecutionTimer(true);

    WebLogicClusterStats result = getWebLogicClusterStatsToReuse();

    // One count per worker; each worker is given this latch and the snapshot's entry for its own
    // server.
    CountDownLatch doneSignal = new CountDownLatch(workers.size());

    for (Iterator<WebLogicStatusWorker> it = workers.iterator(); it.hasNext();)
    {
      WebLogicStatusWorker worker = it.next();

      worker.setDoneSignal(doneSignal);
      worker.setManagedServerStats(result.getManagedServerStats(worker.getManagedServerName()));

      pool.execute(worker);
    }

    // Waits until every worker has counted down or eight seconds have passed, whichever comes
    // first, which stays inside the 10-second cycle; the snapshot is returned in either case. An
    // interrupt here throws InterruptedException, which the polling loop's catch turns into a
    // stop.
    doneSignal.await(8, TimeUnit.SECONDS);

    LOGGER.debug("queryServerStats() Exit.  Duration = " + timer.durationAsString());

    return result;
  }

  public void updateConfiguration(WebLogicClusterConfiguration clusterConfiguration) throws Exception
  {
    // Holding the lock across the whole swap keeps start() and stop() calls from other threads out
    // until the new configuration is running.
    synchronized (queryClusterStatsThreadLock)
    {
      // stop() waits for the thread's cleanup, so it cannot clear the new workers.
      stop();
      this.clusterConfiguration = clusterConfiguration;
      initialize();
      start();
    }
  }

  public ThreadDumps requestThreadDumps() throws Exception
  {
    LOGGER.debug("requestThreadDumps() Entry");

    ExecutionTimer timer = new ExecutionTimer(true);
    ThreadDumps result = new ThreadDumps();

    // Stays at one until every worker has been created, then releases them all together.
    CountDownLatch startSignal = new CountDownLatch(1);
    // One count per managed server, so the wait ends when every dump has arrived.
    CountDownLatch doneSignal = new CountDownLatch(clusterConfiguration.getManagedServerNames().size());

    for (Iterator<String> it = clusterConfiguration.getManagedServerNames().iterator(); it.hasNext();)
    {
      String serverName = it.next();

      try
      {
        new WebLogicRequestThreadDumpWorker(result, clusterConfiguration, serverName, startSignal, doneSignal);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    startSignal.countDown();

    // Returns once every count is released or after 15 seconds, whichever comes first; the
    // collected result is returned either way.
    doneSignal.await(15, TimeUnit.SECONDS);

    LOGGER.debug("requestThreadDumps() Exit.  Duration = " + timer.durationAsString());

    return result;
  }

  public void restart()
  {
    // The pause applies only when a running thread was actually stopped.
    if (stop())
    {
      try
      {
        // stop() has waited for the polling thread's cleanup; the new thread starts two
        // seconds later.
        Thread.sleep(2 * 1000);
      }
      catch (InterruptedException e)
      {
      }
    }

    start();
  }

  public boolean start()
  {
    LOGGER.debug("Starting monitoring of " + clusterConfiguration.getAdminUrl());

    // Checked once without the lock and again inside it, so concurrent calls create only one
    // thread.
    if (queryClusterStatsThread == null)
    {
      synchronized (queryClusterStatsThreadLock)
      {
        if (queryClusterStatsThread != null)
          return false;

        // A stopped accessor has released its workers and pool
        if (pool == null)
          initialize();

        queryClusterStatsThread = new Thread(new QueryClusterStatsRunnable(), "Query " + clusterConfiguration.getAdminServerName());
        queryClusterStatsThread.start();

        LOGGER.debug("Monitoring of " + clusterConfiguration.getAdminUrl() + " has been started");
      }
    }
    else
    {
      LOGGER.debug("Monitoring of " + clusterConfiguration.getAdminUrl() + " is already started");

      return false;
    }

    return true;
  }

  public boolean stop()
  {
    LOGGER.debug("Stopping monitoring of " + clusterConfiguration.getAdminUrl());

    if (queryClusterStatsThread != null)
    {
      synchronized (queryClusterStatsThreadLock)
      {
        Thread thread = queryClusterStatsThread;
        if (thread == null)
          return false;

        // The interrupt ends the poll loop at its next loop check, sleep or latch wait.
        thread.interrupt();
        // Waits for the thread's cleanup, so a start() that follows finds the accessor stopped.
        try
        {
          thread.join();
        }
        catch (InterruptedException e)
        {
          // Restores the caller's interrupt status; stop() then still returns true, although the
          // thread may not have finished its cleanup.
          Thread.currentThread().interrupt();
        }
      }
    }
    else
    {
      LOGGER.debug("Monitoring of " + clusterConfiguration.getAdminUrl() + " is already stopped");

      return false;
    }

    return true;
  }
}
