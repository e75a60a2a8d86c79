/*
 * Serializable holder for a queue's name and its current and pending message counts. It also
 * defines String constants for the runtime object names and the three attribute names listed in
 * attributes.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;

public class JMSQueue implements Serializable {
	private static final long serialVersionUID = -1313146369329979116L;

	public static final String RUNTIME_OBJECT_NAME="JMSRuntime";
	public static final String SERVERS_OBJECT_NAME="JMSServers";
	public static final String QUEUE_OBJECT_NAME="Destinations";

	public static final String ATTRIBUTE_MESSAGES_CURRENT_COUNT="MessagesCurrentCount";
	public static final String ATTRIBUTE_MESSAGES_PENDING_COUNT="MessagesPendingCount";
    public static final String ATTRIBUTE_NAME="Name";

    public static final String[] attributes = new String[] {
    	ATTRIBUTE_MESSAGES_CURRENT_COUNT, ATTRIBUTE_MESSAGES_PENDING_COUNT,
		ATTRIBUTE_NAME
    };

    private String name = "";
	/**
	 * Both counts default to 0L. The getters and setters use Long, so a null set here is returned
	 * as null and printed as "null" by toString.
	 */
	private Long messagesPendingCount = 0L;
	private Long messagesCurrentCount = 0L;

	public Long getMessagesCurrentCount() {
		return messagesCurrentCount;
	}

	public Long getMessagesPendingCount() {
		return messagesPendingCount;
	}

	public String getName() {
		return name;
	}

	public void setMessagesCurrentCount(Long messagesCurrentCount) {
		this.messagesCurrentCount = messagesCurrentCount;
	}

	public void setMessagesPendingCount(Long messagesPendingCount) {
		this.messagesPendingCount = messagesPendingCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gives, for example, "JMSQueue: Name=q CurrentCount=5 PendingCount=2" for name q with counts
	 * 5 and 2.
	 */
	@Override
    public String toString() {
        String text = "JMSQueue: "
        		+ "Name=" + name
        		+ " CurrentCount=" + messagesCurrentCount
        		+ " PendingCount=" + messagesPendingCount;

        return text;
    }
}
