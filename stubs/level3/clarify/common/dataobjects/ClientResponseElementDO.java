/*
 * Stand-in for the ticketing services' client library (not available here): one element of a response:
 * its text.
 */
package level3.clarify.common.dataobjects;

import java.io.Serializable;

public class ClientResponseElementDO implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String responseText;

	public ClientResponseElementDO(String responseText) {
		this.responseText = responseText;
	}

	public String getResponseText() {
		return responseText;
	}
}
