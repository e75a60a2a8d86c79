/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: a
 * queue of received messages waiting for dispatch to their listeners' callbacks.
 */
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;

public class TibrvQueue {

	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	void put(TibrvListener listener, TibrvMsg msg) {
		events.add(new Object[] {listener, msg});
	}

	// Dispatches at most one waiting message on the calling thread; false when none was waiting
	public boolean poll() throws TibrvException {
		Object[] event = events.poll();
		if (event == null) {
			return false;
		}
		TibrvListener listener = (TibrvListener) event[0];
		listener.getCallback().onMsg(listener, (TibrvMsg) event[1]);
		return true;
	}
}
