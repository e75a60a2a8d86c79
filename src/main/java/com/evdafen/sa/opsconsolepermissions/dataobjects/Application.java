/*
 * Holds one application record: an id, updater and timestamp from PersistableObject, plus a name
 * and a description. It can be built empty and filled through setters, or read from the current
 * row of a JDBC result set. toString renders the record as a multi-line text block.
 * isPATApplication tells whether this record is the permissions admin tool application, matching
 * on its name.
 */
package com.evdafen.sa.opsconsolepermissions.dataobjects;

import com.evdafen.sa.utils.StringHelper;

import java.sql.ResultSet;
import java.text.MessageFormat;

public class Application extends PersistableObject {
    private static final long serialVersionUID = 3550324269802473937L;
    
    public Application() {
    }
    
    /**
     * The result set must already be positioned on a row that has applicationName and description
     * columns. The base constructor reads the shared columns first.
     */
    public Application(ResultSet resultSet) throws Exception {
        super(resultSet);
        
        String applicationName = resultSet.getString("applicationName");
        setName(applicationName);
        
        String description = resultSet.getString("description");
        setDescription(description);
    }
    
    /**
     * In this pattern, #######, used without grouping, prints the id as plain digits, so 1234567
     * appears as 1234567. The timestamp shows only the date in yyyy/MM/dd form.
     */
    private static final String STRING_FORMAT = "Application id: {0, number, #######}\nname: {1}\ndescription: {2}\nupdateByUsername: {3}\nlastUpdate: {4, date, yyyy/MM/dd}";
    private static final String APPLICATION_NAME_PAT = "Permissions Admin Tool";
    public static final int APPLICATION_ID_PAT = 1;
    
    private String _name;
    private String _description;
    
    /**
     * The check matches the exact, case-sensitive name and does not use APPLICATION_ID_PAT. A null
     * name gives false.
     */
    public boolean isPATApplication() {
        boolean result = APPLICATION_NAME_PAT.equals(getName());
        
        return result;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }
    
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }
    
    public String toString() {
        // A null or blank description or updater is shown as "<null>". The name is passed as is.
        final String result = MessageFormat.format(STRING_FORMAT, 
            getId(),
            getName(),
            StringHelper.hasText(getDescription())?getDescription(): "<null>",
            StringHelper.hasText(getUpdatedByUsername())?getUpdatedByUsername(): "<null>",
            getTimestamp()
        );
        
        return result;
    }
}
