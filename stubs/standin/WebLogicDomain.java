/*
 * Stand-in for a WebLogic domain (WebLogic is not available here): its admin server, one admin and
 * three managed servers, as the weblogicstatus package and the watchdog reach them.
 * - The domain-runtime MBean server with the com.bea MBeans the code reads, served by the JDK's RMI
 *   JMX connector as "weblogic.management.mbeanservers.domainruntime" in the RMI registry on
 *   127.0.0.1:8018 (the t3 ClientProvider stand-in leads there). Heap and threads come from this
 *   JVM; a server's HeapFreePercent (JVMRuntime MBean) can be set with any JMX client, null
 *   returning it to the JVM's own value.
 * - The ticketing EJB "ejb/ClientRequest" in the same registry: it answers bounceServer requests
 *   and records the host each one names.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import level3.clarify.common.dataobjects.ClientRequestDO;
import level3.clarify.common.dataobjects.ClientRequestElementDO;
import level3.clarify.common.dataobjects.ClientResponseDO;
import level3.clarify.common.dataobjects.ClientResponseElementDO;
import level3.clarify.ticketingservices.dataobjects.TicketingConsoleRequestElementDO;
import level3.clarify.ticketingservices.dataobjects.TicketingConsoleResponseElementDO;
import level3.clarify.ticketingservices.ejb.session.ClientRequest;
import level3.clarify.ticketingservices.ejb.session.ClientRequestHome;
import weblogic.health.HealthState;
import weblogic.management.runtime.ExecuteThread;

public class WebLogicDomain {

	public static final int PORT = 8018;
	private static final String VERSION = "WebLogic Server 10.3.6.0  Tue Nov 15 08:52:36 PST 2011";
	private static final String[] SERVERS = {"AdminServer", "ms1", "ms2", "ms3"};

	/** Host names of the servers the ticketing EJB was asked to bounce, in order. */
	public static final List<String> BOUNCE_REQUESTS = Collections.synchronizedList(new ArrayList<String>());

	// kept, so neither is collected while only the registry holds their stubs
	private static JMXConnectorServer connectorServer;
	private static ClientRequestHome ticketingHome;

	static void start() throws Exception {
		Registry registry = LocateRegistry.createRegistry(PORT);
		MBeanServer mbeans = MBeanServerFactory.newMBeanServer();
		List<ObjectName> serverRuntimes = new ArrayList<ObjectName>();
		for (int i = 0; i < SERVERS.length; i++) {
			serverRuntimes.add(registerServer(mbeans, SERVERS[i], i));
		}
		register(mbeans, "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean",
				new Bean().with("ServerRuntimes", serverRuntimes.toArray(new ObjectName[0])));
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + PORT
				+ "/weblogic.management.mbeanservers.domainruntime"), null, mbeans);
		connectorServer.start();
		ticketingHome = new TicketingHome();
		registry.rebind("ejb/ClientRequest", ticketingHome);
	}

	private static ObjectName registerServer(MBeanServer mbeans, String s, int n) throws Exception {
		String of = ",ServerRuntime=" + s + ",Location=" + s;
		ObjectName jdbc = new ObjectName("com.bea:Name=" + s + of + ",Type=JDBCServiceRuntime");
		ObjectName jms = new ObjectName("com.bea:Name=" + s + ".jms" + of + ",Type=JMSRuntime");
		ObjectName jmsServer = new ObjectName("com.bea:Name=TicketJMSServer" + n + of + ",Type=JMSServerRuntime");
		ObjectName application = new ObjectName("com.bea:Name=TicketingServices" + of + ",Type=ApplicationRuntime");
		ObjectName webApp = new ObjectName("com.bea:Name=" + s + "_/ticketing" + of + ",ApplicationRuntime=TicketingServices,Type=WebAppComponentRuntime");
		List<ObjectName> dataSources = new ArrayList<ObjectName>();
		for (String d : new String[] {"ClarifyDS", "OpsConsoleDS"}) {
			ObjectName dataSource = new ObjectName("com.bea:ServerRuntime=" + s + ",Name=" + d + ",Location=" + s + ",Type=JDBCDataSourceRuntime");
			// The counts here and below are fixed numbers made from the server index n, where
			// WebLogic reports live values. Both data-source names have a length divisible by
			// three, so each data source of server n shows n active connections. TicketQueue on
			// ms1 shows 11 current messages and 1 pending.
			register(mbeans, dataSource, new Bean().with("ActiveConnectionsCurrentCount", Integer.valueOf(n + d.length() % 3)).with("Name", d));
			dataSources.add(dataSource);
		}
		List<ObjectName> destinations = new ArrayList<ObjectName>();
		for (String q : new String[] {"TicketQueue", "ErrorQueue"}) {
			ObjectName destination = new ObjectName("com.bea:Name=TicketModule!TicketJMSServer" + n + "@" + q + of + ",Type=JMSDestinationRuntime");
			register(mbeans, destination, new Bean().with("MessagesCurrentCount", Long.valueOf(n * q.length()))
					.with("MessagesPendingCount", Long.valueOf(n)).with("Name", destination.getKeyProperty("Name")));
			destinations.add(destination);
		}
		ObjectName serverRuntime = new ObjectName("com.bea:Name=" + s + ",Location=" + s + ",Type=ServerRuntime");
		register(mbeans, serverRuntime, new Bean().with("AdminServer", Boolean.valueOf(n == 0)).with("WeblogicVersion", VERSION)
				.with("State", "RUNNING").with("HealthState", new HealthState(0)).with("JDBCServiceRuntime", jdbc).with("JMSRuntime", jms)
				.with("ApplicationRuntimes", new ObjectName[] {application}));
		register(mbeans, jdbc, new Bean().with("JDBCDataSourceRuntimeMBeans", dataSources.toArray(new ObjectName[0])));
		register(mbeans, jms, new Bean().with("JMSServers", new ObjectName[] {jmsServer}));
		register(mbeans, jmsServer, new Bean().with("Destinations", destinations.toArray(new ObjectName[0])));
		register(mbeans, application, new Bean().with("WseeRuntimes", new ObjectName[] {new ObjectName("com.bea:Name=TicketingWS" + of + ",Type=WseeRuntime")})
				.with("ComponentRuntimes", new ObjectName[] {webApp}));
		register(mbeans, webApp, new Bean().with("OpenSessionsCurrentCount", Integer.valueOf(n)));
		register(mbeans, "com.bea:ServerRuntime=" + s + ",Name=" + s + ",Location=" + s + ",Type=JVMRuntime", new Bean()
				.with("HeapFreePercent", () -> {
					Runtime runtime = Runtime.getRuntime();
					// HeapFreePercent is worked out from this one JVM, so all four servers report
					// the same value, where WebLogic reports each server's own JVM. For example, a
					// 1000 MB maximum with 400 MB allocated and 100 MB of it free gives 100 *
					// (1000 - 400 + 100) / 1000 = 70.
					return Integer.valueOf((int) (100 * (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / runtime.maxMemory()));
				})
				.with("ThreadStackDump", WebLogicDomain::threadStackDump));
		final List<Thread> threads = startExecuteThreads(s);
		// PendingUserRequestCount and Throughput are fixed as well: ms2 (n = 2) always reports 2
		// and 25.0.
		register(mbeans, "com.bea:ServerRuntime=" + s + ",Name=ThreadPoolRuntime,Location=" + s + ",Type=ThreadPoolRuntime", new Bean()
				.with("ExecuteThreads", () -> executeThreads(threads)).with("PendingUserRequestCount", Integer.valueOf(n))
				.with("Throughput", Double.valueOf(12.5 * n)));
		return serverRuntime;
	}

	// Three threads of this JVM stand for a server's execute threads: one hogging a lock while it
	// works, one stuck waiting for that lock, one idle
	private static List<Thread> startExecuteThreads(String server) throws InterruptedException {
		final Object lock = new Object();
		List<Thread> threads = new ArrayList<Thread>();
		threads.add(daemon(server, 0, () -> {
			synchronized (lock) {
				sleep();
			}
		}));
		while (threads.get(0).getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(5);
		}
		threads.add(daemon(server, 1, () -> {
			synchronized (lock) {
				sleep();
			}
		}));
		threads.add(daemon(server, 2, () -> {
			Object idle = new Object();
			synchronized (idle) {
				try {
					idle.wait();
				} catch (InterruptedException e) {
					// the JVM ends
				}
			}
		}));
		return threads;
	}

	private static Thread daemon(String server, int number, Runnable work) {
		Thread thread = new Thread(work, "[ACTIVE] ExecuteThread: '" + number + "' for queue: '" + server + ".default'");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void sleep() {
		try {
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			// the JVM ends
		}
	}

	private static ExecuteThread[] executeThreads(List<Thread> threads) {
		ExecuteThread[] result = new ExecuteThread[threads.size()];
		for (int i = 0; i < result.length; i++) {
			Thread.State state = threads.get(i).getState();
			boolean idle = state == Thread.State.WAITING;
			result[i] = new ExecuteThread(threads.get(i).getName(), "TicketingServices", "ticketing", "default",
					idle ? null : "POST /ticketing/services", idle ? 0L : ManagementFactory.getRuntimeMXBean().getStartTime(),
					state == Thread.State.TIMED_WAITING, false, idle, state == Thread.State.BLOCKED);
		}
		return result;
	}

	// Every thread of this JVM: "name" STATE, then one line per frame
	private static String threadStackDump() {
		StringBuilder dump = new StringBuilder("Full thread dump\n\n");
		// The dump lists every thread of this JVM, so each server's ThreadStackDump is the same
		// text, unlike WebLogic, where a server dumps only its own threads.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			dump.append('"').append(thread.getKey().getName()).append("\" ").append(thread.getKey().getState()).append('\n');
			for (StackTraceElement frame : thread.getValue()) {
				dump.append("\tat ").append(frame).append('\n');
			}
			dump.append('\n');
		}
		return dump.toString();
	}

	private static void register(MBeanServer mbeans, Object name, Bean bean) throws Exception {
		mbeans.registerMBean(bean, name instanceof ObjectName ? (ObjectName) name : new ObjectName((String) name));
	}

	/** An MBean of named attributes; a value set from outside stands until it is set to null. */
	private static final class Bean implements DynamicMBean {
		private final Map<String, Supplier<Object>> attributes = new HashMap<String, Supplier<Object>>();
		private final Map<String, Object> setValues = new HashMap<String, Object>();

		Bean with(String name, Object value) {
			return with(name, () -> value);
		}

		Bean with(String name, Supplier<Object> value) {
			attributes.put(name, value);
			return this;
		}

		@Override
		public synchronized Object getAttribute(String name) throws AttributeNotFoundException {
			if (setValues.containsKey(name)) {
				return setValues.get(name);
			}
			if (!attributes.containsKey(name)) {
				throw new AttributeNotFoundException(name);
			}
			return attributes.get(name).get();
		}

		@Override
		public synchronized void setAttribute(Attribute attribute) throws AttributeNotFoundException {
			if (!attributes.containsKey(attribute.getName())) {
				throw new AttributeNotFoundException(attribute.getName());
			}
			if (attribute.getValue() == null) {
				setValues.remove(attribute.getName());
			} else {
				setValues.put(attribute.getName(), attribute.getValue());
			}
		}

		@Override
		public AttributeList getAttributes(String[] names) {
			AttributeList result = new AttributeList();
			for (String name : names) {
				try {
					result.add(new Attribute(name, getAttribute(name)));
				} catch (AttributeNotFoundException e) {
					// left out, as an MBean server does
				}
			}
			return result;
		}

		@Override
		public AttributeList setAttributes(AttributeList values) {
			AttributeList result = new AttributeList();
			for (Attribute attribute : values.asList()) {
				try {
					setAttribute(attribute);
					result.add(attribute);
				} catch (AttributeNotFoundException e) {
					// left out, as an MBean server does
				}
			}
			return result;
		}

		@Override
		public Object invoke(String operation, Object[] params, String[] signature) {
			// No operations are supported and every call throws, unlike WebLogic's runtime MBeans,
			// which expose operations such as ServerRuntime's shutdown.
			throw new UnsupportedOperationException(operation);
		}

		@Override
		public MBeanInfo getMBeanInfo() {
			List<MBeanAttributeInfo> infos = new ArrayList<MBeanAttributeInfo>();
			for (String name : attributes.keySet()) {
				// Every attribute is declared readable and writable with type Object, so any of
				// them can be overwritten over JMX. In WebLogic, runtime attributes such as State
				// and HeapFreePercent are read-only and carry their real types.
				infos.add(new MBeanAttributeInfo(name, Object.class.getName(), name, true, true, false));
			}
			return new MBeanInfo(Bean.class.getName(), "WebLogic stand-in MBean", infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
		}
	}

	/** The home of the ticketing EJB. */
	private static final class TicketingHome extends UnicastRemoteObject implements ClientRequestHome {
		private static final long serialVersionUID = 1L;

		TicketingHome() throws RemoteException {
			super(PORT);
		}

		@Override
		public ClientRequest create() throws RemoteException {
			return new TicketingRequest();
		}
	}

	/** One session of the ticketing EJB: it answers bounceServer and records the server it names. */
	private static final class TicketingRequest extends UnicastRemoteObject implements ClientRequest {
		private static final long serialVersionUID = 1L;

		TicketingRequest() throws RemoteException {
			super(PORT);
		}

		@Override
		public ClientResponseDO processRequest(byte[] request) throws RemoteException {
			long start = System.currentTimeMillis();
			List<ClientResponseElementDO> elements = new ArrayList<ClientResponseElementDO>();
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(request))) {
				for (ClientRequestElementDO element : ((ClientRequestDO) in.readObject()).getMyElements()) {
					if ("bounceServer".equals(element.getEvent()) && element instanceof TicketingConsoleRequestElementDO) {
						String host = ((TicketingConsoleRequestElementDO) element).getParms().get("ServerHostName");
						BOUNCE_REQUESTS.add(host);
						System.out.println("WebLogicDomain: bounce of " + host + " requested");
						elements.add(new TicketingConsoleResponseElementDO("Bounce of " + host + " requested"));
					} else {
						elements.add(new ClientResponseElementDO("Unsupported event " + element.getEvent()));
					}
				}
			} catch (Exception e) {
				throw new RemoteException("Unreadable request", e);
			}
			return new ClientResponseDO(elements, System.currentTimeMillis() - start);
		}

		@Override
		public void remove() throws RemoteException {
			UnicastRemoteObject.unexportObject(this, true);
		}
	}
}
