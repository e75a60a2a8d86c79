/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: a
 * transport through the daemon that "daemon" names as tcp:[host:]port (default tcp:7500 on this
 * machine). The network is not used.
 */
package com.tibco.tibrv;

public class TibrvRvdTransport extends TibrvTransport {

	public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException {
		this(service, (daemon == null || daemon.isEmpty() ? "tcp:7500" : daemon).split(":"));
	}

	private TibrvRvdTransport(String service, String[] daemon) throws TibrvException {
		super(service, daemon.length > 2 ? daemon[1] : "127.0.0.1", Integer.parseInt(daemon[daemon.length - 1]));
	}
}
