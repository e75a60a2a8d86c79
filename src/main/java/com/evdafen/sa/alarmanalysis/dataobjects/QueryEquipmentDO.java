package com.evdafen.sa.alarmanalysis.dataobjects;

import java.io.Serializable;

/**
 * The typed result of the "QueryEquipment" real-time query: the equipment's serial and part
 * numbers and its configuration.
 */
public class QueryEquipmentDO extends DataDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields are set only by the constructor and there are no setters, so a built object keeps
	 * its values.
	 */
	private String serialNumber;
	private String partNumber;
	private String configuration;

	public QueryEquipmentDO(String serialNumber, String partNumber, String configuration) {
		this.serialNumber = serialNumber;
		this.partNumber = partNumber;
		this.configuration = configuration;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public String getConfiguration() {
		return configuration;
	}
}
