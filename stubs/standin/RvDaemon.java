/*
 * Stand-in for the TIBCO Rendezvous daemon (not available here): the hub of the small message bus
 * of com.tibco.tibrv. Transports connect over TCP on 127.0.0.1:7500; the daemon passes each
 * published message to every connection subscribed to its service and subject.
 */
package standin;

import com.tibco.tibrv.TibrvQueue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RvDaemon {

	public static final int PORT = 7500;

	// "service subject" to the connections subscribed to it
	private static final Map<String, Set<ObjectOutputStream>> SUBSCRIPTIONS = new HashMap<String, Set<ObjectOutputStream>>();

	static void start() throws Exception {
		final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				final Socket connection = server.accept();
				daemon(() -> serve(connection), "RvDaemon " + connection.getPort());
			}
		}, "RvDaemon");
	}

	private static void serve(Socket connection) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
		out.flush();
		ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
		try {
			while (true) {
				// command, service, subject, message
				Object[] frame = (Object[]) in.readObject();
				// Subscriptions match only the exact service and subject in this stub, unlike
				// Rendezvous, whose listeners may use the wildcards * and >.
				String key = frame[1] + " " + frame[2];
				synchronized (SUBSCRIPTIONS) {
					if ("SUB".equals(frame[0])) {
						SUBSCRIPTIONS.computeIfAbsent(key, k -> new HashSet<ObjectOutputStream>()).add(out);
					} else if ("UNSUB".equals(frame[0])) {
						SUBSCRIPTIONS.getOrDefault(key, new HashSet<ObjectOutputStream>()).remove(out);
					} else {
						for (ObjectOutputStream subscriber : SUBSCRIPTIONS.getOrDefault(key, new HashSet<ObjectOutputStream>())) {
							forward(subscriber, new Object[] {frame[2], frame[3]});
						}
					}
				}
			}
		} finally {
			synchronized (SUBSCRIPTIONS) {
				for (Set<ObjectOutputStream> subscribers : SUBSCRIPTIONS.values()) {
					subscribers.remove(out);
				}
			}
			connection.close();
		}
	}

	private static void forward(ObjectOutputStream subscriber, Object[] message) {
		try {
			synchronized (subscriber) {
				subscriber.writeObject(message);
				subscriber.flush();
				subscriber.reset();
			}
		} catch (Exception e) {
			// that transport is gone; its connection's thread drops its subscriptions
		}
	}

	// Dispatches the queue's messages to their listeners, on a thread of its own
	static void dispatch(final TibrvQueue queue, String name) {
		daemon(() -> {
			while (true) {
				if (!queue.poll()) {
					Thread.sleep(20);
				}
			}
		}, name);
	}

	interface Work {
		void run() throws Exception;
	}

	static void daemon(Work work, String name) {
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (Exception e) {
				// the connection or the daemon ends
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
	}
}
