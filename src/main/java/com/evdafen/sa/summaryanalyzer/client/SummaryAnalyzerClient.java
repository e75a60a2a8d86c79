/*
 * Client-side proxy for the summary analyzer service: AbstractClient is given the service name and
 * interface, getService narrows its result to ISummaryAnalyzerService, and getAlertHistory
 * forwards a call and rethrows failures.
 */
package com.evdafen.sa.summaryanalyzer.client;

import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;
import com.evdafen.sa.summaryanalyzer.server.ISummaryAnalyzerService;

import java.util.ArrayList;

public class SummaryAnalyzerClient extends AbstractClient {
	/**
	 * Built when the class loads, so getInstance finds it already set and returns it.
	 */
	private static SummaryAnalyzerClient _instance  = new SummaryAnalyzerClient();

	private SummaryAnalyzerClient() {
		super(ISummaryAnalyzerService.CAJO_SERVICE_NAME, ISummaryAnalyzerService.class);
	}

	public static SummaryAnalyzerClient getInstance() {
		System.out.println("Instance");
		if (_instance == null) {
			synchronized (SummaryAnalyzerClient.class) {
				if (_instance == null) {
					_instance = new SummaryAnalyzerClient();
				}
			}
		}

		return _instance;
	}

	protected ISummaryAnalyzerService getService() throws Exception {
		return (ISummaryAnalyzerService)super.getService();
	}

	public ArrayList<AlertHistoryDO> getAlertHistory(int days, String effectedObject, String effectedContainer, long startTime) throws Exception {
		ArrayList<AlertHistoryDO> result = null;

		try {
			result = getService().getAlertHistory(days, effectedObject, effectedContainer, startTime);
		} catch (Exception e) {
			// Get the nested exception
			e = getNestedException(e);

			// Callers see the unwrapped cause rather than the exception the service call threw.
			throw e;
		}

		return result;
	}
}
