/*
 * Stand-in for TIBCO Rendezvous (not available here), part of a small working message bus: a
 * connection to the bus daemon (standin.RvDaemon) over TCP. It publishes messages, subscribes its
 * listeners to subjects, and makes requests that wait for a reply on an inbox subject. Messages
 * only meet others of the same service.
 */
package com.tibco.tibrv;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public abstract class TibrvTransport {

	private final String service;
	private final Socket socket;
	private final ObjectOutputStream out;
	private final Map<String, List<Consumer<TibrvMsg>>> subscribers = new HashMap<String, List<Consumer<TibrvMsg>>>();
	private volatile boolean valid;

	TibrvTransport(String service, String host, int port) throws TibrvException {
		this.service = service;
		final ObjectInputStream in;
		try {
			socket = new Socket(host, port);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
		} catch (IOException e) {
			throw new TibrvException("No bus daemon at " + host + ":" + port, e);
		}
		valid = true;
		Tibrv.opened(this);
		Thread reader = new Thread(() -> receive(in), "TibrvTransport " + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
	}

	// Hands each message from the daemon to the subscribers of its subject
	private void receive(ObjectInputStream in) {
		try {
			while (true) {
				Object[] frame = (Object[]) in.readObject();
				List<Consumer<TibrvMsg>> receivers;
				synchronized (subscribers) {
					// Subjects match exactly, so wildcard subscriptions such as FOO.* or FOO.>,
					// which Rendezvous honours, receive nothing here.
					receivers = new ArrayList<Consumer<TibrvMsg>>(subscribers.getOrDefault((String) frame[0], new ArrayList<Consumer<TibrvMsg>>()));
				}
				for (Consumer<TibrvMsg> receiver : receivers) {
					receiver.accept((TibrvMsg) frame[1]);
				}
			}
		} catch (Exception e) {
			destroy();
		}
	}

	void subscribe(String subject, Consumer<TibrvMsg> receiver) throws TibrvException {
		synchronized (subscribers) {
			if (!subscribers.containsKey(subject)) {
				write("SUB", subject, null);
				subscribers.put(subject, new ArrayList<Consumer<TibrvMsg>>());
			}
			subscribers.get(subject).add(receiver);
		}
	}

	private void unsubscribe(String subject) throws TibrvException {
		synchronized (subscribers) {
			subscribers.remove(subject);
			write("UNSUB", subject, null);
		}
	}

	public void send(TibrvMsg msg) throws TibrvException {
		if (msg.getSendSubject() == null) {
			throw new TibrvException("Message has no send subject");
		}
		write("PUB", msg.getSendSubject(), msg);
	}

	// Sends the message with a new inbox as its reply subject; the reply, or null after the timeout
	public TibrvMsg sendRequest(TibrvMsg msg, double timeoutSeconds) throws TibrvException {
		String inbox = "_INBOX." + UUID.randomUUID();
		BlockingQueue<TibrvMsg> replies = new ArrayBlockingQueue<TibrvMsg>(1);
		subscribe(inbox, replies::offer);
		try {
			msg.setReplySubject(inbox);
			send(msg);
			return replies.poll((long) (timeoutSeconds * 1000), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		} finally {
			unsubscribe(inbox);
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void destroy() {
		valid = false;
		Tibrv.closed(this);
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
	}

	private synchronized void write(String command, String subject, TibrvMsg msg) throws TibrvException {
		if (!valid) {
			throw new TibrvException("Transport is destroyed");
		}
		try {
			out.writeObject(new Object[] {command, service, subject, msg});
			out.flush();
			out.reset();
		} catch (IOException e) {
			destroy();
			throw new TibrvException("Lost the bus daemon", e);
		}
	}
}
