/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: one
 * named field of a message.
 */
package com.tibco.tibrv;

import java.io.Serializable;

public class TibrvMsgField implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public Object data;

	public TibrvMsgField(String name, Object data) {
		this.name = name;
		this.data = data;
	}
}
