/*
 * Stand-in for the ticketing services' client library (not available here): the ticketing EJB: it takes a
 * serialized ClientRequestDO and answers with a ClientResponseDO.
 */
package level3.clarify.ticketingservices.ejb.session;

import java.rmi.Remote;
import java.rmi.RemoteException;

import level3.clarify.common.dataobjects.ClientResponseDO;

public interface ClientRequest extends Remote {
	ClientResponseDO processRequest(byte[] request) throws RemoteException;

	void remove() throws RemoteException;
}
