/*
 * Client-side facade that forwards alarm-analysis requests to the remote service it gets from the
 * base class, and hands back the data objects that service fills in. Every call fetches the
 * service through getService, and any exception raised on the way is swapped for what
 * getNestedException derives from it before being rethrown. The string overloads only build a
 * request object and delegate to the object overload. Loading analysis or NED data returns the
 * service's object, while running a query copies the service's answer onto the caller's own
 * object.
 */
package com.evdafen.sa.alarmanalysis.client;

import com.evdafen.sa.alarmanalysis.dataobjects.AlarmAnalysisDO;
import com.evdafen.sa.alarmanalysis.dataobjects.NedDO;
import com.evdafen.sa.alarmanalysis.dataobjects.RealTimeQueryDO;
import com.evdafen.sa.alarmanalysis.server.IAlarmAnalysisService;
import com.evdafen.sa.clientsmanager.AbstractClient;

import java.util.TreeMap;

public class AlarmAnalysisClient extends AbstractClient {
    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * locking.
     */
    private static AlarmAnalysisClient _instance = new AlarmAnalysisClient();

    public AlarmAnalysisClient() {
        super(IAlarmAnalysisService.CAJO_SERVICE_NAME, IAlarmAnalysisService.class);
    }

    /**
     * Returns the shared client; the locked branch creates one only when the field is null.
     */
    public static AlarmAnalysisClient getInstance() {
        if (_instance == null) {
            synchronized (AlarmAnalysisClient.class) {
                if (_instance == null) {
                    _instance = new AlarmAnalysisClient();
                }
            }
        }
        return _instance;
    }

    @Override
    protected IAlarmAnalysisService getService() throws Exception {
        return (IAlarmAnalysisService) super.getService();
    }

    public AlarmAnalysisDO loadInitialAlarmData(String tid, String effectedObject) throws Exception {
        // The AlarmAnalysisDO constructor also seeds a NedDO with the tid and an empty query map
        // before the request is sent.
        AlarmAnalysisDO result = this.loadInitialAlarmData(new AlarmAnalysisDO(tid, effectedObject));
        return result;
    }

    public AlarmAnalysisDO loadInitialAlarmData(AlarmAnalysisDO alarmAnalysisDO) throws Exception {
        try {
            // The parameter is reassigned, so the caller gets the instance the service returned,
            // not necessarily the one passed in.
            alarmAnalysisDO = getService().loadInitialAlarmData(alarmAnalysisDO);
        } catch (Exception e) {
            // Rethrows whatever getNestedException derives from e, not e itself.
            Exception e1 = getNestedException(e);
            throw e1;
        }
        return alarmAnalysisDO;
    }

    public NedDO loadNedData(String effectedObject) throws Exception {
        NedDO result = this.loadNedData(new NedDO(effectedObject));
        return result;
    }

    public NedDO loadNedData(NedDO nedDO) throws Exception {
        try {
            nedDO = getService().loadNedData(nedDO);
        } catch (Exception e) {
            Exception e1 = getNestedException(e);
            throw e1;
        }
        return nedDO;
    }

    public TreeMap<String, RealTimeQueryDO> loadRealTimeQueryNames(String tid, String effectedObject) throws Exception {
        // Copies the service's map into a fresh TreeMap, so keys come back in natural String
        // order; a null map from the service makes putAll throw NullPointerException, which then
        // goes through the same rethrow path.
        TreeMap<String, RealTimeQueryDO> result = new TreeMap<String, RealTimeQueryDO>();
        try {
            result.putAll(getService().loadRealTimeQueryNames(tid, effectedObject));
        } catch (Exception e) {
            Exception e1 = getNestedException(e);
            throw e1;
        }
        return result;
    }

    public RealTimeQueryDO runRealTimeQuery(String query, String effectedObject) throws Exception {
        RealTimeQueryDO result = this.runRealTimeQuery(new RealTimeQueryDO(query, effectedObject));
        return result;
    }

    /**
     * Runs the query on the service and copies its results and typed data onto the given query
     * object.
     */
    public RealTimeQueryDO runRealTimeQuery(RealTimeQueryDO rtqDO) throws Exception {
        try {
            RealTimeQueryDO processedQuery = getService().runRealTimeQuery(rtqDO);
            // A null processed query throws.
            rtqDO.setResults(processedQuery.getResults());
            // Only results and the typed DataDO are copied; the caller's query name, affected
            // object and includeNote flag stay as they were.
            rtqDO.setDataDO(processedQuery.getDataDO());
        } catch (Exception e) {
            Exception e1 = getNestedException(e);
            throw e1;
        }
        return rtqDO;
    }
}
