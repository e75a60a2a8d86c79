/*
 * Exercises the alarm analysis service through the AlarmAnalysisClient singleton, using fixed TIDs
 * and the effected objects paired with them. Only methods whose names begin with test (ping and
 * the initial data load) follow the usual test naming. The others start with __, so a runner that
 * selects methods by the test prefix skips them. The perform helpers wrap single client calls so
 * that tests can chain them, for example loading the initial data and then running each query it
 * returned.
 */
package com.evdafen.sa.alarmanalysis.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.alarmanalysis.client.AlarmAnalysisClient;
import com.evdafen.sa.alarmanalysis.dataobjects.AlarmAnalysisDO;
import com.evdafen.sa.alarmanalysis.dataobjects.NedDO;
import com.evdafen.sa.alarmanalysis.dataobjects.RealTimeQueryDO;

import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * TestAlarmAnalysisService
 */
public class TestAlarmAnalysisService extends TestBase {

	private static final Logger LOGGER = Logger.getLogger(TestAlarmAnalysisService.class);

	/**
	 * These run in parallel with TEST_EFFECTED_OBJECTS: each effected object at index i begins
	 * with the TID at index i, and the two arrays must stay the same length.
	 */
	private static final String[] TEST_TIDS = {
		"L5MIAUFLWSDXPRG02XXL",
		"NLLMGEAANLL1ID20345",
		"NYCMNY83K33197001",
		"T1BLLVNEBLGXCOX01XXL",
		"NE1110_MIAMFLLRH57",
		"T1NYCSNYOORXNYC02XXL"
	};

	private static final String[] TEST_EFFECTED_OBJECTS = {
		"L5MIAUFLWSDXPRG02XXL-TP_OC3-fn-b-1-2",
		"NLLMGEAANLL1ID20345-TP_OCH-3-A-3-L1-3",
		"NYCMNY83K33197001-TP_OC3-1-A-15-8",
		"T1BLLVNEBLGXCOX01XXL-TP_T3-302",
		"NE1110_MIAMFLLRH57-TP_T3-302",
		"T1NYCSNYOORXNYC02XXL-TP_T1-112"
	};

	/**
	 * Every test instance shares the one client returned by getInstance.
	 */
	protected AlarmAnalysisClient _client = AlarmAnalysisClient.getInstance();

	public TestAlarmAnalysisService(String name) {
		super(name);
	}

	protected AlarmAnalysisClient getClient() {
		return _client;
	}

    public void testPing() throws Exception {
    	LOGGER.info("testPing() Entry");

    	try {

        	// The Boolean result is unboxed here, so a null reply would throw rather than fail the
        	// assertion.
        	boolean result = getClient().ping();

        	assertTrue(result);

    	} catch (Exception e) {
    		fail("Exception");
    		throw e;
    	}


    	LOGGER.info("testPing() Complete");
    }

	public void testLoadInitialAlarmData() throws Exception {
		LOGGER.info("testLoadInitialAlarmData() Entry");

		try {
			// Only the first TID and effected object pair is used.
			performLoadInitialAlarmData(TEST_TIDS[0], TEST_EFFECTED_OBJECTS[0]);
		} catch(Exception e) {
			// The exception is printed rather than rethrown, so a failing load does not fail this
			// test.
			e.printStackTrace();
		}
		LOGGER.info("testLoadInitialAlarmData() Complete");
	}

	public void __testLoadNedData() throws Exception {
		LOGGER.info("testLoadNedData() Entry");

		// The client takes a plain TID string here, whereas the service method takes a NedDO.
		NedDO nedDO = getClient().loadNedData(TEST_TIDS[0]);

		LOGGER.info("testLoadNedData() result = " + nedDO);

		LOGGER.info("testLoadNedData() Complete");
	}


	public void __testLoadRealTimeQueryNames() throws Exception {
		LOGGER.info("testLoadRealTimeQueryNames() Entry");

		// Starting at 3 covers only the last three pairs, indexes 3 to 5.
		for(int i = 3; i < TEST_EFFECTED_OBJECTS.length; ++i) {
			TreeMap<String, RealTimeQueryDO> rtqDOs =performLoadRealTimeQueryNames(TEST_TIDS[i], TEST_EFFECTED_OBJECTS[i]);

			LOGGER.info("testLoadRealTimeQueryNames() queries found: " + rtqDOs.keySet());
		}
		LOGGER.info("testLoadRealTimeQueryNames() Complete");
	}

	public void __testRunRealTimeQuery() throws Exception {
		LOGGER.info("testRunRealTimeQuery() Entry");

		String query = "QueryPort";
		for(String eo : TEST_EFFECTED_OBJECTS) {
			// The same query name, QueryPort, is run against each of the six effected objects.
			RealTimeQueryDO result = getClient().runRealTimeQuery(query, eo);

			LOGGER.info("testRunRealTimeQuery() resultDO = " + result);
		}


		LOGGER.info("testRunRealTimeQuery() Complete");
	}

	public void __testLoadAndRunAllQueries() throws Exception {
		LOGGER.info("testLoadAndRunAllQueries() Entry");

		AlarmAnalysisDO alarmAnalysisDO = performLoadInitialAlarmData(TEST_TIDS[0], TEST_EFFECTED_OBJECTS[0]);
		// The TreeMap values are visited in sorted query name order.
		for(RealTimeQueryDO rtqDO : alarmAnalysisDO.getRealTimeQueryDOs().values()) {
			// Reassigning the loop variable does not update the map; the returned object is only
			// logged.
			rtqDO = performRunRealTimeQuery(rtqDO);
			LOGGER.info("testLoadAndRunAllQueries() query results: " + rtqDO);
		}
	}



	public AlarmAnalysisDO performLoadInitialAlarmData(String tid, String effectedObject ) throws Exception {

		AlarmAnalysisDO result = getClient().loadInitialAlarmData(tid, effectedObject);

		return result;
	}


	public TreeMap<String, RealTimeQueryDO> performLoadRealTimeQueryNames(String tid, String effectedObject ) throws Exception {

		TreeMap<String, RealTimeQueryDO> result = getClient().loadRealTimeQueryNames(tid, effectedObject);

		return result;
	}


	public RealTimeQueryDO performRunRealTimeQuery(RealTimeQueryDO rtqDO ) throws Exception {

		rtqDO = getClient().runRealTimeQuery(rtqDO);

		return rtqDO;
	}
}
