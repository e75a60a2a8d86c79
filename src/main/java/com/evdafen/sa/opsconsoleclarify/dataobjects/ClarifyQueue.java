/*
 * Holds one queue or group row read from a JDBC ResultSet, with getters and setters, and renders
 * its id, name and description as text. The constructor reads four named columns and always marks
 * the record as a queue. A caller that needs a group must call setGroup(Boolean.TRUE) afterwards.
 * isQueue always returns the opposite of isGroup.
 */
package com.evdafen.sa.opsconsoleclarify.dataobjects;

import java.io.Serializable;
import java.sql.ResultSet;
import java.text.MessageFormat;

public class ClarifyQueue implements Serializable
{
// -----------------------------------------------------------------------------
// Data members
// -----------------------------------------------------------------------------
/**
 * Serial ID
 */
private static final long serialVersionUID = -5452751530760031196L;

/**
 * DecimalFormat pattern with no grouping character, so an id of 1234567 prints as "1234567" rather
 * than "1,234,567".
 */
private static final String ID_FORMATTER = "#########";
private static final String STRING_FORMAT =
   "Clarify Queue id: {0, number, " + ID_FORMATTER + "}\n" +
   "Name: {1}\n" +
   "Description: {2}";
   
private Integer _objId;
private String  _name;
private String  _uppercaseName;
private String  _description;
private Boolean _group;

public ClarifyQueue(ResultSet resultSet) throws Exception
{
	// getInt yields 0 when the column is SQL NULL, so a missing id becomes 0 rather than null.
	int ObjId = resultSet.getInt("ObjId");
	setObjId(ObjId);
	
	String name = resultSet.getString("Name");
	setName(name);
	
	String uppercaseName = resultSet.getString("UpperCaseName");
	setUppercaseName(uppercaseName);
	
	String description = resultSet.getString("Description");
	setDescription(description);
	
	setGroup(Boolean.FALSE);
}

public String getDescription()
{
   return(_description);
}

public String getName()
{
   return(_name);
}

public Integer getObjId()
{
   return(_objId);
}

public String getUppercaseName()
{
	return(_uppercaseName);
}

public Boolean isGroup()
{
   return(_group);
}

public Boolean isQueue()
{
   return(! isGroup());
}

public void setDescription(String description)
{
   this._description = description;
}

public void setGroup(Boolean group)
{
   this._group = group;
}

public void setName(String name)
{
   this._name = name;
}

public void setObjId(Integer objId)
{
   this._objId = objId;
}

public void setUppercaseName(String uppercaseName)
{
	_uppercaseName = uppercaseName;
}

@Override
public String toString()
{
   String result =
      MessageFormat.format(STRING_FORMAT,
                           getObjId(),
                           getName(),
                           getDescription());
   return(result);
}
}
