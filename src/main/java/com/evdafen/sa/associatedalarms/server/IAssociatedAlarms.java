/*
 * Deprecated remote contract whose search returns the matched alert records directly as a list,
 * with no key to release later.
 */
package com.evdafen.sa.associatedalarms.server;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.util.ArrayList;

@Deprecated
public interface IAssociatedAlarms extends IOpsConsoleService {
	final String CAJO_SERVICE_NAME = "com.evdafen.sa.associatedalarms.server.AssociatedAlarms";

	ArrayList<AlertHistoryDO> getAssociatedAlarms(String type, String value);

	
}
