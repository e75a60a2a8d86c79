/*
 * Stand-in for the ticketing services' client library (not available here): a request the ticketing services
 * refuse as invalid.
 */
package level3.clarify.ticketingservices.exceptions;

public class DataValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataValidationException(String message) {
		super(message);
	}
}
