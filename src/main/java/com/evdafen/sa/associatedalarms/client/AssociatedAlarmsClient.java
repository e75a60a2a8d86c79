/*
 * Gives callers one client for the associated-alarms service. getAssociatedAlarms fetches a result
 * through the base class's service, copies its alarm list, and on a separate thread asks the
 * service to drop that server-side result by its key. Errors are printed and rethrown through
 * getNestedException.
 */
package com.evdafen.sa.associatedalarms.client;

import com.evdafen.sa.associatedalarms.dataobjects.AssociatedAlarmsResultDO;
import com.evdafen.sa.associatedalarms.server.IAssociatedAlarmsService;
import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.util.ArrayList;

public class AssociatedAlarmsClient extends AbstractClient {

	/**
	 * Created when the class loads, so getInstance normally finds it already set.
	 */
	private static AssociatedAlarmsClient _instance = new AssociatedAlarmsClient();
	
	private AssociatedAlarmsClient() {
		super(IAssociatedAlarmsService.CAJO_SERVICE_NAME, IAssociatedAlarmsService.class);
	}
	
	public static AssociatedAlarmsClient getInstance() {
		if (_instance == null) {
			synchronized (AssociatedAlarmsClient.class) {
				if (_instance == null) {
					_instance = new AssociatedAlarmsClient();
				}
			}
		}
		
		return _instance;
	}
	
	@Override
	protected IAssociatedAlarmsService getService() throws Exception {
		return (IAssociatedAlarmsService) super.getService();
	}
	
	public ArrayList<AlertHistoryDO> getAssociatedAlarms(String key, String targetId) throws Exception {
		ArrayList<AlertHistoryDO> result = new ArrayList<AlertHistoryDO>(0);
		
		// A target id of "null" or "unknown", in any letter case, returns an empty list without
		// calling the service.
		if ("null".equalsIgnoreCase(targetId) || "unknown".equalsIgnoreCase(targetId)) {
			return result;
		}
		
		try {
			AssociatedAlarmsResultDO associatedAlarmsResultDO = getService().getAssociatedAlarms(key, targetId);
			
			final Long serverKey = associatedAlarmsResultDO.getKey();
			
			// The drop request runs on its own thread so the caller does not wait for it; its
			// failures are ignored.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						getService().dropResults(serverKey);
					} catch (Exception e) {
						// Or just eat the exception..
					}
				}
				
			}).start();
			
			result.addAll(associatedAlarmsResultDO.getAssociatedAlarms());
		} catch (Exception e) {
			e.printStackTrace();			
			throw getNestedException(e);
		}
		
		return result;
	}
}
