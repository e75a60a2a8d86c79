/*
 * Stand-in for the ticketing services' client library (not available here): one element of a request:
 * the event it asks for.
 */
package level3.clarify.common.dataobjects;

import java.io.Serializable;

public class ClientRequestElementDO implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String event;

	public ClientRequestElementDO(String event) {
		this.event = event;
	}

	public String getEvent() {
		return event;
	}
}
