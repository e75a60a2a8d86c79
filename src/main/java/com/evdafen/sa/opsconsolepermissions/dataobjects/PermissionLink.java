/*
 * Links one permission definition to an application, group or user, identified by linkType plus
 * linkId, and records whether it is allowed and for which application. In the result set the link
 * type is a 1-based integer, which setLinkType(int) converts to a Permission.Source.
 * getLinkTypeAsInt converts it back for storage. clone(PermissionLink) copies another link into
 * this object.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;
import java.text.MessageFormat;

public class PermissionLink extends PersistableObject {
    private static final long serialVersionUID = -6860626942212661344L;
    
    public PermissionLink() {
    }
    
    /**
     * The permission id is read from the permissionDefId column.
     */
    public PermissionLink(ResultSet resultSet) throws Exception {
        super(resultSet);
        
        int permissionId = resultSet.getInt("permissionDefId");
        setPermissionId(permissionId);
        
        // The integer code goes through setLinkType(int), so a code outside 1 to 3 fails here
        // while the row is being read.
        int linkType = resultSet.getInt("linkType");
        setLinkType(linkType);
        
        int linkId = resultSet.getInt("linkId");
        setLinkId(linkId);
        
        int applicationId = resultSet.getInt("applicationId");
        setApplicationId(applicationId);
        
        boolean allowed = resultSet.getBoolean("allowed");
        setAllowed(allowed);
    }
    
    /**
     * The receiver is overwritten with source's base fields and link fields, and then returned. No
     * new object is created.
     */
    public PermissionLink clone(PermissionLink source) {
        super.clone(source);
        
        setPermissionId(source.getPermissionId());
        setLinkType(source.getLinkType());
        setLinkId(source.getLinkId());
        setApplicationId(source.getApplicationId());
        setAllowed(source.isAllowed());
        
        return this;
    }

    /**
     * applicationId is not part of this text form. The link type prints as its enum constant name.
     */
    private static final String STRING_FORMAT = "PermissionLink id: {0, number, #######}\npermission id: {1, number, #######}\nlink id: {2, number, #######}\nlink type: {3}\nallowed: {4}\nupdateByUsername: {5}\nlastUpdate: {6, date, yyyy/MM/dd}";
    
    private int _permissionId;
    private Permission.Source _linkType;
    private int _linkId;
    private int _applicationId;
    private boolean _allowed;
    
    public boolean isAllowed() {
        return _allowed;
    }

    public void setAllowed(boolean allowed) {
        this._allowed = allowed;
    }
    
    public int getLinkId() {
        return _linkId;
    }

    public void setLinkId(int linkId) {
        this._linkId = linkId;
    }

    public Permission.Source getLinkType() {
        return _linkType;
    }
    
    /**
     * This is the inverse of setLinkType(int): Group has ordinal 1 and gives 2. The link type must
     * be set first, because a null type throws NullPointerException.
     */
    public int getLinkTypeAsInt() {
        int result = getLinkType().ordinal() + 1;
        
        return result;
    }

    /**
     * The code is 1-based: 1 maps to Application, 2 to Group and 3 to User. A value of 0 or above
     * 3 throws ArrayIndexOutOfBoundsException.
     */
    public void setLinkType(int linkType) {
        this._linkType = Permission.Source.values()[linkType -1];
    }

    public void setLinkType(Permission.Source linkType) {
        this._linkType = linkType;
    }

    public int getPermissionId() {
        return _permissionId;
    }

    public void setPermissionId(int permissionId) {
        this._permissionId = permissionId;
    }
    
    public int getApplicationId() {
        return _applicationId;
    }

    public void setApplicationId(int applicationId) {
        this._applicationId = applicationId;
    }
    
    /**
     * The allowed flag is written as the literal strings "true" or "false".
     */
    public String toString() {
        final String result = MessageFormat.format(STRING_FORMAT, 
            getId(),
            getPermissionId(),
            getLinkId(),
            getLinkType(),
            isAllowed()?"true":"false",
            StringHelper.hasText(getUpdatedByUsername())?getUpdatedByUsername(): "<null>",
            getTimestamp()
        );
        
        return result;
    }
}
