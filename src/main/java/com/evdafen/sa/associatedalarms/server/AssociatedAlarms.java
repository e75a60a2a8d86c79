package com.evdafen.sa.associatedalarms.server;

import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.MemoryUtils;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;

import fault.message.ExpressionMessage;
import fault.message.Message;
import fault.message.ServiceRequestMessage;
import fault.message.ServiceRequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Returns its list directly and keeps no server-side copy, so nothing is held for a later drop;
 * capped at 25 alarms.
 */
@Deprecated
public class AssociatedAlarms implements IAssociatedAlarms {

	private static final String CLASS_NAME = AssociatedAlarms.class.getSimpleName();
	private static final Logger LOGGER = Logger.getLogger(AssociatedAlarms.class);
	/**
	 * Each request's reply subject starts with this one; it is also sent inside the request, and
	 * the listener below subscribes to that same subject.
	 */
	private final String RESULT_SUBJECT = "L3.COMMON.ALERT_PROCESS_MANAGER.CLIENT_REQUEST.RESULTS";

	public AssociatedAlarms() {
	}

	@Override
	public Boolean ping() throws Exception {
		return true;
	}

	@Override
	public ArrayList<AlertHistoryDO> getAssociatedAlarms(String type, String value) {
		String methodName = CLASS_NAME + ".getAssociatedAlarms()";
		LOGGER.info(methodName + " Entry.  type = '" + type + "', value = '" + value + "'");

		ArrayList<AlertHistoryDO> alarmsList = new ArrayList<AlertHistoryDO>();
		TibrvRvdTransport transport = null;

		// Watchdog timer, started once the request has been sent
		final UTimer utimer = new UTimer();

		// create a fault.message.ServiceRequestMessage objects
		ServiceRequestMessage srm = new ServiceRequestMessage(ServiceRequestType.FS_SEARCH_ALERTS);

		// create expression message to use for the search.
		ExpressionMessage expressionMessage = new ExpressionMessage();
		expressionMessage.setId(0L);
		expressionMessage.setExpressionName("UNKNOWNSEVERITYRETRIEVAL");
		expressionMessage.setType(ExpressionMessage.ExpressionType.CRITERIA);

		expressionMessage.setLeftOperand(type);
		expressionMessage.setOperator(ExpressionMessage.ExpressionOperator.EQUALS);
		expressionMessage.setRightOperand(value);

		srm.addMessage(expressionMessage);

		// The positional order of these added messages (expression, count, timestamp, result
		// subject) forms the request layout; keep it when editing.
		srm.addMessage(new Integer(100));

		// ts is set to 0 to retrieve all following results.
		srm.addMessage(new Long(0));

		// specify a result subject to listen to, this request's own, so concurrent requests do not
		// receive each other's results
		String resultSubject = RESULT_SUBJECT + "." + UUID.randomUUID();
		srm.addMessage(resultSubject);

		try {
			// Every call opens and later closes Tibrv, so the native layer is set up and torn down
			// once per request.
			Tibrv.open(2);
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error(methodName + " Failed to open Tibrv in Native implementation...Quiting");
		}

		try {
			transport = new TibrvRvdTransport(Configurator.getInstance().getPropertyForActiveEnvironment(
					"rfm.client_broker.tibco.service."),
					Configurator.getInstance().getPropertyForActiveEnvironment("rfm.client_broker.tibco.network."), null);
		} catch (TibrvException e) {
			e.printStackTrace();
			LOGGER.error(methodName + " Failed to open Tibrv in Native implementation...Quiting " + e);
		}

		// The callback appends to alarmsList and stops the timer, which ends the polling loop
		// below.
		MessageReceiver mProcessor = new MessageReceiver(alarmsList, utimer);
		TibrvQueue queue = null;
		try {
			queue = new TibrvQueue();
			new TibrvListener(queue, mProcessor, transport, resultSubject, null);
		} catch (TibrvException e) {
			LOGGER.error(methodName + " Failed to create listener:");
			e.printStackTrace();
		}

		// A request that could not be sent (no transport, or the send failed) is not waited for
		Exception sendFailure = null;
		try {
			// call fault.message.ServiceRequestMessage.toTibrvMsg() to create a TibrvMsg object
			TibrvMsg m = srm.toTibrvMsg();
			m.setSendSubject(Configurator.getInstance().getPropertyForActiveEnvironment("rfm.client_broker.tibco.subject."));
			transport.send(m);
			// The timer starts only after the send, so the 60 seconds are measured from the
			// request. Both the trailer and the limit end the wait early; otherwise it lasts the
			// full 60 seconds.
			utimer.startTimer(60);
		} catch (Exception e) {
			sendFailure = e;
			e.printStackTrace();
		}

		LOGGER.info(methodName + " Start processing messages");
		// Waiting messages are dispatched one after another; the loop sleeps a second only when
		// none is waiting.
		while (utimer.isAlive()) {
			try {
				LOGGER.info(methodName + " poll Tibco");
				if (!queue.poll()) {
					Thread.sleep(1000);
				}
			} catch (TibrvException e) {
				LOGGER.error(methodName + " Exception polling Tibco queue:");
				e.printStackTrace();
			} catch (InterruptedException ie) {
				LOGGER.error(methodName + " Exception polling Tibco queue:");
			}
		}
		LOGGER.info(methodName + " After while(utimer.isAlive()) loop.  " + MemoryUtils.getMemoryDisplay());
		// If the transport could not be created this is still null here
		if (transport != null) {
			transport.destroy();
		}
		try {
			Tibrv.close();
		} catch (TibrvException e) {
			e.printStackTrace();
		}
		if (sendFailure != null) {
			throw new IllegalStateException(methodName + " The search request was not sent: " + sendFailure);
		}
		LOGGER.info(methodName + " Exit.  Alarms: " + alarmsList.size());
		return alarmsList;
	}

