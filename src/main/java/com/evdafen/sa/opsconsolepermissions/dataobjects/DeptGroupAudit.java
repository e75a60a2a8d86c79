/*
 * Holds one audit record of a department group entry: when it happened (entryTime), the user name
 * and the group name, on top of the shared PersistableObject fields. It is filled either through
 * setters or from the current row of a result set, and toString prints it as labelled lines.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class DeptGroupAudit extends PersistableObject {
    private static final long serialVersionUID = 6461466081950070225L;
    
    public DeptGroupAudit() {
    }
    
    /**
     * The result set row must have entryTime, groupName and userName columns, alongside whatever
     * the base constructor reads.
     */
    public DeptGroupAudit(ResultSet resultSet) throws Exception {
        super(resultSet);
        
        Timestamp entryTime = resultSet.getTimestamp("entryTime");
        setEntryTime(entryTime);
        
        String groupName = resultSet.getString("groupName");
        setGroupName(groupName);
        
        String userName = resultSet.getString("userName");
        setUserName(userName);
    }
    
    private Timestamp _entryTime;

    public Timestamp getEntryTime() {
        return _entryTime;
    }

    public void setEntryTime(Timestamp entryTime) {
        this._entryTime = entryTime;
    }
    
    private String _userName;
    
    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        this._userName = userName;
    }
    
    private String _groupName;

    public String getGroupName() {
        return _groupName;
    }

    public void setGroupName(String groupName) {
        this._groupName = groupName;
    }
    
    /**
     * Both entryTime and lastUpdate use the yyyy/MM/dd date style, so the time of day in the
     * Timestamp is not printed.
     */
    private static final String STRING_FORMAT = "Group id: {0, number, #######}\nentryTime: {1, date, yyyy/MM/dd}\nuserName: {2}\ngroupName: {3}\nupdateByUsername: {4}\nlastUpdate: {5, date, yyyy/MM/dd}";

    /**
     * Only the updater is replaced by "<null>" when it is blank. userName and groupName are passed
     * straight to MessageFormat, which prints a null argument as "null".
     */
    public String toString() {
        final String result = MessageFormat.format(STRING_FORMAT, 
            getId(),
            getEntryTime(),
            getUserName(),
            getGroupName(),
            StringHelper.hasText(getUpdatedByUsername())?getUpdatedByUsername(): "<null>",
            getTimestamp()
        );
        
        return result;
    }
}
