/*
 * Holds one permission group: name, description and a department-group flag, together with the
 * shared PersistableObject fields. Instances come from setters or from a result-set row. Three
 * predicates classify a group: isDeveloperGroup matches the name "Developer", isSuperUserGroup
 * matches the id against SUPER_USER_GROUP_ID, and isDepartmentGroup returns the stored flag.
 * toString prints all fields as labelled lines.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;
import java.text.MessageFormat;

public class Group extends PersistableObject {
    private static final long serialVersionUID = 3060553823171289194L;
    
    public Group() {
    }
    
    /**
     * deptGroup is read with ResultSet.getBoolean, so SQL NULL and 0 give false and 1 gives true.
     */
    public Group(ResultSet resultSet) throws Exception {
        super(resultSet);
        
        String name = resultSet.getString("name");
        setName(name);
        
        String description = resultSet.getString("description");
        setDescription(description);
        
        boolean deptGroup = resultSet.getBoolean("deptGroup");
        setDepartmentGroup(deptGroup);
    }
    
    /**
     * isSuperUserGroup compares against this value, so only the group with id 1 counts as super
     * user, whatever its name is.
     */
    public static final int SUPER_USER_GROUP_ID = 1;
    private static final String DEVELOPER_GROUP_NAME = "Developer";
    public static final int IS_NOT_DEPARTMENT_GROUP = 0;
    public static final int IS_DEPARTMENT_GROUP = 1;
    
    private static final String STRING_FORMAT = "Group id: {0, number, #######}\nname: {1}\ndescription: {2}\nisDepartmentGroup: {3}\nupdateByUsername: {4}\nlastUpdate: {5, date, yyyy/MM/dd}";
    
    private String _name;
    private String _description;
    private boolean _departmentGroup;

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public boolean isDepartmentGroup() {
        return _departmentGroup;
    }
    
    /**
     * The match is on the exact, case-sensitive name, so "developer" would not count.
     */
    public boolean isDeveloperGroup() {
        boolean result = DEVELOPER_GROUP_NAME.equals(getName());
        
        return result;
    }

    public void setDepartmentGroup(boolean departmentGroup) {
        this._departmentGroup = departmentGroup;
    }

    /**
     * The id is used rather than the name, so renaming group 1 does not change this result.
     */
    public boolean isSuperUserGroup() {
        boolean result = (SUPER_USER_GROUP_ID == getId());
        
        return result;
    }

    /**
     * The department flag is formatted as true or false. A blank description or updater prints as
     * "<null>".
     */
    public String toString() {
        final String result = MessageFormat.format(STRING_FORMAT, 
            getId(),
            getName(),
            StringHelper.hasText(getDescription())?getDescription(): "<null>",
            isDepartmentGroup(),
            StringHelper.hasText(getUpdatedByUsername())?getUpdatedByUsername(): "<null>",
            getTimestamp()
        );
        
        return result;
    }

}
