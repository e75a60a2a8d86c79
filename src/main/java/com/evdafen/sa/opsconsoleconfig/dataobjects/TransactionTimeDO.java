/*
 * Records how long one transaction took, together with who ran it, where and in which application
 * and environment. The identity fields can only be set by the constructors because their setters
 * are private. Named checkpoints are added up to a fixed limit, and each add can also split the
 * time into a service part and a network part. The Citrix flag always holds one of three
 * constants. The IP, total time, environment stats and threshold flag can be changed freely after
 * construction.
 */
package com.evdafen.sa.opsconsoleconfig.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dataobject to hold the performance of a transaction. The transaction not only holds the duration of time but also the points
 * that constitute thier breakdown.
 * 
 */
public class TransactionTimeDO implements Serializable {
    private static final long serialVersionUID = -941642715483570539L;
    /**
     * Once this many checkpoints exist, addCheckPoint ignores further calls completely.
     */
    private static final int MAX_NUMBER_OF_CHECKPOINTS = 10;
    public static final int CITRIX_ACTIVE_YES = 1;
    public static final int CITRIX_ACTIVE_NO = 0;
    /**
     * setCitrixActive turns any value other than YES or NO into this one.
     */
    public static final int CITRIX_ACTIVE_UNKNOWN = -1;
    private String _environment;
    private String _application;
    private String _user;
    private String _department;
    private String _location;
    private String _ip;
    private String _transactionName;
    private long _transactionTime;
    /**
     * Starts at zero and changes only inside addCheckPoint, where a later checkpoint with a
     * positive service time replaces the earlier value.
     */
    private long _svcRqstSvcTime;
    /**
     * Starts at zero and is set only when a checkpoint's time is greater than its service time, so
     * it can keep a value left by an earlier checkpoint.
     */
    private long _svcRqstNtwrkTime;
    private int _citrixActive;
    /**
     * getCheckPoints returns this list itself rather than a copy, so changes a caller makes
     * through it show up here.
     */
    private List<CheckPointDO> _checkPoints = new ArrayList<CheckPointDO>(2);
    private String _environmentStats;
    private boolean _thresholdExceeded;

    /**
     * As a non-static inner class, each checkpoint holds a reference to its enclosing transaction,
     * so serializing a checkpoint also serializes that transaction. Its setters are private, so
     * only the outer class's addCheckPoint can fill them.
     */
    public class CheckPointDO implements Serializable {
        private static final long serialVersionUID = 6779460959816187129L;
        private String _checkPoint;
        private long _checkPointTime;

        public String getCheckPoint() {
            return _checkPoint;
        }

        private void setCheckPoint(String checkPoint) {
            _checkPoint = checkPoint;
        }

        public long getCheckPointTime() {
            return _checkPointTime;
        }

        private void setCheckPointTime(long checkPointTime) {
            _checkPointTime = checkPointTime;
        }
    }

    /**
     * A boolean can only become YES or NO, never UNKNOWN.
     */
    public TransactionTimeDO(String environment, String application, String transactionName, String department, String user,
            String location, boolean isCitrixActive) {
        this(environment, application, transactionName, department, user, location, isCitrixActive ? CITRIX_ACTIVE_YES
                : CITRIX_ACTIVE_NO);
    }

    /**
     * All times start at zero; the IP and environment stats stay null and thresholdExceeded stays
     * false until their setters are called.
     */
    public TransactionTimeDO(String environment, String application, String transactionName, String department, String user,
            String location, int citrixActive) {
        setEnvironment(environment);
        setApplication(application);
        setTransactionName(transactionName);
        setDepartment(department);
        setUser(user);
        setLocation(location);
        setCitrixActive(citrixActive);
        setTransactionTime(0l);
        setSvcRqstNtwrkTime(0l);
        setSvcRqstSvcTime(0l);
    }

    public String getEnvironment() {
        return _environment;
    }

    private void setEnvironment(String environment) {
        _environment = environment;
    }

    public String getApplication() {
        return _application;
    }

    private void setApplication(String application) {
        _application = application;
    }

    public String getUser() {
        return _user;
    }

    private void setUser(String user) {
        _user = user;
    }

    public String getDepartment() {
        return _department;
    }

    private void setDepartment(String department) {
        _department = department;
    }

    public String getLocation() {
        return _location;
    }

    private void setLocation(String location) {
        _location = location;
    }

    public String getIp() {
        return _ip;
    }

    public void setIp(String ip) {
        _ip = ip;
    }

    public String getTransactionName() {
        return _transactionName;
    }

    private void setTransactionName(String transactionName) {
        _transactionName = transactionName;
    }

    public long getTransactionTime() {
        return _transactionTime;
    }

    public void setTransactionTime(long transactionTime) {
        _transactionTime = transactionTime;
    }

    public long getSvcRqstSvcTime() {
        return _svcRqstSvcTime;
    }

    private void setSvcRqstSvcTime(long svcRqstSvcTime) {
        _svcRqstSvcTime = svcRqstSvcTime;
    }

    public long getSvcRqstNtwrkTime() {
        return _svcRqstNtwrkTime;
    }

    private void setSvcRqstNtwrkTime(long svcRqstNtwrkTime) {
        _svcRqstNtwrkTime = svcRqstNtwrkTime;
    }

    public List<CheckPointDO> getCheckPoints() {
        return _checkPoints;
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to size minus one.
     */
    public CheckPointDO getCheckPoint(int i) {
        return _checkPoints.get(i);
    }

    /*
     * Adds a new checkpoint to the transaction, unless the maximum number of checkpoints has been reached.
     */
    public void addCheckPoint(String checkPointName, long checkPointTime, long svcRqstSvcTime) {
        // When the list is full, nothing is recorded, and the time split below is skipped as well.
        if (_checkPoints.size() < MAX_NUMBER_OF_CHECKPOINTS) {
            CheckPointDO ckPt = new CheckPointDO();
            ckPt.setCheckPoint(checkPointName);
            ckPt.setCheckPointTime(checkPointTime);
            _checkPoints.add(ckPt);

            // Split the checkpoint time into Service Request Service Time and
            // the remaining Service Request Network Time
            if (svcRqstSvcTime > 0) {
                // For example, a checkpoint of 500 with a service time of 300 gives a network time
                // of 200. A checkpoint of 300 with a service time of 500 still sets the service
                // time to 500 but leaves the network time unchanged.
                if (checkPointTime > svcRqstSvcTime) {
                    setSvcRqstNtwrkTime(checkPointTime - svcRqstSvcTime);
                }

                setSvcRqstSvcTime(svcRqstSvcTime);
            }
        }
    }

    /**
     * Passing 0 records the checkpoint without touching the service or network times.
     */
    public void addCheckPoint(String checkPointName, long checkPointTime) {
        addCheckPoint(checkPointName, checkPointTime, 0l);
    }

    public String getEnvironmentStats() {
        return _environmentStats;
    }

    public void setEnvironmentStats(String environmentStats) {
        _environmentStats = environmentStats;
    }

    public boolean isThresholdExceeded() {
        return _thresholdExceeded;
    }

    public void setThresholdExceeded(boolean thresholdExceeded) {
        this._thresholdExceeded = thresholdExceeded;
    }

    public int getCitrixActive() {
        return _citrixActive;
    }

    public void setCitrixActive(int citrixActive) {
        // For example, setCitrixActive(5) stores -1 (UNKNOWN).
        if (citrixActive != CITRIX_ACTIVE_NO && citrixActive != CITRIX_ACTIVE_YES) {
            citrixActive = CITRIX_ACTIVE_UNKNOWN;
        }
        _citrixActive = citrixActive;
    }
}
