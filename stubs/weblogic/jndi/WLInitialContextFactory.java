/*
 * Stand-in for WebLogic's JNDI context factory (WebLogic is not available here). The provider URL
 * t3://host:port names the RMI registry of the WebLogic stand-in (standin.WebLogicDomain); lookup
 * finds a name there, e.g. the ticketing EJB's home under "ejb/ClientRequest".
 */
package weblogic.jndi;

import java.net.URI;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		// Only the provider URL is read; WebLogic also authenticates with the given credentials.
		final URI server = URI.create((String) environment.get(Context.PROVIDER_URL));
		return new InitialContext(true) {
			@Override
			public Object lookup(String name) throws NamingException {
				try {
					return LocateRegistry.getRegistry(server.getHost(), server.getPort()).lookup(name);
				} catch (Exception e) {
					NamingException failure = new NamingException(name + " not found at " + server);
					failure.setRootCause(e);
					throw failure;
				}
			}
		};
	}
}
