/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: a
 * transport through the daemon on this machine whose port "daemon" names as tcp:port (default
 * tcp:7500). The network is not used.
 */
package com.tibco.tibrv;

public class TibrvRvdTransport extends TibrvTransport {

	public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException {
		// Only tcp:port works; Rendezvous also accepts tcp:host:port.
		super(service, "127.0.0.1", Integer.parseInt((daemon == null || daemon.isEmpty() ? "tcp:7500" : daemon).split(":")[1]));
	}
}
