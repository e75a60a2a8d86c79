/*
 * Finds remote Cajo services for registered clients and recovers failed remote calls. On the first
 * lookup it times a TCP connect to each configured host, keeps the reachable hosts sorted fastest
 * first, and tries them in that order until a proxy is obtained. Each proxy is then recorded
 * against its client. When handle() receives a connect, missing-object or invocation-target
 * failure, it drops the stale proxy, asks the owning client for a new one through updateService(),
 * and repeats the call on it. The owning client is found from the proxy map, or else from the
 * exception's stack trace.
 */
package com.evdafen.sa.clientsmanager;

import com.evdafen.sa.servicesmanager.IOpsConsoleService;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.ExecutionTimer;

import gnu.cajo.invoke.Remote;
import gnu.cajo.utils.extra.TransparentItemProxy;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CajoClientsManager {
	
	private static final Logger LOGGER = Logger.getLogger(CajoClientsManager.class);

	private static final String CLASS_NAME = "CajoClientsManager";
	/**
	 * Filled by MessageFormat with host, port string and service name, e.g. "hostA", "1198", "Foo"
	 * gives "//hostA:1198/Foo"; the port is passed as a String, so no digit grouping is applied.
	 */
	private static final String SERVICE_URL_FORMAT = "//{0}:{1}/{2}";

	/**
	 * Volatile so the double-checked locking in getInstance() never hands another thread a
	 * reference to a half-built manager.
	 */
	private static volatile CajoClientsManager instance;
	
	/**
	 * Stays null until the first retrieveServiceInstance() call, then is reused for the life of
	 * the manager.
	 */
	private SortedSet<ServerResponseTimeObject> sortedServerAddresses = null;
	private List<String> serverAddresses;
	private String serverPort;
	
	/**
	 * Keyed by the proxy object itself, which is what handle() receives as its service argument.
	 */
	private Map<IOpsConsoleService, IOpsConsoleCajoClient> serviceToClientMap = null;
	/**
	 * Keyed by the client's runtime class name so stack-trace frames can be matched against it.
	 */
	private Map<String, IOpsConsoleCajoClient> clientClassToClientMap = null;

	protected CajoClientsManager() {
		readProperties();
		serviceToClientMap = new HashMap<IOpsConsoleService, IOpsConsoleCajoClient>(1);
		clientClassToClientMap = new HashMap<String, IOpsConsoleCajoClient>(6);
		// Installs this manager as the static handler on TransparentItemProxy, which is how
		// handle() comes to receive failed proxy calls.
		TransparentItemProxy.handler = this;
	}
	
	public static CajoClientsManager getInstance() {
		if (instance == null) {
			synchronized(CajoClientsManager.class) {
				if (instance == null) {
					instance = new CajoClientsManager();
				}
			}
		}
		return instance;
	}

	protected IOpsConsoleCajoClient getClient(Object service) {
		IOpsConsoleCajoClient result = null;
		synchronized (serviceToClientMap) {
			result = serviceToClientMap.get(service);
		}
		return result;
	}

	/**
	 * The keys are copied under the lock, then frames are scanned innermost first. The first frame
	 * whose class name is a registered client class wins; the result is null if no frame matches.
	 */
	protected IOpsConsoleCajoClient getClient(Throwable t) {
		IOpsConsoleCajoClient result = null;
		List<String> clientClassNames = new ArrayList<String>(6);
		
		synchronized (clientClassToClientMap) {
			clientClassNames.addAll(clientClassToClientMap.keySet());
		}
		for (StackTraceElement stackTraceElement : t.getStackTrace()) {
			String className = stackTraceElement.getClassName();
			if (clientClassNames.contains(className)) {
				result = clientClassToClientMap.get(className);
				break;
			}
		}
		return result;
	}

	public Object handle(Object service, Method method, Object[] args,
			Throwable t) throws Throwable {
		// Reduces the Method to its name so both overloads share one dispatch.
		return handle(service, method.getName(), args, t);
	}
	
	public Object handle(Object service, String method, Object[] args, Throwable t)
			throws Throwable {
		// A null throwable means there is nothing to recover, so null is returned and no call is
		// made.
		if (t == null) {
			return null;
		}
		LOGGER.info(CLASS_NAME + ".handle() Entry.  Method = " + method + ".  Exception = " + t.getMessage());
		Object result = null;
		// Only these three exception types are retried; UnmarshalException and every other type
		// are rethrown unchanged.
		if (t instanceof ConnectException) {
			result = reconnectAndInvoke(service, method, args, t);
		}
		else if (t instanceof NoSuchObjectException) {
			result = reconnectAndInvoke(service, method, args, t);
		}
		else if (t instanceof InvocationTargetException) {
			result = reconnectAndInvoke(service, method, args, t);
		}
		else if (t instanceof UnmarshalException) {
			// Not recoverable
			throw t;
		}
		else {
			throw t;
		}
		return result;
	}

	// Service must be unregistered out of cache before attempting to re-connect.  
	//
	protected Object reconnectAndInvoke(Object service, String method, Object[] args, Throwable t)
	throws Exception {
		Object result = null;
		// The client must be read before unregister(), because unregister() deletes the very
		// mapping this lookup uses.
		IOpsConsoleCajoClient client = getClient(service);
		unregister(service);
		if (client == null) {
			// Fallback for a proxy that was never registered, found through the calling client's
			// class in the stack.
			client = getClient(t);
		}
		
		if (client == null)  {
			// With no owning client there is nothing to reconnect, so the original throwable is
			// wrapped and thrown.
			throw new Exception(t);
		}
		
		try {
			// For AbstractClient subclasses, updateService() goes back through
			// retrieveServiceInstance(), which already registers the proxy; the put on the next
			// line rewrites the same entry.
			IOpsConsoleService newService = client.updateService();
			register(newService, client);
			result = Remote.invoke(newService, method, args);
		}
		catch (Exception e) {
			throw e;
		}
		return result;
	}

	public void register(IOpsConsoleService service, IOpsConsoleCajoClient client) {
		synchronized (serviceToClientMap) {
			serviceToClientMap.put(service, client);
		}
	}

	public void registerClient(IOpsConsoleCajoClient client) {
		// Under the lock that the key-set copy takes; a second client of the same class replaces
		// the first.
		synchronized (clientClassToClientMap) {
			clientClassToClientMap.put(client.getClass().getName(), client);
		}
	}
	
	protected void readProperties() {
		// Comma separated with no trimming, so "a, b" yields " b" with a leading space as the
		// second host.
		String addressList = Configurator.getInstance().getPropertyForActiveEnvironment("CAJO_SERVER_ADDRESSES.");
		String[] addressArray = addressList.split(",");
		serverAddresses = Arrays.asList(addressArray);
		
		serverPort = Configurator.getInstance().getPropertyForActiveEnvironment("CAJO_SERVICE_PORT.");
		// A missing port is only logged here; it is parsed when the first lookup runs.
		if (serverPort == null) {
			LOGGER.fatal("Cajo server port not found in properties");
		}
	}
	
	public IOpsConsoleService retrieveServiceInstance(IOpsConsoleCajoClient client) 
	throws Exception {
		IOpsConsoleService result = null;
		
      // Host order is measured once; later lookups, including reconnects, reuse it without
      // re-probing.
      if (sortedServerAddresses == null) {
			sortedServerAddresses = orderServersByQuickestResponse(serverAddresses, Integer.parseInt(serverPort));
			// An empty set means no configured host accepted a TCP connection within the timeout.
			if (sortedServerAddresses.size() == 0) {
				String addressList = Configurator.getInstance().getPropertyForActiveEnvironment("CAJO_SERVER_ADDRESSES.");
				String message = "Unable to connect to any of these Ops Console Services hosts: " + addressList;
				throw new CannotConnectToAnyOCSServersException(message);
			}
		}
      // We do the lookup in order that the hosts are responding, and choose the first one that responds
		for (ServerResponseTimeObject srto : sortedServerAddresses) {
	      String address = srto.name;
	      String url = MessageFormat.format(SERVICE_URL_FORMAT, address, serverPort, client.getCajoServiceName());
	      try {
	      	LOGGER.info(CLASS_NAME + ".retrieveServiceInstance() server address = " + address + ":" + serverPort);
	         // Any failure here is caught below and the loop moves on to the next-fastest host.
	         result = (IOpsConsoleService) TransparentItemProxy.getItem(url, 
	         		new Class[] {client.getCajoServiceClass()});
	         // Registration lets handle() map a failing proxy back to this client.
	         register(result, client);
	         LOGGER.debug(CLASS_NAME + ".retrieveServiceInstance() server found");
	         // We have a server, break out of loop and return it
	         break;
	      } catch (NotBoundException e) {
	         LOGGER.warn(CLASS_NAME + ".retrieveServiceInstance() Service not available: " + address);
	      } catch (ConnectException e) {
	         LOGGER.warn(CLASS_NAME + ".retrieveServiceInstance() Cajo service not running at " + address);
	      } catch (UnknownHostException e) {
	         LOGGER.warn(CLASS_NAME + ".retrieveServiceInstance() Unknown host: " + address);
	      } catch (Exception e) {
	         LOGGER.warn(CLASS_NAME + ".retrieveServiceInstance() Exception", e);
	      }
      }
		// Null when every host failed; AbstractClient turns a null into an exception naming the
		// service.
		return result;
	}

	protected void unregister(Object service) {
		synchronized (serviceToClientMap) {
			serviceToClientMap.remove(service);
		}
	}

	// Output is ordered from quickest response to slowest; unreachable servers are left out.
	//
	public static SortedSet<ServerResponseTimeObject> orderServersByQuickestResponse(List<String> addresses, int port) {
		SortedSet<ServerResponseTimeObject> result = new TreeSet<ServerResponseTimeObject>();
		LOGGER.info("Ordering servers by response times:");
		for (String address : addresses) {
			Exception exception = null;
			long totalTime = 0;
			int counter = 0;
			// One probe per host; the average below divides by this, so raising it averages
			// several connects.
			int max_counter = 1;
			for (counter = 0 ; counter < max_counter; counter++) {
				
				// Here we use pure Java connection stuff (java.net)
				// We don't need anything fancy, just a simple connection to get round trip response time
				Socket theSock = new Socket();
				try {
					SocketAddress sockaddr = new InetSocketAddress(address, port);
					ExecutionTimer timer = new ExecutionTimer();

					// Connect with 5 sec timeout
					theSock.connect(sockaddr, 5000);
					totalTime += timer.stop();
				} catch (Exception e) {
					exception = e;
					// The first failed attempt marks the host as unreachable and skips its
					// remaining probes.
					break;
				}
				finally {
					if (theSock != null) {
						try {
							theSock.close();
						}
						catch (IOException e1) {
							// Failure to close is ignored
							;
						}
					}
				}
			}
			// If the server is down or unresponsive, bail on it and don't add it to the sorted list
			Long time = exception == null ? new Long(totalTime / max_counter) : null;
         ServerResponseTimeObject srto = new ServerResponseTimeObject(address, time, exception);
			if (exception == null) {
				// The TreeSet orders by compareTo, so two hosts with equal times are both kept
				// because their names differ.
				result.add(srto);
			}
			else {
				LOGGER.error("Ignoring " + srto.toString());
			}
		}
		
		// Display the server list in proper order
		for (ServerResponseTimeObject srto : result) {
			LOGGER.info(srto);
		}
		return result;
	}

	/*************** Inner class definitions ***********************************************************/

	public static class ServerResponseTimeObject implements Comparable<ServerResponseTimeObject> {
		public Long time;
		public String name;
		public Exception exception;
		
		public ServerResponseTimeObject(String name, Long time, Exception exception) {
			this.name = name;
			this.time = time;
			this.exception = exception;
		}

		@Override
		public int compareTo(ServerResponseTimeObject o) {
			// Timed entries sort before untimed ones, e.g. 12 versus 40 gives a negative result,
			// and equal or missing times fall back to the name.
			int result = 0;
			if (time != null) {
				if (o.time != null) {
					result = time.compareTo(o.time);
					// Equal times: use the name so both servers are kept in the sorted set
					if (result == 0) {
						result = name.compareTo(o.name);
					}
				}
				else {
					result = -1;
				}
			}
			else {
				if (o.time != null) {
					result = 1;
				}
				else {
					// Neither has any time data.  Use the name to decide
					result = name.compareTo(o.name);
				}
			}
			return result;
		}
		
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof ServerResponseTimeObject) {
				ServerResponseTimeObject srto = (ServerResponseTimeObject) o;
				// Equality uses the name alone, while ordering uses time first.
				result = name.equals(srto.name);
			}
			return result;
		}
		
		@Override
		public String toString() {
			// Shows the time when one was measured, otherwise the failure, e.g. "Address: hostA
			// time: 12".
			String result = "Address: " + name;
			if (time != null) {
				result += "  time: " + time.toString();
			}
			else if (exception != null) {
				result += "  exception: " + exception.toString();
			}
			return result;
		}
	}
	
	/**************** name server code for testing only *****************************************/
	public static void main(String[] args) {
		// Probes three sample hosts on port 1200 and only logs the resulting order.
		List<String> addresses = new ArrayList<String>();
		addresses.add("service-host-one.example");
		addresses.add("service-host-two.example");
		addresses.add("service-host-missing.example");
		orderServersByQuickestResponse(addresses, 1200);
	}

	
}
