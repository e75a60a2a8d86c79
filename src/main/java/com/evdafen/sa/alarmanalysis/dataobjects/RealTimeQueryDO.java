/*
 * Serializable request and response for one named real-time query against an affected object. The
 * service fills in a text result and, optionally, a typed DataDO payload. The includeNote flag
 * decides whether AlarmAnalysisDO.getRTQNote adds this query to its note.
 */
package com.evdafen.sa.alarmanalysis.dataobjects;

import java.io.Serializable;
import java.text.MessageFormat;

public class RealTimeQueryDO implements Serializable {
    private static final long serialVersionUID = -1991007999874019151L;
    static final String newLine = System.getProperty("line.separator");
    /**
     * Built with the platform line separator, unlike the "\n" used by NedDO and NedIpDO.
     */
    private static final String STRING_FORMAT = "RealTimeQueryDO - queryName: {0}"
            + newLine + "effectedObject: {1}" + newLine + "results: {2}" + newLine;
    private String _effectedObject;
    private String _queryName;
    private String _results;
    private DataDO dataDO;
    /**
     * Queries are left out of notes unless this is set to true.
     */
    private boolean includeNote = false;

    public boolean isIncludeNote() {
        return includeNote;
    }

    public void setIncludeNote(boolean includeNote) {
        this.includeNote = includeNote;
    }

    /**
     * Results and payload stay null until the service's answer is copied in.
     */
    public RealTimeQueryDO(String queryName, String effectedObject) {
        this.setQueryName(queryName);
        this.setEffectedObject(effectedObject);
    }

    public RealTimeQueryDO(String queryName, String effectedObject, String results) {
        this.setQueryName(queryName);
        this.setEffectedObject(effectedObject);
        this.setResults(results);
    }

    public String getEffectedObject() {
        return _effectedObject;
    }

    public void setEffectedObject(String effectedObject) {
        _effectedObject = effectedObject;
    }

    public String getQueryName() {
        return _queryName;
    }

    public void setQueryName(String queryName) {
        _queryName = queryName;
    }

    public String getResults() {
        return _results;
    }

    public void setResults(String results) {
        _results = results;
    }

    @Override
    public String toString() {
        // Unset results print as "null" in the third line.
        String result = MessageFormat.format(STRING_FORMAT, new Object[]{
                this.getQueryName(),
                this.getEffectedObject(),
                this.getResults(),
        });
        return result;
    }

    public DataDO getDataDO() {
        return dataDO;
    }

    public void setDataDO(DataDO dataDO) {
        this.dataDO = dataDO;
    }
}
