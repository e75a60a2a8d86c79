/*
 * Builds one transaction log entry from a JDBC ResultSet row. It resolves the host name to a
 * ServerEnum and rounds the end time down to the minute, so that OneMinuteSummary can group
 * entries by that minute value. The constructor throws when the host name is null, empty or not a
 * configured server, so every constructed item has a non-null server. compareTo orders items by
 * their log id.
 */
package com.evdafen.sa.opsconsoleclarify.dataobjects;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class TransactionLogItem implements Serializable, Comparable<TransactionLogItem>
{
// -----------------------------------------------------------------------------
// Data members
// -----------------------------------------------------------------------------
/**
 * Serial ID
 */
private static final long serialVersionUID = -6035021815551497214L;


/**
 * Log id; it is the sort key for compareTo and the id quoted in the constructor's error messages.
 */
private long eid;
private Date endDate;
/**
 * End time with seconds and milliseconds zeroed, in epoch milliseconds.
 */
private long endDateMinute;
/**
 * Not set by the ResultSet constructor, so it stays 0 unless setStartDateMinute is called.
 */
private long startDateMinute;
private long transactionTime;
private String event;
private ServerEnum server;
private String className;
private String requestObject;
private String responseCode;
private String responseText;
private String requester;
private String callingApp;
private String callingIpAddress;
private String proxyUser;
private String secondaryEvent;
private String objectId;
private long rowCount;

private String hostName;

public TransactionLogItem(ResultSet resultSet) throws Exception
{
	// Read first so that the exceptions thrown below can quote the EID.
	long eid = resultSet.getLong("LOG_EID");
	setEid(eid);
	
	long transactionTime = resultSet.getLong("TRANSACTION_TIME");
	setTransactionTime(transactionTime);

	String event = resultSet.getString("EVENT");
	setEvent(event);

	String className = resultSet.getString("CLASSNAME");
	setClassName(className);

	String hostName = resultSet.getString("HOST_NAME");
	setHostName(hostName);
	// Rejecting an empty string also keeps it from matching a server whose host property was
	// missing, since such hosts are stored as empty strings.
	if(hostName != null && hostName.length() > 0)
	{
		// Set the server enum using the host name.
		server = ServerEnum.getServerEnum(hostName);
		if (server == null)
		{
			// The message carries both the EID and the unmatched host name, so the offending row
			// can be located.
			throw new Exception("Unknown server hostName.  EID=" + getEid() + "  hostName=" + hostName);
		}
		setServer(server);
	}
	else
	{
		throw new Exception("Host_name is null.  EID=" + getEid());
	}
	
	String responseCode = resultSet.getString("RESPONSE_CODE");
	setResponseCode(responseCode);

	String responseText = resultSet.getString("RESPONSE_TEXT");
	setResponseText(responseText);

	String requester = resultSet.getString("REQUESTING_USER");
	setRequester(requester);

	String requestObject = resultSet.getString("REQUEST_OBJECT");
	setRequestObject(requestObject);

	// Timestamp is a Date subclass, so it is stored as is; a NULL DATE_TIME leaves endDate null,
	// and the next line then throws NullPointerException.
	Timestamp endTimestamp = resultSet.getTimestamp("DATE_TIME"); 
	setEndDate(endTimestamp);
	
	long endDateMinute = trimDateToMinute(endDate.getTime());
	setEndDateMinute(endDateMinute);
	
	String callingApp = resultSet.getString("CALLING_APP");
	setCallingApp(callingApp); 
	
	String callingIpAddress = resultSet.getString("CALLING_IP_ADDRESS");
	setCallingIpAddress(callingIpAddress); 
	
	String proxyUser = resultSet.getString("PROXY_USER");
	setProxyUser(proxyUser); 
	
	String secondaryEvent = resultSet.getString("SECONDARY_EVENT");
	setSecondaryEvent(secondaryEvent); 
	
	String objectId = resultSet.getString("OBJECT_ID");
	setObjectId(objectId); 
	
	// getLong yields 0 when ROW_COUNT is NULL.
	long rowCount = resultSet.getLong("ROW_COUNT");
	setRowCount(rowCount); 

}

/**
 * Uses a calendar in the default time zone and zeroes only seconds and milliseconds; for example,
 * 12:34:56.789 becomes 12:34:00.000.
 */
private long trimDateToMinute(long input)
{
	Calendar c = Calendar.getInstance();
	c.setTimeInMillis(input);
	c.set(Calendar.SECOND, 0);
	c.set(Calendar.MILLISECOND, 0);
	return c.getTimeInMillis();
}


public long getEid()
{
	return eid;
}

public void setEid(long eid)
{
	this.eid = eid;
}

public Date getEndDate()
{
	return endDate;
}

public void setEndDate(Date endDate)
{
	this.endDate = endDate;
}

public long getEndDateMinute()
{
	return endDateMinute;
}

public void setEndDateMinute(long endDateMinute)
{
	this.endDateMinute = endDateMinute;
}


public long getStartDateMinute()
{
	return startDateMinute;
}

public void setStartDateMinute(long startDateMinute)
{
	this.startDateMinute = startDateMinute;
}

public long getTransactionTime()
{
	return transactionTime;
}

public void setTransactionTime(long transactionTime)
{
	this.transactionTime = transactionTime;
}

public String getEvent()
{
	return event;
}

public void setEvent(String event)
{
	this.event = event;
}

public ServerEnum getServer()
{
	return server;
}

public void setServer(ServerEnum server)
{
	this.server = server;
}

public String getClassName()
{
	return className;
}

public void setClassName(String className)
{
	this.className = className;
}

public String getResponseCode()
{
	return responseCode;
}

public void setResponseCode(String responseCode)
{
	this.responseCode = responseCode;
}

public String getResponseText()
{
	return responseText;
}

public void setResponseText(String responseText)
{
	this.responseText = responseText;
}

public String getRequester()
{
	return requester;
}

public void setRequester(String requester)
{
	this.requester = requester;
}

public String getRequestObject()
{
	return requestObject;
}

public void setRequestObject(String requestObject)
{
	this.requestObject = requestObject;
}

public String getCallingApp()
{
	return callingApp;
}

public void setCallingApp(String callingApp)
{
	this.callingApp = callingApp;
}

public String getCallingIpAddress()
{
	return callingIpAddress;
}


public void setCallingIpAddress(String callingIpAddress)
{
	this.callingIpAddress = callingIpAddress;
}

public String getProxyUser()
{
	return proxyUser;
}

public void setProxyUser(String proxyUser)
{
	this.proxyUser = proxyUser;
}

public String getSecondaryEvent()
{
	return secondaryEvent;
}

public void setSecondaryEvent(String secondaryEvent)
{
	this.secondaryEvent = secondaryEvent;
}

public String getObjectId()
{
	return objectId;
}

public void setObjectId(String objectId)
{
	this.objectId = objectId;
}

public long getRowCount()
{
	return rowCount;
}

public void setRowCount(long rowCount)
{
	this.rowCount = rowCount;
}

public String getHostName()
{
	return hostName;
}

public void setHostName(String hostName)
{
	this.hostName = hostName;
}

@Override
public int compareTo(TransactionLogItem otherItem)
{
	// Ascending by eid using Long.compareTo, so items with equal eids compare as 0 even if their
	// other fields differ.
	int result = Long.valueOf(getEid()).compareTo(otherItem.getEid());
	return result;
}


}
