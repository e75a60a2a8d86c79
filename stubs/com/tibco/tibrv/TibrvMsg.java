/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: a
 * message: its send and reply subjects and its fields in order. A field's data may be another
 * message.
 */
package com.tibco.tibrv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TibrvMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<TibrvMsgField> fields = new ArrayList<TibrvMsgField>();
	private String sendSubject;
	private String replySubject;

	/**
	 * Any data is accepted; Rendezvous's add throws TibrvException for types it cannot encode.
	 */
	public void add(String name, Object data) {
		fields.add(new TibrvMsgField(name, data));
	}

	// The data of the first field of that name, or null
	public Object get(String name) {
		for (TibrvMsgField field : fields) {
			if (field.name.equals(name)) {
				return field.data;
			}
		}
		return null;
	}

	public int getNumFields() {
		return fields.size();
	}

	public TibrvMsgField getFieldByIndex(int index) throws TibrvException {
		if (index < 0 || index >= fields.size()) {
			throw new TibrvException("No field at index " + index);
		}
		return fields.get(index);
	}

	public String getSendSubject() {
		return sendSubject;
	}

	public void setSendSubject(String sendSubject) {
		this.sendSubject = sendSubject;
	}

	public String getReplySubject() {
		return replySubject;
	}

	public void setReplySubject(String replySubject) {
		this.replySubject = replySubject;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("{");
		for (TibrvMsgField field : fields) {
			result.append(result.length() > 1 ? ", " : "").append(field.name).append('=').append(field.data);
		}
		return result.append('}').toString();
	}
}
