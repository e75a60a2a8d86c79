/*
 * Remote contract for alert history lookups, bound under CAJO_SERVICE_NAME by
 * CajoServicesManager.main and looked up by SummaryAnalyzerClient.
 */
package com.evdafen.sa.summaryanalyzer.server;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.util.ArrayList;

public interface ISummaryAnalyzerService extends IOpsConsoleService {
	public static final String CAJO_SERVICE_NAME 		= "com.evdafen.sa.summaryanalyzer.server.SummaryAnalyzerService";

	public ArrayList<AlertHistoryDO> getAlertHistory(int days, String effectedObject, String effectedContainer, long startTime);
}
