/*
 * Stand-in for the ticketing services' client library (not available here): the home of the ticketing
 * EJB that ejb/ClientRequest names, here an RMI remote object of standin.WebLogicDomain.
 */
package level3.clarify.ticketingservices.ejb.session;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ClientRequestHome extends Remote {
	ClientRequest create() throws RemoteException;
}
