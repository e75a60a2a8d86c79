/*
 * Abstract base for the typed payload a RealTimeQueryDO carries.
 */
package com.evdafen.sa.alarmanalysis.dataobjects;

public abstract class DataDO {
    public DataDO() {
    }
}
