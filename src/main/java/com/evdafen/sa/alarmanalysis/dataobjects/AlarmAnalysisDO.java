/*
 * Serializable holder for one analysis: a tid, an affected object, its NedDO and a TreeMap of
 * RealTimeQueryDOs keyed by query name. The equipment getters look up the "QueryEquipment" entry,
 * cast its DataDO to QueryEquipmentDO and return "" when there is nothing to read. getRTQNote
 * walks the map in key order and joins a section for each query flagged for inclusion.
 */
package com.evdafen.sa.alarmanalysis.dataobjects;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

public class AlarmAnalysisDO implements Serializable {
    private static final long serialVersionUID = 3555820892448280875L;

    private String _effectedObject;
    private NedDO _nedDO;
    private String _tid;
    private TreeMap<String, RealTimeQueryDO> _realTimeQueryDOs;
    /**
     * Platform line separator used when building note sections.
     */
    static final String newLine = System.getProperty("line.separator");

    public AlarmAnalysisDO(String tid, String effectedObject) {
        this.setTid(tid);
        this.setEffectedObject(effectedObject);
        // The NedDO is seeded with the tid, not with the affected object.
        this.setNedDO(new NedDO(tid));
        this.setRealTimeQueryDOs(new TreeMap<String, RealTimeQueryDO>());
    }

    public String getEffectedObject() {
        return _effectedObject;
    }

    public void setEffectedObject(String effectedObject) {
        _effectedObject = effectedObject;
    }

    public NedDO getNedDO() {
        return _nedDO;
    }

    public void setNedDO(NedDO nedDO) {
        _nedDO = nedDO;
    }

    public TreeMap<String, RealTimeQueryDO> getRealTimeQueryDOs() {
        return _realTimeQueryDOs;
    }

    public void setRealTimeQueryDOs(TreeMap<String, RealTimeQueryDO> realTimeQueryDOs) {
        _realTimeQueryDOs = realTimeQueryDOs;
    }

    public String getTid() {
        return _tid;
    }

    public void setTid(String tid) {
        _tid = tid;
    }

    private RealTimeQueryDO getEquipRtqDO() {
        // Equipment details are available only once an entry stored under exactly this key exists.
        RealTimeQueryDO queryDO = _realTimeQueryDOs.get("QueryEquipment");
        return queryDO;
    }

    private QueryEquipmentDO getEquipmentDO() {
        RealTimeQueryDO queryDO = getEquipRtqDO();
        if (queryDO == null)
            return null;
        // Assumes the payload is a QueryEquipmentDO; any other DataDO subtype throws
        // ClassCastException, while a null payload yields null.
        QueryEquipmentDO equipDO = (QueryEquipmentDO) queryDO.getDataDO();
        return equipDO;
    }

    public String getEquipSerialNumber() {
        QueryEquipmentDO equipDO = getEquipmentDO();
        // Returns "" both when the equipment query is absent and when it has no payload.
        if (equipDO == null)
            return "";
        return equipDO.getSerialNumber();
    }

    public String getEquipPartNumber() {
        QueryEquipmentDO equipDO = getEquipmentDO();
        if (equipDO == null)
            return "";
        return equipDO.getPartNumber();
    }

    public String getEquipConfiguration() {
        QueryEquipmentDO equipDO = getEquipmentDO();
        if (equipDO == null)
            return "";
        return equipDO.getConfiguration();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(100);
        // The header uses "\n" while note sections use the platform separator; a null NedDO makes
        // this throw NullPointerException.
        buffer.append("AlarmAnalysisDO -\n").
                append(getNedDO().toString());
        if (getRealTimeQueryDOs() != null) {
            for (RealTimeQueryDO rtqDO : getRealTimeQueryDOs().values()) {
                buffer.append(rtqDO.toString());
            }
        }
        return buffer.toString();
    }

    /**
     * Builds a note from every real-time query that is flagged for inclusion.
     */
    public String getRTQNote() {
        // Unlike toString, this does not check for a null map. With keys "A" (flagged) and "B"
        // (not flagged), only A's section appears; an empty map yields "".
        TreeMap<String, RealTimeQueryDO> rtqTree = getRealTimeQueryDOs();
        Iterator<String> keyIterator = rtqTree.keySet().iterator();
        StringBuffer note = new StringBuffer();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            RealTimeQueryDO rtqDO = rtqTree.get(key);
            if (rtqDO.isIncludeNote()) {
                note.append(buildRTQNote(key, rtqDO));
            }
        }
        return note.toString();
    }

    private StringBuffer buildRTQNote(String key, RealTimeQueryDO rtqDO) {
        StringBuffer note = new StringBuffer();
        // Each section is a 40-underscore rule, a blank line, the query's toString and one more
        // separator.
        note.append("________________________________________").append(newLine)
                .append(newLine).append(rtqDO.toString()).append(newLine);
        return note;
    }
}
