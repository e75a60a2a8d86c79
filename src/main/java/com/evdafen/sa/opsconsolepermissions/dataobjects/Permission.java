/*
 * Holds a named permission that belongs to an application, with an allowed flag and a Source
 * telling whether it came from the application, a group or a user. Name, description,
 * applicationId and allowed come from a result-set row, but the source is never read there and
 * stays null until setSource is called. clone(Permission) copies another permission into this
 * object. compareTo orders permissions by name, for sorting.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;
import java.text.MessageFormat;

public class Permission extends PersistableObject implements Comparable<Permission> {
    private static final long serialVersionUID = 3228466318098286254L;
    
    /**
     * PermissionLink stores link types as ordinal plus one, so Application is 1, Group is 2 and
     * User is 3. Reordering or inserting constants changes what stored codes mean.
     */
    public static enum Source { Application, Group, User }
    
    /**
     * The permission name comes from the column called "permission", not "name".
     */
    public Permission(ResultSet resultSet) throws Exception {
        super(resultSet);
        
        int applicationId = resultSet.getInt("applicationId");
        setApplicationId(applicationId);
        
        String name = resultSet.getString("permission");
        setName(name);
        
        String description = resultSet.getString("description");
        setDescription(description);
        
        boolean allowed = resultSet.getBoolean("allowed");
        setAllowed(allowed);
    }
    
    public Permission() {
    }
    
    private static final String STRING_FORMAT = "Permission id: {0, number, #######}\nname: {1}\ndescription: {2}\napplicationId: {3, number, #######}\nallowed: {4}\nsource: {5}\nupdateByUsername: {6}\nlastUpdate: {7, date, yyyy/MM/dd}";
    public static final String PERMISSION_NAME_ACCESS = "Access";
    
    private int _applicationId;
    private String _name;
    private String _description;
    private boolean _allowed;
    private Source _source;
    
    /**
     * This overload copies into the receiver and returns it; it does not create a new object. The
     * base-class part is copied first, then every field declared here, including source.
     */
    public Permission clone( Permission source ) {
        super.clone(source);
        
        setApplicationId(source.getApplicationId());
        setName(source.getName());
        setDescription(source.getDescription());
        setAllowed(source.isAllowed());
        setSource(source.getSource());
        
        return this;
    }
  
    /**
     * Permissions are ordered only by name, using case-sensitive String.compareTo. Permissions
     * with the same name in different applications therefore compare as 0. Both names must be
     * non-null.
     */
    public int compareTo(Permission object) {
        final String name1 = getName();
        final String name2 = object.getName();
        
        final int result = name1.compareTo(name2);
        
        return result;
    }
    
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
    
    /**
     * This checks for the exact name "Access".
     */
    public boolean isAccessPermission() {
        boolean result = PERMISSION_NAME_ACCESS.equals(getName());
        
        return result;
    }

    public final boolean isAllowed() {
        return _allowed;
    }

    public final void setAllowed(boolean allowed) {
        this._allowed = allowed;
    }

    public int getApplicationId() {
        return _applicationId;
    }

    public void setApplicationId(int applicationId) {
        this._applicationId = applicationId;
    }
    
    /**
     * An unset source prints as "<unknown>" and a set one prints its constant name, for example
     * "Group".
     */
    public String toString() {
        final String result = MessageFormat.format(STRING_FORMAT, 
            getId(),
            getName(),
            StringHelper.hasText(getDescription())?getDescription(): "<null>",
            getApplicationId(),
            isAllowed(),
            (getSource() != null)?getSource().name():"<unknown>",
            StringHelper.hasText(getUpdatedByUsername())?getUpdatedByUsername(): "<null>",
            getTimestamp()
        );
        
        return result;
    }

    public Source getSource() {
        return _source;
    }

    public void setSource(Source source) {
        this._source = source;
    }

}
