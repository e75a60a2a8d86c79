/*
 * Stand-in for the ticketing services' client library (not available here): a ticketing-console response
 * element, whose response object is its text.
 */
package level3.clarify.ticketingservices.dataobjects;

import level3.clarify.common.dataobjects.ClientResponseElementDO;

public class TicketingConsoleResponseElementDO extends ClientResponseElementDO {
	private static final long serialVersionUID = 1L;

	private final String response;

	public TicketingConsoleResponseElementDO(String response) {
		super(response);
		this.response = response;
	}

	public Object getResponse() {
		return response;
	}
}
