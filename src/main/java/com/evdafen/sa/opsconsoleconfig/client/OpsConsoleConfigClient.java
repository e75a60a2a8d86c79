/*
 * Client-side wrapper for the remote IOpsConsoleConfigService, which AbstractClient reaches under
 * IOpsConsoleConfigService.CAJO_SERVICE_NAME. Most public methods build a FunctionUsageDO or
 * OpsConsoleConfigDO from their arguments (or take one directly), call the matching service method
 * through getService, and log failures after getNestedException unwraps reflective wrappers.
 * Failures are never thrown to the caller: depending on the method, they give false, an empty list
 * or an empty string. getPluginsForUser builds on getOpsConsoleConfig, and the string form of
 * logFunctionUsage runs the object form on a new thread. A single shared instance is obtained
 * through getInstance.
 */
package com.evdafen.sa.opsconsoleconfig.client;

import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.opsconsoleconfig.dataobjects.FunctionUsageDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.OpsConsoleConfigDO;
import com.evdafen.sa.opsconsoleconfig.dataobjects.TransactionTimeDO;
import com.evdafen.sa.opsconsoleconfig.server.IOpsConsoleConfigService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class OpsConsoleConfigClient extends AbstractClient
{
  private static final Logger LOGGER =
    Logger.getLogger(OpsConsoleConfigClient.class);

  /**
   * Volatile, so that the double-checked locking in getInstance publishes a fully constructed
   * client.
   */
  private static volatile OpsConsoleConfigClient _instance = null;


  /**
   * Private so that getInstance is the only way to get a client; it passes the service name and
   * interface to AbstractClient.
   */
  private OpsConsoleConfigClient()
  {
    super(IOpsConsoleConfigService.CAJO_SERVICE_NAME, IOpsConsoleConfigService.class);
  }

  /**
   * Returns the service's answer; a failed call also gives false, so callers cannot tell a refusal
   * from an error.
   */
  public boolean deleteFunctionUsage(String environment, String user,
                                 String department, String application,
                                 String functionName)
  {
    boolean result = false;

    FunctionUsageDO usageDO =
      new FunctionUsageDO(environment, user, department, application, functionName);

    LOGGER.debug("deleteFunctionUsage() " + usageDO);

    try
    {
      LOGGER.debug("deleteFunctionUsage() invoke service.deleteFunctionUsage()");
      result = getService().deleteFunctionUsage(usageDO);
      LOGGER.debug("deleteFunctionUsage() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("deleteFunctionUsage() Exception" , e1);
    }

    LOGGER.debug("deleteFunctionUsage() result = " + result);

    return result;
  }

  /**
   * Builds the config object with a null value and asks the service to delete it; false on
   * failure.
   */
  public boolean deleteOpsConsoleConfig(String environment,
                                        String user,
                                        String application,
                                        String key)
  {
    boolean result = false;

    OpsConsoleConfigDO configDO =
      new OpsConsoleConfigDO(environment, user, application, key, null);

    LOGGER.debug("deleteOpsConsoleConfig() " + configDO);

    try
    {
      LOGGER.debug("deleteOpsConsoleConfig() invoke service.deleteOpsConsoleConfig()");
      result = getService().deleteOpsConsoleConfig(configDO);
      LOGGER.debug("deleteOpsConsoleConfig() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("deleteOpsConsoleConfig() Exception" , e1);
    }

    LOGGER.debug("deleteOpsConsoleConfig() result = " + result);

    return result;
  }

  /**
   * Passes the caller's object straight to the service; false on failure.
   */
  public boolean deleteTransactionTime(TransactionTimeDO ttDO)
  {
    LOGGER.debug("deleteTransactionTime() " + ttDO);
    boolean result = false;

    try
    {
      LOGGER.debug("deleteTransactionTime() invoke service.deleteTransactionTime()");
      result = getService().deleteTransactionTime(ttDO);
      LOGGER.debug("deleteTransactionTime() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("deleteTransactionTime() Exception" , e1);
    }

    LOGGER.debug("deleteTransactionTime() result = " +
                  result);

    return result;
  }


  /**
   * Convenience overload: packs the five fields into a FunctionUsageDO and delegates to the object
   * form.
   */
  public List<FunctionUsageDO> getFunctionUsage(String environment, String user,
                                                String department, String application,
                                                String functionName)
  {
    FunctionUsageDO usageDO =
      new FunctionUsageDO(environment, user, department, application, functionName);

    List<FunctionUsageDO> result = getFunctionUsage(usageDO);
    return result;
  }

  /*
   * Returns an empty list if the service call fails.
   */
  public List<FunctionUsageDO> getFunctionUsage(FunctionUsageDO usageDO)
  {
    LOGGER.debug("getFunctionUsage() usageDO = " + usageDO.toString());

    List<FunctionUsageDO> result = null;

    try
    {
      LOGGER.debug("getFunctionUsage() invoke service.getFunctionUsage()");
      result = getService().getFunctionUsage(usageDO);
      LOGGER.debug("getFunctionUsage() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("getFunctionUsage() Exception" , e1);

      result = new ArrayList<FunctionUsageDO>(1);
    }

    LOGGER.debug("getFunctionUsage() number objects found: " +
                  result.size());

    return result;
  }

  /**
   * Maps the authorized plugin names to their URLs from "PluginUrl" config rows, keeping the order
   * of authorizedPlugins. Names without a URL are left out; a missing URL for OPSCONSOLE, in any
   * case, is not logged as an error.
   */
  public List<String> getPluginsForUser(String environment, List<String> authorizedPlugins)
  {
    LOGGER.debug("getPluginsForUser() Entry");
    // Sized to the number of authorized plugins, which is the most URLs it can hold.
    List<String> result = new ArrayList<String>(authorizedPlugins.size());

    // Uses null user and application with the key "PluginUrl"; on a service failure this list is
    // empty, so no URLs are returned.
    List<OpsConsoleConfigDO> configDOs = getOpsConsoleConfig(environment, null, null, "PluginUrl");

    Map<String, String> pluginToUrlMap = new HashMap<String, String>(configDOs.size());

    // Each row's application field is taken as the plugin name and its value as the URL; if two
    // rows share a name, the later one wins.
    for (OpsConsoleConfigDO configDO : configDOs)
    {
      String pluginName = configDO.getApplication();
      String pluginUrl = configDO.getValue();
      pluginToUrlMap.put(pluginName, pluginUrl);
    }

    for (String pluginName: authorizedPlugins)
    {
      String pluginUrl = pluginToUrlMap.get(pluginName);
      if (pluginUrl != null)
      {
        result.add(pluginUrl);
        // Pads the name with 20 spaces and cuts it to 20 characters for an aligned log column; for
        // example, "crm" becomes "crm" plus 17 spaces, and longer names are truncated.
        LOGGER.info((pluginName + "                    ").substring(0, 20) + " " + pluginUrl);
      }
      else if (! pluginName.toUpperCase().equals("OPSCONSOLE"))
      {
        LOGGER.error("No pluginURL for plugin " + pluginName);
      }
    }

    return result;
  }

  /**
   * Lists the applications known to the service; on failure it gives an empty list.
   */
  public List<String> getOpsConsoleApplications()
  {
    LOGGER.debug("getOpsConsoleApplications() Entry");
    List<String> result = null;

    try
    {
      LOGGER.debug("getOpsConsoleApplications() invoke service.getApplications()");
      result = getService().getApplications();
      LOGGER.debug("getOpsConsoleApplications() return");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("getOpsConsoleApplications() Exception", e1);
      result = new ArrayList<String>(1);
    }

    LOGGER.debug("getOpsConsoleApplications() number applications found: " +
                  result.size());
    LOGGER.debug("getOpsConsoleApplications() result = " + result);

    return result;
  }

  /*
   * Returns an empty list if the service call fails.
   */
  public List<OpsConsoleConfigDO> getOpsConsoleConfig(String environment, String user,
                                                      String application, String key)
  {
    LOGGER.debug("getOpsConsoleConfig()");

    List<OpsConsoleConfigDO> result = null;

    // The query object is built with an empty string as its value.
    OpsConsoleConfigDO configDO =
      new OpsConsoleConfigDO(environment, user, application, key, "");

    try
    {
      LOGGER.debug("getOpsConsoleConfig() invoke service.getOpsConsoleConfig()");
      result = getService().getOpsConsoleConfig(configDO);
      LOGGER.debug("getOpsConsoleConfig() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("getOpsConsoleConfig() Exception" , e1);

      result = new ArrayList<OpsConsoleConfigDO>(1);
    }

    LOGGER.debug("getOpsConsoleConfigValue() number objects found: " +
                  result.size());

    return result;
  }

  /**
   * Has three outcomes: the value of the first returned row, null when the call succeeds with no
   * rows, or "" when the call throws. Callers must therefore handle both null and empty.
   */
  public String getOpsConsoleConfigValue(String environment, String user,
                                         String application, String key)
  {
    String result = null;

    List<OpsConsoleConfigDO> queryResults = null;
    OpsConsoleConfigDO configDO =
      new OpsConsoleConfigDO(environment, user, application, key, "");

    try
    {
      LOGGER.debug("getOpsConsoleConfigValue() invoke service.getOpsConsoleConfig()");
      queryResults = getService().getOpsConsoleConfig(configDO);
      LOGGER.debug("getOpsConsoleConfigValue() return from service");

      if (queryResults != null && queryResults.size() > 0)
      {
        result = queryResults.get(0).getValue();
      }

    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("getOpsConsoleConfigValue() Exception" , e1);

      result = "";
    }

    LOGGER.debug("getOpsConsoleConfigValue() result = " +
                  result);


    return result;
  }

  /**
   * Lists the environments known to the service; on failure it gives an empty list.
   */
  public List<String> getOpsConsoleEnvironments()
  {
    LOGGER.debug("getOpsConsoleEnvironments() Entry");
    List<String> result = null;

    try
    {
      LOGGER.debug("getOpsConsoleEnvironments() invoke service.getEnvironments()");
      result = getService().getEnvironments();
      LOGGER.debug("getOpsConsoleEnvironments() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("getOpsConsoleEnvironments() Exception", e1);
      result = new ArrayList<String>(1);
    }

    LOGGER.debug("getOpsConsoleEnvironments() number environments found: " +
                  result.size());
    LOGGER.debug("getOpsConsoleEnvironments() result = " + result);

    return result;
  }

  /**
   * Lists the keys known to the service; on failure it gives an empty list.
   */
  public List<String> getOpsConsoleKeys()
  {
    LOGGER.debug("getOpsConsoleKeys() Entry");
    List<String> result = null;

    try
    {
      LOGGER.debug("getOpsConsoleKeys() invoke service.getEnvironments()");
      result = getService().getKeys();
      LOGGER.debug("getOpsConsoleKeys() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("getOpsConsoleKeys() Exception", e1);
      result = new ArrayList<String>(1);
    }

    LOGGER.debug("getOpsConsoleKeys() number keys found: " +
                  result.size());
    LOGGER.debug("getOpsConsoleKeys() result = " + result);

    return result;
  }

  /**
   * Double-checked locking: the lock is taken only while no instance exists yet.
   */
  public static OpsConsoleConfigClient getInstance()
  {
    if (_instance == null)
    {
      synchronized (OpsConsoleConfigClient.class)
      {
        if (_instance == null)
        {
          _instance = new OpsConsoleConfigClient();
        }
      }
    }
    return _instance;
  }

  /**
   * Unwraps one level of InvocationTargetException so that the logged exception is the one the
   * service threw.
   */
  @Override
  protected Exception getNestedException(Exception exception)
  {
    if (exception instanceof InvocationTargetException)
    {
      InvocationTargetException ite = (InvocationTargetException) exception;
      exception = (Exception) ite.getTargetException();
    }
    return exception;
  }

  /**
   * Narrows AbstractClient's service to the typed interface that every call in this class uses.
   */
  @Override
  protected IOpsConsoleConfigService getService() throws Exception
  {
    return (IOpsConsoleConfigService)super.getService();
  }

  /**
   * Creates a new thread to do the actual logging. Exceptions are logged
   * by logFunctionUsage(FunctionUsageDO usageDO), which is called on the
   * new thread.
   */
  public void logFunctionUsage(String environment, String user,
                               String department, String application,
                               String functionName)
  {
    // Final so that the anonymous thread below can capture it.
    final FunctionUsageDO usageDO =
      new FunctionUsageDO(environment, user, department, application, functionName);

    // The caller returns at once; the service result is discarded and failures only reach the log.
    Thread persistThread = new Thread ()
    {
      @Override
      public void run()
      {
        logFunctionUsage(usageDO);
      }
    };

    persistThread.start();
  }

  /**
   * Synchronous form; it returns false when the call fails.
   */
  public boolean logFunctionUsage(FunctionUsageDO usageDO)
  {
    LOGGER.debug("logFunctionusage() " + usageDO.toString());
    boolean result = false;

    try
    {
      LOGGER.debug("logFunctionUsage() invoke service.logFunctionUsage()");
      result = getService().logFunctionUsage(usageDO);
      LOGGER.debug("logFunctionUsage() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("logFunctionUsage() Exception" , e1);
    }

    LOGGER.debug("logFunctionusage() result = " + result);

    return result;
  }

  /**
   * Sends the transaction timing to the service; false on failure.
   */
  public boolean logTransactionTime(TransactionTimeDO ttDO)
  {
    LOGGER.debug("logTransactionTime() " + ttDO.toString());
    boolean result = false;

    try
    {
      LOGGER.debug("logTransactionTime() invoke service.logTransactionTime()");
      result = getService().logTransactionTime(ttDO);
      LOGGER.debug("logTransactionTime() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("logTransactionTime() Exception" , e1);
    }

    LOGGER.debug("logTransactionTime() result = " + result);

    return result;
  }

  /**
   * Stores value under the environment, user, application and key; false on failure.
   */
  public boolean putOpsConsoleConfig(String environment,
                                     String user,
                                     String application,
                                     String key,
                                     String value)
  {
    boolean result = false;

    OpsConsoleConfigDO configDO =
      new OpsConsoleConfigDO(environment, user, application, key, value);

    LOGGER.debug("putOpsConsoleConfig() " + configDO);

    try
    {
      LOGGER.debug("putOpsConsoleConfig() invoke service.putValueIntoOpsConsoleConfig()");
      result = getService().putValueIntoOpsConsoleConfig(configDO);
      LOGGER.debug("putOpsConsoleConfig() return from service");
    }
    catch (Exception e)
    {
      Exception e1  = getNestedException(e);
      LOGGER.error("putOpsConsoleConfig() Exception" , e1);
    }

    LOGGER.debug("putOpsConsoleConfig() result = " + result);

    return result;
  }

  /**
   * Manual connectivity check: configures log4j from etc/log4j.xml, pings once, prints a prompt,
   * waits 10 seconds so the service can be stopped, then pings again.
   */
  public static void main(String [] args) throws Exception
  {
    DOMConfigurator.configure("etc/log4j.xml");

    OpsConsoleConfigClient client = OpsConsoleConfigClient.getInstance();

    client.ping();

    System.out.println("kill it now");
    Thread.sleep(10000);

    client.ping();
  }
}
