/*
 * Stand-in for the alert system's message classes (not available here), carried on the
 * com.tibco.tibrv bus stand-in: the kinds of
 * service request: a search for alerts, and the header, list and trailer of its answer.
 */
package fault.message;

public enum ServiceRequestType {
	FS_SEARCH_ALERTS, CB_ALERT_SET_HEADER, CB_ALERT_SET_LIST, CB_ALERT_SET_TRAILER
}
