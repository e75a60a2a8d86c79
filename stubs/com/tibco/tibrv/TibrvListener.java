/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: a
 * subscription of a transport to a subject; its messages go to the queue for dispatch.
 */
package com.tibco.tibrv;

public class TibrvListener {

	private final TibrvQueue queue;
	private final TibrvMsgCallback callback;

	/**
	 * Drops closure, which Rendezvous returns from getClosure().
	 */
	public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport, String subject, Object closure) throws TibrvException {
		if (transport == null) {
			throw new TibrvException("No transport");
		}
		this.queue = queue;
		this.callback = callback;
		transport.subscribe(subject, this::deliver);
	}

	TibrvMsgCallback getCallback() {
		return callback;
	}

	void deliver(TibrvMsg msg) {
		queue.put(this, msg);
	}
}
