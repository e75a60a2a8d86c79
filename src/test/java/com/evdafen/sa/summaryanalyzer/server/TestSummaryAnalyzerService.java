/*
 * Integration tests that call the summary analyzer through its singleton client. testPing checks
 * the remote ping answer, and testGetAlertHistory asks for five days of history for each listed
 * TID and prints what comes back.
 */
package com.evdafen.sa.summaryanalyzer.server;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.summaryanalyzer.client.SummaryAnalyzerClient;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class TestSummaryAnalyzerService extends TestBase {
    
    private static final Logger LOGGER 					= Logger.getLogger(TestSummaryAnalyzerService.class);
    

    // The TIDs to use when running tests
    private static final String TEST_TIDS[]	= { 
    	"AMSTNLAQH05120017", "HRNDVA1WDTL0001", 
    	"NYCMNY83K33197001", "T1BLLVNEBLGXCOX01XXL", 
    	"NE1110_MIAMFLLRH57", "T1NYCSNYOORXNYC02XXL"
    };

    // The client to use when running tests
    protected SummaryAnalyzerClient _client = SummaryAnalyzerClient.getInstance();
    
    public TestSummaryAnalyzerService(String name) {
        super(name);
    }

    // Protected methods: used internally by tests
    protected SummaryAnalyzerClient getClient() {
        return _client;
    }
    
    ////////// TESTS ////////////////////////////////////
    
    public void testPing() throws Exception {
    	LOGGER.info("testPing() Entry");

		try {
            // The service side returns TRUE unconditionally, so this assert checks only that the
            // call gets through.
            boolean result = getClient().ping();
            assertTrue(result);
        } catch (Exception e) {
            fail("Exception");

            // Rethrow the exception
            throw e;
        }

        LOGGER.info("testPing() Complete");
    }
    
    public void testGetAlertHistory() throws Exception {
    	LOGGER.info("testGetAlertHistory() Entry");
    	
    	try {
    	    Calendar cal = Calendar.getInstance();
    	       
    	    for(int i = 0; i < TEST_TIDS.length; i++) {
    		String tid = TEST_TIDS[i];
    		
    		// Time is in milliseconds, as the service requires. It queries the tables for this GMT
    		// day and the four before, stepping back 86,400,000 ms each time, and the empty
    		// container string drops the container filter. Rows repeated across days are kept
    		// once, and at most 10,000 are returned.
    		ArrayList<AlertHistoryDO> ahDOs = getClient().getAlertHistory(5, tid, "", cal.getTime().getTime());

    		System.out.println(tid + " AlertHistoryDOs " + ahDOs.size());
    		
    		Iterator<AlertHistoryDO> iterator = ahDOs.iterator();
    		while(iterator.hasNext()) {
    			AlertHistoryDO alertHistoryDO = iterator.next();

    		    // HashMap.get returns null for a key not in the map, which prints as "null".
    		    System.out.println("NAME: " + alertHistoryDO.getMap().get("name") +
    			    ", DESCRIPTION: " + alertHistoryDO.getMap().get("description"));
    		}
    	    }
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    	
    	LOGGER.info("testGetAlertHistory() Complete");
    }
}
