/*
 * Serializable holder pairing a numeric key with a list of alert-history records; the service
 * stores it under that key and removes it again when the key is dropped.
 */
package com.evdafen.sa.associatedalarms.dataobjects;

import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;

import java.io.Serializable;
import java.util.List;

public class AssociatedAlarmsResultDO implements Serializable {

	private static final long serialVersionUID = -587850980418522057L;
	
	private Long key;
	private List<AlertHistoryDO> associatedAlarms;

	public Long getKey() {
		return key;
	}

	public void setKey(Long key) {
		this.key = key;
	}

	public List<AlertHistoryDO> getAssociatedAlarms() {
		return associatedAlarms;
	}

	public void setAssociatedAlarms(List<AlertHistoryDO> associatedAlarms) {
		this.associatedAlarms = associatedAlarms;
	}

}
