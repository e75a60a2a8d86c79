/*
 * Stand-in for the alert manager (not available here): on the bus subject
 * rfm.client_broker.tibco.subject it answers each FS_SEARCH_ALERTS request with the alerts of
 * alerts.csv whose attribute (the criterion's left operand) equals its right operand, up to the
 * requested count. It publishes a header, lists of up to ten alerts, each with its attributes in a
 * "defined" message, and a trailer on the result subject the request names.
 */
package standin;

import com.evdafen.sa.utils.Configurator;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import fault.message.Message;
import fault.message.ServiceRequestMessage;
import fault.message.ServiceRequestType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AlertManager {

	private static final int ALERTS_PER_LIST = 10;

	private static TibrvTransport transport;

	static void start() throws Exception {
		Configurator configurator = Configurator.getInstance();
		Tibrv.open(2);
		transport = new TibrvRvdTransport(configurator.getPropertyForActiveEnvironment("rfm.client_broker.tibco.service."),
				configurator.getPropertyForActiveEnvironment("rfm.client_broker.tibco.network."), null);
		final TibrvQueue queue = new TibrvQueue();
		new TibrvListener(queue, (listener, msg) -> answer(msg), transport,
				configurator.getPropertyForActiveEnvironment("rfm.client_broker.tibco.subject."), null);
		RvDaemon.dispatch(queue, "AlertManager");
	}

	private static void answer(TibrvMsg msg) {
		try {
			ServiceRequestMessage request = new ServiceRequestMessage(msg);
			if (request.getServiceRequestType() != ServiceRequestType.FS_SEARCH_ALERTS) {
				return;
			}
			TibrvMsg criterion = ((Message) request.getMessages().get(0)).toTibrvMsg();
			int limit = (Integer) request.getMessages().get(1);
			String resultSubject = (String) request.getMessages().get(3);
			List<TibrvMsg> alerts = find((String) criterion.get("left"), (String) criterion.get("right"), limit);

			publish(new ServiceRequestMessage(ServiceRequestType.CB_ALERT_SET_HEADER), alerts.size(), resultSubject);
			for (int first = 0; first < alerts.size(); first += ALERTS_PER_LIST) {
				ServiceRequestMessage list = new ServiceRequestMessage(ServiceRequestType.CB_ALERT_SET_LIST);
				for (final TibrvMsg alert : alerts.subList(first, Math.min(first + ALERTS_PER_LIST, alerts.size()))) {
					list.addMessage((Message) () -> alert);
				}
				publish(list, null, resultSubject);
			}
			publish(new ServiceRequestMessage(ServiceRequestType.CB_ALERT_SET_TRAILER), alerts.size(), resultSubject);
		} catch (Exception e) {
			System.out.println("AlertManager: cannot answer " + msg + ": " + e);
		}
	}

	private static void publish(ServiceRequestMessage message, Integer count, String subject) throws Exception {
		if (count != null) {
			message.addMessage(count);
		}
		TibrvMsg msg = message.toTibrvMsg();
		msg.setSendSubject(subject);
		transport.send(msg);
	}

	// Each alert of alerts.csv whose attribute equals the value, as a message holding "defined"
	private static List<TibrvMsg> find(String attribute, String value, int limit) throws Exception {
		List<TibrvMsg> result = new ArrayList<TibrvMsg>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(AlertManager.class.getResourceAsStream("alerts.csv"), StandardCharsets.UTF_8))) {
			String[] names = in.readLine().split(",");
			for (String line = in.readLine(); line != null && result.size() < limit; line = in.readLine()) {
				String[] values = line.split(",", -1);
				TibrvMsg defined = new TibrvMsg();
				for (int i = 0; i < names.length; i++) {
					defined.add(names[i], values[i]);
				}
				if (value != null && value.equals(defined.get(attribute))) {
					TibrvMsg alert = new TibrvMsg();
					alert.add("defined", defined);
					result.add(alert);
				}
			}
		}
		return result;
	}
}
