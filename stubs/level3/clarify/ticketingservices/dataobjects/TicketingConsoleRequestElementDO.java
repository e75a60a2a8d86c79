/*
 * Stand-in for the ticketing services' client library (not available here): a ticketing-console request
 * element: event, parameters, requesting user, access mode and calling application.
 */
package level3.clarify.ticketingservices.dataobjects;

import java.util.HashMap;
import java.util.Map;

import level3.clarify.common.dataobjects.ClientRequestElementDO;

public class TicketingConsoleRequestElementDO extends ClientRequestElementDO {
	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> parms;
	private final String requestingUser;
	private final String access;
	private final String callingApp;

	public TicketingConsoleRequestElementDO(String event, Map<String, String> parms, String requestingUser, String access, String callingApp) {
		super(event);
		this.parms = new HashMap<String, String>(parms);
		this.requestingUser = requestingUser;
		this.access = access;
		this.callingApp = callingApp;
	}

	public Map<String, String> getParms() {
		return parms;
	}

	public String getCallingApp() {
		return callingApp;
	}
}
