/*
 * Stand-in for TrailBlazer (not available here): on the Rendezvous bus it answers the host-lookup
 * request of TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SUBJECT with its base URL in the field
 * "location"; over HTTP on 127.0.0.1:8081 (JDK HTTP server) it serves the real-time queries of
 * trailblazer.txt: /trailblazer/rtq/names?tid=&eo= lists the query names, and
 * /trailblazer/rtq/execute?eo=&query= runs one, giving its TL1 transcript and result (for
 * QueryEquipment with the serial number, part number and configuration as attributes), or an error.
 */
package standin;

import com.evdafen.sa.utils.Configurator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TrailBlazer {

	public static final String LOCATION = "http://127.0.0.1:8081/trailblazer";

	// query name to its TL1 command, result and equipment values
	private static final Map<String, String[]> QUERIES = new TreeMap<String, String[]>();

	private static TibrvTransport transport;

	static void start() throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(TrailBlazer.class.getResourceAsStream("trailblazer.txt"), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith("#")) {
					String[] query = line.split("\\|");
					QUERIES.put(query[0], Arrays.copyOfRange(query, 1, query.length));
				}
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
		server.createContext("/trailblazer/rtq/names", exchange -> reply(exchange, names()));
		server.createContext("/trailblazer/rtq/execute", exchange -> reply(exchange, execute(parameters(exchange))));
		server.start();

		Configurator configurator = Configurator.getInstance();
		Tibrv.open(2);
		transport = new TibrvRvdTransport(configurator.getPropertyForActiveEnvironment("TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SERVICE."),
				configurator.getPropertyForActiveEnvironment("TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_NETWORK."),
				configurator.getPropertyForActiveEnvironment("TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_DAEMON."));
		final TibrvQueue queue = new TibrvQueue();
		new TibrvListener(queue, (listener, request) -> {
			try {
				TibrvMsg answer = new TibrvMsg();
				answer.add("location", LOCATION);
				answer.setSendSubject(request.getReplySubject());
				transport.send(answer);
			} catch (Exception e) {
				System.out.println("TrailBlazer: cannot answer the host lookup: " + e);
			}
		}, transport, configurator.getPropertyForActiveEnvironment("TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SUBJECT."), null);
		RvDaemon.dispatch(queue, "TrailBlazer");
	}

	private static String names() {
		StringBuilder items = new StringBuilder();
		for (String name : QUERIES.keySet()) {
			items.append("<Item>").append(name).append("</Item>");
		}
		return "<ReturnValue>" + items + "</ReturnValue>";
	}

	private static String execute(Map<String, String> parameters) {
		String[] query = QUERIES.get(parameters.get("query"));
		if (query == null) {
			return "<Error message=\"" + escape("Unknown real-time query " + parameters.get("query")) + "\"/>";
		}
		// {0} the effected object, {1} to {3} the equipment values
		Object[] values = Arrays.copyOfRange(query, 1, query.length, Object[].class);
		values[0] = parameters.get("eo");
		String equipment = values.length == 4
				? MessageFormat.format(" serialNumber=\"{1}\" partNumber=\"{2}\" configuration=\"{3}\"", values) : "";
		return "<Transcript>" + escape("TL1> " + MessageFormat.format(query[0], values) + " <COMPLD>") + "</Transcript>"
				+ "<ReturnValue" + equipment + ">" + escape(MessageFormat.format(query[1], values)) + "</ReturnValue>";
	}

	private static Map<String, String> parameters(HttpExchange exchange) {
		Map<String, String> result = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : (query == null ? "" : query).split("&")) {
			String[] pair = parameter.split("=", 2);
			if (pair.length == 2) {
				result.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, String body) throws java.io.IOException {
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><TrailBlazer>" + body + "</TrailBlazer>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, xml.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(xml);
		}
	}
}
