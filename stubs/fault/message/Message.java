/*
 * Stand-in for the alert system's message classes (not available here), carried on the
 * com.tibco.tibrv bus stand-in: a message
 * that travels as a TibrvMsg.
 */
package fault.message;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

public interface Message {
	TibrvMsg toTibrvMsg() throws TibrvException;
}
