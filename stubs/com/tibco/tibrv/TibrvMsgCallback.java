/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: what a
 * listener's queue calls for each message it dispatches.
 */
package com.tibco.tibrv;

public interface TibrvMsgCallback {
	void onMsg(TibrvListener listener, TibrvMsg msg);
}
