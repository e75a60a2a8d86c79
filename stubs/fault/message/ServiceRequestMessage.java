/*
 * Stand-in for the alert system's message classes (not available here), carried on the
 * com.tibco.tibrv bus stand-in: a
 * service request of a type with its items in order (messages, numbers, strings). As a TibrvMsg
 * it is a field "type" and one field "item" per item; an item message travels as its TibrvMsg and
 * comes back as a Message of it.
 */
package fault.message;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestMessage {

	private final ServiceRequestType serviceRequestType;
	private final List<Object> messages = new ArrayList<Object>();

	public ServiceRequestMessage(ServiceRequestType serviceRequestType) {
		this.serviceRequestType = serviceRequestType;
	}

	public ServiceRequestMessage(TibrvMsg msg) throws TibrvException {
		try {
			serviceRequestType = ServiceRequestType.valueOf((String) msg.get("type"));
		} catch (RuntimeException e) {
			throw new TibrvException("Not a service request: " + msg, e);
		}
		for (int i = 0; i < msg.getNumFields(); i++) {
			if ("item".equals(msg.getFieldByIndex(i).name)) {
				final Object item = msg.getFieldByIndex(i).data;
				messages.add(item instanceof TibrvMsg ? (Message) () -> (TibrvMsg) item : item);
			}
		}
	}

	public void addMessage(Object message) {
		messages.add(message);
	}

	public ServiceRequestType getServiceRequestType() {
		return serviceRequestType;
	}

	public List<Object> getMessages() {
		return messages;
	}

	public TibrvMsg toTibrvMsg() throws TibrvException {
		TibrvMsg msg = new TibrvMsg();
		msg.add("type", serviceRequestType.name());
		for (Object message : messages) {
			msg.add("item", message instanceof Message ? ((Message) message).toTibrvMsg() : message);
		}
		return msg;
	}
}
