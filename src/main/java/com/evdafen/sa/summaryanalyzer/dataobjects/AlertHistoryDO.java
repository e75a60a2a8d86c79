package com.evdafen.sa.summaryanalyzer.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

public class AlertHistoryDO implements Serializable, Comparable<AlertHistoryDO>{
	private static final long serialVersionUID = -3940938186436136742L;
	private HashMap<String, String> data = new HashMap<String, String>();

	public AlertHistoryDO() {
	}

	// Getter and Setter for HashMap
	public HashMap<String, String> getMap() {
		return data;
	}
	public void setMap(HashMap<String, String> m) {
		data = m;
	}

	/**
    * <p>
    * Represents the natural ordering of the AlertHistoryDO objects.
    * </p>
    * @param alert2 <code>AlertHistoryDO</code> to be compared to <code>this</code>
    * @return  positive integer, 0, negative integer if <code>alert</code> is less than, equal to, or greater than <code>this</code>.
    */
	public int compareTo(AlertHistoryDO alert2) {
		int result = -1;
		// A null alert2 fails this check and sorts this object first with -1. Both maps must hold
		// a numeric "ID" string, or parseLong throws.
		if (alert2 instanceof AlertHistoryDO) {
			long id1 = Long.parseLong(this.getMap().get("ID").toString());
			long id2 = Long.parseLong(alert2.getMap().get("ID").toString());

			result = Long.compare(id1, id2);
		}

		return result;
	}
	
	public String toString() {
		return super.toString() + " " + getMap();
	}
}
