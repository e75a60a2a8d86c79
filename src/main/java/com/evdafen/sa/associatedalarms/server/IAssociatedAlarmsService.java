/*
 * Remote contract whose search results stay held by the service under the returned key until
 * dropResults is called with that key.
 */
package com.evdafen.sa.associatedalarms.server;

import com.evdafen.sa.associatedalarms.dataobjects.AssociatedAlarmsResultDO;
import com.evdafen.sa.servicesmanager.IOpsConsoleService;

public interface IAssociatedAlarmsService extends IOpsConsoleService {
	final String CAJO_SERVICE_NAME = "com.evdafen.sa.associatedalarms.server.AssociatedAlarmsService";

	AssociatedAlarmsResultDO getAssociatedAlarms(String type, String value);
	
	Boolean dropResults(Long key);
	
}
