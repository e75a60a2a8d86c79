/*
 * Represents a Clarify user built either from a JDBC ResultSet row or from scratch. It holds lists
 * of group and queue records and of wipbin names, which callers fill later through the list
 * setters or by adding to the lists the getters return. The ResultSet constructor runs the
 * no-argument constructor first, so the lists exist before any column is read. It then overwrites
 * the login, email and work group defaults with the column values. toString reduces groups and
 * queues to their names before formatting.
 */
package com.evdafen.sa.opsconsoleclarify.dataobjects;

import com.evdafen.sa.utils.StringHelper;

import java.io.Serializable;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Clarify user record; the ResultSet constructor fills only scalar fields, leaving groups, queues
 * and wipbins empty.
 */
public class ClarifyUser implements Serializable
{
// -----------------------------------------------------------------------------
// Data members
// -----------------------------------------------------------------------------
/**
 * Serial ID
 */
private static final long serialVersionUID = -4452797003419428100L;

private static final String ID_FORMATTER = "#########";
private static final String STRING_FORMAT =
   "Clarify user id: {0, number, " + ID_FORMATTER + "}\n" +
   "name: {1}\n" +
   "Nt login: {2}\n" +
   "Status: {3}\n" +
   "Email: {4}\n" +
   "Groups: {5}\n" +
   "Queues: {6}\n" +
   "Wipbins: {7}";

/**
 * Empty-string defaults used by the no-argument constructor; the ResultSet constructor replaces
 * them with whatever getString returns, which is null for a SQL NULL column.
 */
private static final String DEFAULT_CLARIFY_USERNAME = "";
private static final String DEFAULT_EMAIL = "";
private static final String DEFAULT_WORKGROUP = "";

private Integer          _objId;
private String           _ntLogin;
private String           _clarifyLogin;
private String           _status;
private String           _workGroup;
private String           _email;
/**
 * Package-private, so classes in this package can read or replace these lists without going
 * through the setters.
 */
List<ClarifyQueue>       _groups;
List<ClarifyQueue>       _queues;
List<String>             _wipbins;

/**
 * Starts from the no-argument constructor's empty lists and defaults, then reads the row.
 */
public ClarifyUser(ResultSet resultSet) throws Exception
{
	this();
	// getInt yields 0 for a SQL NULL id.
	int ObjId = resultSet.getInt("ObjId");
	setObjId(ObjId);
	
	String clarifyLogin = resultSet.getString("ClarifyLogin");
	setClarifyLogin(clarifyLogin);
	
	String status = resultSet.getString("Status");
	setStatus(status);
	
	String ntLogin = resultSet.getString("NtLogin");
	setNtLogin(ntLogin);
	
	String email = resultSet.getString("e_mail");
	setEmail(email);
	
	String workGroup = resultSet.getString("work_group");
	setWorkGroup(workGroup);		
}

public ClarifyUser()
{
	// Initial capacity 0; the lists grow as callers add to them. NtLogin, status and objId are
	// left null here.
	_groups = new ArrayList<ClarifyQueue>(0);
	_queues = new ArrayList<ClarifyQueue>(0);
	_wipbins = new ArrayList<String>(0);
	
	setClarifyLogin(DEFAULT_CLARIFY_USERNAME);
	setWorkGroup(DEFAULT_WORKGROUP);
	setEmail(DEFAULT_EMAIL);
		
}

public String getClarifyLogin()
{
   return(_clarifyLogin);
}

public List<ClarifyQueue> getGroups()
{
   return(_groups);
}

public Integer getObjId()
{
   return(_objId);
}

public String getNtLogin()
{
   return(_ntLogin);
}


public List<ClarifyQueue> getQueues()
{
   return(_queues);
}

public String getStatus()
{
   return(_status);
}

public List<String> getWipbins()
{
   return(_wipbins);
}

public void setClarifyLogin(String clarifyLogin)
{
   this._clarifyLogin = clarifyLogin;
}

/**
 * Stores the caller's list itself, so later changes the caller makes to it show up in this user,
 * and getGroups hands back that same list.
 */
public void setGroups(List<ClarifyQueue> groups)
{
   this._groups = groups;
}

public void setObjId(Integer objId)
{
   this._objId = objId;
}

public void setNtLogin(String ntLogin)
{
   this._ntLogin = ntLogin;
}

public void setQueues(List<ClarifyQueue> queues)
{
   this._queues = queues;
}

public void setStatus(String status)
{
   this._status = status;
}

public void setWipbins(List<String> wipbins)
{
   this._wipbins = wipbins;
}

public String getWorkGroup()
{
   return(_workGroup);
}

public void setWorkGroup(String workGroup)
{
   this._workGroup = workGroup;
}

@Override
public String toString()
{
   // Names are collected in list order, so the text follows the order in which groups were added.
   List<String> groups = new ArrayList<String>(getGroups().size());
   for (ClarifyQueue q : getGroups())
   {
	   groups.add(q.getName());
   }
   
   List<String> queues = new ArrayList<String>(getQueues().size());
   for(ClarifyQueue q : getQueues())
   {
	   queues.add(q.getName());
   }
   
   String groupNames = StringHelper.makeCommaSeparatedList(groups);
   String queueNames = StringHelper.makeCommaSeparatedList(queues);
   // The work group is not part of the text.
   String wipbins = StringHelper.makeCommaSeparatedList(getWipbins());
   
   // objId goes through the "#########" number pattern, which has no grouping separators; the
   // other arguments are inserted as text.
   String result =
      MessageFormat.format(STRING_FORMAT,
    		  getObjId(),
    		  getClarifyLogin(),
    		  getNtLogin(),
    		  getStatus(),
    		  getEmail(),
    		  groupNames,
    		  queueNames,
    		  wipbins);
   
   return(result);
}

public void setEmail(String email) {
	this._email = email;
}

public String getEmail() {
	return _email;
}

}
