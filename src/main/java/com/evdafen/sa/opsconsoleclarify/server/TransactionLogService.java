/*
 * Polls transaction log records from the Clarify database about once a minute on a background
 * thread and groups them into per-minute summaries, keeping up to 240 closed minutes in a bounded
 * queue. ReadRecordsRunnable calls readRecords, which resumes after the last eid it saw, then
 * hands each batch to a new thread that runs processNewRecords. processNewRecords closes a minute
 * when addRecord reports a record from another minute: it computes that minute's percentiles,
 * queues it and recycles the oldest queued summary. The queue is guarded by
 * oneMinuteSummaryQueueLock, while the summary being filled is only changed inside the
 * instance-synchronized processNewRecords. The singleton is driven through the static start, stop
 * and restart methods and read through the static getters.
 */
package com.evdafen.sa.opsconsoleclarify.server;

import com.evdafen.sa.opsconsoleclarify.dataobjects.OneMinuteSummary;
import com.evdafen.sa.opsconsoleclarify.dataobjects.TransactionLogItem;
import com.evdafen.sa.servicesmanager.CajoServicesManager;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.ExecutionTimer;
import com.evdafen.sa.utils.JDBCConnectionWrapper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class TransactionLogService
{
  private static final Logger LOGGER = Logger.getLogger(TransactionLogService.class);

  /**
   * Cap on oneMinuteSummaries: 60 * 4 = 240 entries.
   */
  private static final int    ONE_MINUTE_SUMMARY_QUEUE_SIZE = 60*4;  // minutes in 4 hours


  /**
   * Created lazily by getInstance; restart clears it so that a fresh instance is built.
   */
  private static TransactionLogService instance;

  /**
   * Eid of the newest record read so far; 0 makes readRecords look up a starting eid again before
   * it queries.
   */
  long lastEid;
  long lastDateMinute;
  LinkedList<OneMinuteSummary> oneMinuteSummaries;
  Thread      readThread;
  /**
   * Minute currently being filled; it is replaced only inside processNewRecords.
   */
  OneMinuteSummary currentMinuteSummary;
  /**
   * Newest closed minute, as returned by getLastMinuteSummary; it is null until the first minute
   * closes.
   */
  OneMinuteSummary lastCompleteOneMinuteSummary;

  /**
   * Guards oneMinuteSummaries only, so readers of the queue never wait on processNewRecords.
   */
  private final Object oneMinuteSummaryQueueLock = new Object();

  private TransactionLogService()
  {
    initialize();
  }


  /**
   * Poll loop: read a batch, process it asynchronously, then sleep until 5 seconds past the next
   * minute.
   */
  private class ReadRecordsRunnable implements Runnable
  {
    @Override
    public void run()
    {
      while (true)
      {
        try
        {
          List<TransactionLogItem> newRecords = readRecords();

          // Each batch gets its own thread, so a slow batch can overlap the next one;
          // processNewRecords is synchronized, so the two take turns.
          ProcessNewRecordsRunnable processNewRecordsRunnable = new ProcessNewRecordsRunnable(newRecords);
          Thread processNewRecordsThread = new Thread(processNewRecordsRunnable, "ProcessNewRecords");
          processNewRecordsThread.start();

          // Computed after the batch is handed off, so the sleep always aims at the next minute
          // boundary plus 5 seconds, whatever the read took.
          long timeToSleep = calculateMillisecondsToSleep();
          try
          {
            Thread.sleep(timeToSleep);
          }
          catch (InterruptedException e)
          {
            // An interrupt from stopReading during the sleep ends the loop and the thread.
            return;
          }
        }
        catch (Throwable t)
        {
          // Any failure in reading or scheduling is fatal: it is logged, emailed and the whole
          // process exits with status 1003.
          String subject = "TransactionLogService.ReadRecordsRunnable exception";
          String body = "Process is exiting\n\n";
          LOGGER.fatal(subject, t);
          CajoServicesManager.sendErrorEmail(subject, body, t);
          System.exit(1003);
        }
      }
    }
  }




  /**
   * Carries one batch onto its own thread so that the poll loop is not held up by processing.
   */
  private class ProcessNewRecordsRunnable implements Runnable
  {
    List<TransactionLogItem> newRecords;

    public ProcessNewRecordsRunnable(List<TransactionLogItem> newRecords)
    {
      this.newRecords = newRecords;
    }

    @Override
    public void run()
    {
      processNewRecords(newRecords);
    }
  }




  public static TransactionLogService getInstance()
  {
    if (instance == null)
    {
      synchronized (TransactionLogService.class)
      {
        if (instance == null)
        {
          instance = new TransactionLogService();
        }
      }
    }
    return instance;
  }




  /**
   * Adds a closed minute and drops the oldest entry once the size goes past 240; for example, the
   * 241st add removes the first.
   */
  private void addToOneMinuteSummaryQueue(OneMinuteSummary oneMinuteSummary)
  {
    synchronized (oneMinuteSummaryQueueLock)
    {
      oneMinuteSummaries.add(oneMinuteSummary);
      if (oneMinuteSummaries.size() > ONE_MINUTE_SUMMARY_QUEUE_SIZE)
      {
        oneMinuteSummaries.remove();
      }
    }
  }


  /**
   * Targets second 5 of the next minute. For example, at 10:15:30.200 the target is 10:16:05.000,
   * which gives 34800 ms; a non-positive difference triggers a recomputation.
   */
  private long calculateMillisecondsToSleep()
  {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.MINUTE, 1);
    c.set(Calendar.SECOND, 5);
    c.set(Calendar.MILLISECOND, 0);

    long result = c.getTimeInMillis() - new Date().getTime();
    if (result <= 0L)
    {
      result = calculateMillisecondsToSleep();
    }

    LOGGER.debug("calculateMillisecondsToSleep() " +
                  "milliseconds for next read: " + result);

    return result;
  }


  private OneMinuteSummary _getLastMinuteSummary()
  {
    return lastCompleteOneMinuteSummary;
  }

  /**
   * Static entry point; it creates the instance if none exists but does not start reading.
   */
  public static OneMinuteSummary getLastMinuteSummary()
  {
    TransactionLogService instanceRef = getInstance();

    OneMinuteSummary result = instanceRef._getLastMinuteSummary();
    return result;
  }

  /**
   * Copies under the lock so that callers can iterate the result while processing keeps changing
   * the queue.
   */
  public List<OneMinuteSummary> getOneMinuteSummariesCopy()
  {
    List<OneMinuteSummary> result = new ArrayList<OneMinuteSummary>();

    synchronized (oneMinuteSummaryQueueLock)
    {
      result.addAll(oneMinuteSummaries);
    }

    return result;
  }

  public static List<OneMinuteSummary> getOneMinutesSummariesDump()
  {
    TransactionLogService instanceRef = getInstance();

    List<OneMinuteSummary> result = instanceRef.getOneMinuteSummariesCopy();
    return result;
  }




  /**
   * Once the queue holds 240 entries, its oldest summary is taken out and reInit'd for reuse
   * instead of allocating a new one; otherwise a new summary is created.
   */
  private OneMinuteSummary getOneMinuteSummaryToReuse()
  {
    OneMinuteSummary result = null;

    synchronized (oneMinuteSummaryQueueLock)
    {
      if (oneMinuteSummaries.size() >= ONE_MINUTE_SUMMARY_QUEUE_SIZE)
      {
        result = oneMinuteSummaries.remove();
        result.reInit();
      }
      else
      {
        result = new OneMinuteSummary();
      }
    }

    return result;
  }

  /**
   * Fetches the first matching log item for objid on its own connection; errors are logged and
   * give null instead of being thrown.
   */
  public static TransactionLogItem getTransactionLogRequestObject(Long objid) throws Exception
  {
    TransactionLogItem result = null;
    JDBCConnectionWrapper connection = null;
    Statement statement  = null;

    try
    {
      connection = ConnectionsUtils.getClarifyDatabaseConnection();

      statement = connection.getConnection().createStatement();

      List<TransactionLogItem> itemList = DatabaseAccessor.getTransactionLogRequestObject(statement, objid);
      if (itemList != null && itemList.size() > 0)
      {
        result = itemList.get(0);
      }

      LOGGER.debug("getTransactionLogRequestObject() " +
                   itemList.size() + " log records found");
    }
    catch (Exception e)
    {
      LOGGER.error("Exception getting Transaction Log Request", e);
    }
    finally
    {
      // Closes the statement and connection whether the lookup succeeded or not.
      ConnectionsUtils.closeConnection(null, statement, connection);
    }

    return result;
  }






  private void initialize()
  {
    try
    {
      oneMinuteSummaries = new LinkedList<OneMinuteSummary>();
      currentMinuteSummary = new OneMinuteSummary();
      lastEid = 0L;
      readThread = null;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sets lastEid from DatabaseAccessor.getLastTransactionRecordEid; errors are only logged,
   * leaving lastEid at 0 so the next poll tries again.
   */
  private void initializeLastLogRecord() throws SQLException,
                                                ClassNotFoundException,
                                                Exception
  {
    JDBCConnectionWrapper connection = null;
    Statement statement  = null;

    try
    {
      connection = ConnectionsUtils.getClarifyDatabaseConnection();

      statement = connection.getConnection().createStatement();

      lastEid = DatabaseAccessor.getLastTransactionRecordEid(statement);
    }
    catch (Exception e)
    {
      LOGGER.error("Error accessing clarify DB to get lastEid");
    }
    finally
    {
      ConnectionsUtils.closeConnection(null, statement, connection);
    }
  }


  /**
   * Synchronized so that overlapping batch threads don't interleave changes to
   * currentMinuteSummary. For example, with a summary for 10:15, a record at 10:16:02 makes
   * addRecord return false: 10:15 is closed, queued and published, and the record starts the fresh
   * 10:16 summary.
   */
  private synchronized void processNewRecords(List<TransactionLogItem> newRecords)
  {
    LOGGER.debug("processNewRecords() " +
        newRecords.size() + " records to process");

    ExecutionTimer timer = new ExecutionTimer();

    for (TransactionLogItem transactionLogItem : newRecords)
    {
      boolean isSameMinute = currentMinuteSummary.addRecord(transactionLogItem);
      if (! isSameMinute)
      {
        LOGGER.debug("processNewRecords() Old minute: " +
            new Date(currentMinuteSummary.getEndDateMinute()) +
            " has " + currentMinuteSummary.getTotalCountAll()
            + " records.");

        currentMinuteSummary.calculateNintiethPercentiles();
        addToOneMinuteSummaryQueue(currentMinuteSummary);
        lastCompleteOneMinuteSummary = currentMinuteSummary;
        currentMinuteSummary = getOneMinuteSummaryToReuse();

        // The record that addRecord reported as belonging to another minute is added to the fresh
        // summary, so it counts toward the new minute.
        currentMinuteSummary.addRecord(transactionLogItem);

        LOGGER.debug("processNewRecords() New minute: " +
            new Date(currentMinuteSummary.getEndDateMinute()));
      }
    }

    LOGGER.debug("processNewRecords() " +
        newRecords.size() + " records processed " +
        "in " + timer.durationAsString());
  }

  private List<TransactionLogItem> readRecords()
    throws SQLException,
           ClassNotFoundException,
           Exception
  {
    LOGGER.debug("readRecords() Entry");

    ExecutionTimer timer = new ExecutionTimer();

    List<TransactionLogItem> result = new ArrayList<TransactionLogItem>();

    // lastEid is 0 on the first poll and after a read error; if the lookup still gives 0, this
    // poll returns an empty batch.
    if (lastEid == 0L)
    {
      initializeLastLogRecord();

      if (lastEid == 0)
      {
        // Still not found.
        return result;
      }
    }

    JDBCConnectionWrapper connection = null;
    Statement statement  = null;

    try
    {
      connection = ConnectionsUtils.getClarifyDatabaseConnection();

      statement = connection.getConnection().createStatement();

      // Queries for records relative to lastEid. The last item's eid becomes the next resume
      // point, so a later poll continues from it.
      result.addAll(DatabaseAccessor.getTransactionLogRecords(statement, lastEid));

      if (result.size() > 0)
      {
        TransactionLogItem lastItem = result.get(result.size()-1);
        lastEid = lastItem.getEid();
      }
    }
    catch (Exception e)
    {
      LOGGER.error("Error getting transaction data from Clarify");
      // After a failed read, the next poll re-derives its starting eid through
      // initializeLastLogRecord.
      lastEid = 0L;
    }
    finally
    {
      ConnectionsUtils.closeConnection(null, statement, connection);
    }

    LOGGER.debug("readRecords() " +
        result.size() + " records read in " +
        timer.durationAsString());

    return result;
  }



  /**
   * Stops any running reader, then builds and starts a new instance under the class lock, so the
   * old summaries are discarded.
   */
  public static void restart()
  {
    if (instance != null)
    {
      stop();
    }

    synchronized (TransactionLogService.class)
    {
      instance = null;
      start();
    }
  }


  public static void start()
  {
    getInstance().startReading();
  }

  /**
   * Calls getInstance, so stopping when no instance exists creates one that was never started.
   */
  public static void stop()
  {
    TransactionLogService instanceRef = getInstance();
    instanceRef.stopReading();
  }



  /**
   * Starts the polling loop unless it is already running.
   */
  private synchronized void startReading()
  {
    if (readThread == null)
    {
      readThread = new Thread(new ReadRecordsRunnable(), "TransactionLogReader");
      readThread.start();
    }
  }

  /**
   * Interrupting ends the loop if it is sleeping; clearing readThread lets startReading launch a
   * new one.
   */
  private synchronized void stopReading()
  {
    if (readThread != null)
    {
      readThread.interrupt();
      readThread = null;
    }
  }




}
