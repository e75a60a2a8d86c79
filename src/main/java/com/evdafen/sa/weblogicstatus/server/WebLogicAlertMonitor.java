/*
 * Checks whether any managed server's heap has stayed high over the last five minutes of polled
 * cluster stats and, if so, raises an alert. monitor() starts a single thread, and only in one
 * named environment. That thread runs doMonitor() once, which takes a copy of the accessor's stats
 * history and hands it to doHeapSpaceMonitor(). The time of the last sent alert is kept in a
 * field, so repeat alerts are held back for an hour.
 */
package com.evdafen.sa.weblogicstatus.server;

import com.evdafen.sa.servicesmanager.CajoServicesManager;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.TelAlertUtils;
import com.evdafen.sa.weblogicstatus.dataobjects.JVMRuntime;
import com.evdafen.sa.weblogicstatus.dataobjects.ManagedServerStats;
import com.evdafen.sa.weblogicstatus.dataobjects.WebLogicClusterStats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class WebLogicAlertMonitor
{
  private static final Logger LOGGER = Logger.getLogger(WebLogicAlertMonitor.class);
  private static final String TELALERT_RECIPIENTS = "Service Management On Call";
  private static final String EMAIL_RECIPIENTS = "ops-team@mail.example"; 

  /**
   * Five minutes is 300,000 ms; divided by the 10-second poll period this gives a window of 30
   * snapshots for the heap check.
   */
  private static final long HEAP_SPACE_ALERT_DURATION_TO_EXCEED_THRESHOLD = 5*60*1000L;  //5 minutes
  // cluster stats are queried every 10 seconds
  private static final int HEAP_SPACE_ALERT_INTERVALS = (int) (HEAP_SPACE_ALERT_DURATION_TO_EXCEED_THRESHOLD/10/1000);
  /**
   * One hour (3,600,000 ms) must pass after a sent alert before another is considered.
   */
  private static final int HEAP_SPACE_ALERT_NOTIFICATION_INTERVAL = 60 * 60 * 1000;
  /**
   * 90% of the 30-snapshot window, cast down to 27; a server with at least this many no-response
   * readings is dropped from the alert rather than reported.
   */
  private static final int HEAP_SPACE_MAXIMUM_INVALID_RESPONSES = (int)(0.9 * HEAP_SPACE_ALERT_INTERVALS);
  /**
   * A reading must be strictly below 97 and not negative to clear a server.
   */
  private static final int HEAP_SPACE_PERCENTAGE_THRESHOLD = 97;

  private WebLogicClusterAccessor webLogicClusterAccessor;

  /**
   * Zero means no alert has been sent yet, so the first check is never held back by the hourly
   * gap.
   */
  private long lastHeapSpaceAlert = 0;

  private Runnable alertMonitorRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      doMonitor();
    }
  };

  public WebLogicAlertMonitor(WebLogicClusterAccessor webLogicClusterAccessor)
  {
    this.webLogicClusterAccessor = webLogicClusterAccessor;
  }

  public void monitor()
  {
    String environment = Configurator.getInstance().getEnvironment();

    // Only this environment gets the alert thread; elsewhere monitor() does nothing.
    if ("prodwl10".equalsIgnoreCase(environment))
    {
      new Thread(alertMonitorRunnable, "Alert Monitor").start();
    }
  }

  protected void doMonitor()
  {
    LOGGER.info("doMonitor() Entry");

    List<WebLogicClusterStats> webLogicClusterStatsList = webLogicClusterAccessor.getClusterStatsDump();

    doHeapSpaceMonitor(webLogicClusterStatsList);

    LOGGER.info("doMonitor() Exit");
  }

  protected void doHeapSpaceMonitor(List<WebLogicClusterStats> webLogicClusterStatsList)
  {
    long currentTime = System.currentTimeMillis();

    // Within an hour of the last sent alert, the whole check is skipped.
    if (currentTime - lastHeapSpaceAlert < HEAP_SPACE_ALERT_NOTIFICATION_INTERVAL)
      return;

    // Fewer than 30 snapshots means five minutes of history is not yet available, so no judgement
    // is made.
    if (webLogicClusterStatsList.size() < HEAP_SPACE_ALERT_INTERVALS)
      return;

    // Every managed server starts as a suspect and is removed as soon as one snapshot shows a
    // reading from 0 to 96, so a server that remains had no such reading in the window.
    List<String> serverNames = webLogicClusterAccessor.getClusterConfiguration().getManagedServerNames();

    // Counts no-response readings per server across the window, each count starting at zero.
    Map<String, Integer> serverNamesToInvalidResponsesMap = new HashMap<>(serverNames.size());

    for (Iterator<String> i = serverNames.iterator(); i.hasNext();)
    {
      String serverName = i.next();
      serverNamesToInvalidResponsesMap.put(serverName, new Integer(0));
    }

    // Walks only the newest 30 snapshots; with 40 in the list, that is indexes 10 through 39.
    for (int i = webLogicClusterStatsList.size() - HEAP_SPACE_ALERT_INTERVALS; i < webLogicClusterStatsList.size(); i++)
    {
      WebLogicClusterStats currentStats = webLogicClusterStatsList.get(i);

      for (Iterator<String> j = serverNames.iterator(); j.hasNext();)
      {
        String serverName = j.next();
        ManagedServerStats serverStats = currentStats.getManagedServerStats(serverName);

        int heapSpaceForServer = serverStats.getJVMRuntime().getHeapInUsePercentServer();

        // The no-response sentinel is counted, not treated as either high or low.
        if (heapSpaceForServer == JVMRuntime.HEAP_SPACE_WHEN_NO_RESPONSE.intValue())
        {
          Integer numInvalids = serverNamesToInvalidResponsesMap.get(serverName).intValue() + 1;
          serverNamesToInvalidResponsesMap.put(serverName, numInvalids);
        }
        else if (heapSpaceForServer < HEAP_SPACE_PERCENTAGE_THRESHOLD && heapSpaceForServer >= 0)
        {
          // Removing through the iterator clears the server for the rest of the window, so later
          // snapshots skip it.
          j.remove();
        }
      }

      // Once every server has been cleared nothing can alert, so the remaining snapshots are not
      // read.
      if (serverNames.size() == 0)
        break;
    }

    //next we check if there are any servers left with a high frequency of invalid responses
    for (Iterator<String> i = serverNames.iterator(); i.hasNext();)
    {
      String serverName = i.next();
      int numInvalids = serverNamesToInvalidResponsesMap.get(serverName).intValue();

      // A server that mostly failed to answer, for example 27 of 30 readings, is dropped so that
      // silence alone does not raise a heap alert.
      if (numInvalids >= HEAP_SPACE_MAXIMUM_INVALID_RESPONSES)
      {
        i.remove();
      }
    }

    if (serverNames.size() > 0)
    {
      String message = serverNames.toString() + " heap space usage above " + HEAP_SPACE_PERCENTAGE_THRESHOLD + "% for five minutes";

      try
      {
        String environment = Configurator.getInstance().getEnvironment();

        // The telephone alert goes out only in the production environment; other environments get
        // an email instead.
        if ("prodwl10".equalsIgnoreCase(environment))
          TelAlertUtils.sendTelAlert(TELALERT_RECIPIENTS, message);
        else
         TelAlertUtils.sendEmailAlert(EMAIL_RECIPIENTS, message);

        // Set only after the send returns, so a failed send leaves the hourly hold-back untouched
        // and the next check may try again.
        lastHeapSpaceAlert = currentTime;
        LOGGER.info("doHeapSpaceMonitor() send alert for:" + serverNames.toString());
      }
      catch (Exception e)
      {
        LOGGER.error(e);

        String subject = "OCS error sending Heap Space alert";
        String body = "Original message:\n\t" + message + "\n\nTelAlertUtils throw exception:";

        // A send failure is reported by a separate error email that carries the alert text and the
        // exception.
        CajoServicesManager.sendErrorEmail(subject, body, e);
      }
    }
    else
    {
      LOGGER.info("doHeapSpaceMonitor() no server violations");
    }
  }
}
