/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: a
 * transport through the agent at host:port, reached like a daemon; its service is the port.
 */
package com.tibco.tibrv;

public class TibrvRvaTransport extends TibrvTransport {

	public TibrvRvaTransport(String host, int port) throws TibrvException {
		super(String.valueOf(port), host, port);
	}
}
