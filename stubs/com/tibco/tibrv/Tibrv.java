/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: opening
 * and closing the bus library, counted: it closes, and its transports with it, when every open has
 * been closed.
 */
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

public class Tibrv {

	private static int opened;
	private static final TibrvQueue DEFAULT_QUEUE = new TibrvQueue();
	private static final List<TibrvTransport> TRANSPORTS = new ArrayList<TibrvTransport>();

	/**
	 * Ignores implementation, which in Rendezvous picks native or Java.
	 */
	public static synchronized void open(int implementation) throws TibrvException {
		opened++;
	}

	public static synchronized void close() throws TibrvException {
		if (opened > 0 && --opened == 0) {
			for (TibrvTransport transport : new ArrayList<TibrvTransport>(TRANSPORTS)) {
				transport.destroy();
			}
		}
	}

	public static TibrvQueue defaultQueue() {
		return DEFAULT_QUEUE;
	}

	static synchronized void opened(TibrvTransport transport) {
		TRANSPORTS.add(transport);
	}

	static synchronized void closed(TibrvTransport transport) {
		TRANSPORTS.remove(transport);
	}
}
