/*
 * Stand-in for the ticketing services' client library (not available here): an answer of the ticketing services
 * that reports no success.
 */
package level3.clarify.ticketingservices.exceptions;

public class NotSuccessResponseCodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotSuccessResponseCodeException(String message) {
		super(message);
	}
}
