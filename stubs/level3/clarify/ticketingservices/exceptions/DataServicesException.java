/*
 * Stand-in for the ticketing services' client library (not available here): the unchecked failure of a
 * call to the ticketing services.
 */
package level3.clarify.ticketingservices.exceptions;

public class DataServicesException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DataServicesException(String message) {
		super(message);
	}

	public DataServicesException(String message, String code, Throwable cause) {
		super(message + code, cause);
	}
}