	public class MessageReceiver implements TibrvMsgCallback {
		private ArrayList<AlertHistoryDO> alarmsList;
		private UTimer utimer;
		/**
		 * The list-size check comes before each add, so the list never grows past 25 even when one
		 * message carries more.
		 */
		private int LIMIT = 25; // Defines how many alarms we want to process

		public MessageReceiver(ArrayList<AlertHistoryDO> alertHistoryDOs, UTimer utimer) {
			this.alarmsList = alertHistoryDOs;
			this.utimer = utimer;
		}

		public void onMsg(TibrvListener listener, TibrvMsg msg) {
			String methodName = CLASS_NAME + ".onMsg()";

			ServiceRequestMessage srm = null;
			try {
				srm = new ServiceRequestMessage(msg);
			} catch (TibrvException e) {
				// a message that cannot be parsed is skipped
				e.printStackTrace();
				return;
			}

			if (srm.getServiceRequestType().equals(ServiceRequestType.CB_ALERT_SET_TRAILER)) {
				LOGGER.info(methodName + " CB_ALERT_SET_TRAILER: " + msg);
				utimer.destroyTimer();	
			} else if (srm.getServiceRequestType().equals(ServiceRequestType.CB_ALERT_SET_HEADER)) {
				LOGGER.info(methodName + " CB_ALERT_SET_HEADER: " + msg);
			} else if (srm.getServiceRequestType().equals(ServiceRequestType.CB_ALERT_SET_LIST)) {
				int size = srm.getMessages().size();
				LOGGER.info(methodName + " CB_ALERT_SET_LIST size: " + size + ".  Total so far: " + (size + alarmsList.size())
						+ "  " + MemoryUtils.getMemoryDisplay());
				for (Object o : srm.getMessages()) {
					if (alarmsList.size() >= LIMIT) {
						break;
					}
					try {
						// Each alert's fields sit in a nested message named "defined"; every field
						// is copied as a name-to-string pair, and a repeated name keeps the last
						// value.
						TibrvMsg m = (TibrvMsg) ((Message) o).toTibrvMsg().get("defined");

						HashMap<String, String> map = new HashMap<String, String>();
						for (int i = 0; m.getNumFields() > i; i++) {
							map.put(m.getFieldByIndex(i).name, m.getFieldByIndex(i).data.toString());
						}

						AlertHistoryDO ah = new AlertHistoryDO();
						ah.setMap(map);
						alarmsList.add(ah);
					} catch (TibrvException e) {
						LOGGER.error(methodName + " Tibco Exception in onMsg()", e);
					}
				}
				if (alarmsList.size() >= LIMIT) {
					LOGGER.info(methodName + " Processed " + alarmsList.size() + " alarms.  Limit is " + LIMIT
							+ ". Stopping.  Memory: " + MemoryUtils.getMemoryDisplay());
					utimer.destroyTimer();
				}
			}
		}
	}

	/**
	 * A one-shot watchdog. alive becomes false either when the scheduled task fires or when
	 * destroyTimer is called.
	 */
	public class UTimer {
		public java.util.Timer timer;
		private int seconds;
		private boolean alive = false;

		public void startTimer(int time) {
			seconds = time;
			timer = new java.util.Timer();
			// The delay is in milliseconds, so 60 gives 60,000 ms.
			timer.schedule(new RemindTask(), seconds * 1000);
			alive = true;
		}

		public boolean isAlive() {
			return alive;
		}

		public void destroyTimer() {
			LOGGER.info("UTimer.destoryTimer() Entry");
			// Calling this before startTimer would find timer still null.
			timer.cancel(); // Terminate the timer thread
			timer.purge();
			alive = false;
			LOGGER.info("UTimer.destoryTimer() Exit");
		}

		class RemindTask extends TimerTask {
			public void run() {
				alive = false;
				cancel();
				timer.cancel(); // Terminate the timer thread
			}
		}
	}

}
