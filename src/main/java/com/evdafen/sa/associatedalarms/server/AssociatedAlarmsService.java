/*
 * Runs a blocking alarm search over Rendezvous and keeps each result set in a process-wide map
 * until the caller drops it. getAssociatedAlarms builds an FS_SEARCH_ALERTS request for the
 * criterion type EQUALS value, listens on a reply subject unique to the call, sends the request,
 * then polls its queue while a 60-second UTimer is alive. MessageReceiver, called from those
 * polls, turns each reply alarm into a field map and stops the timer on the trailer or at LIMIT.
 * The list is then stored under a fresh key for dropResults to release.
 */
package com.evdafen.sa.associatedalarms.server;

import com.evdafen.sa.associatedalarms.dataobjects.AssociatedAlarmsResultDO;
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
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.log4j.Logger;

public class AssociatedAlarmsService implements IAssociatedAlarmsService {

	private static final String CLASS_NAME = AssociatedAlarmsService.class.getSimpleName();
	private static final Logger LOGGER = Logger.getLogger(AssociatedAlarmsService.class);
	/**
	 * Shared by every instance and call; entries stay until dropResults removes them, so a result
	 * whose key is never dropped keeps its list in memory.
	 */
	private static Map<Long, AssociatedAlarmsResultDO> keyToAssociatedAlarmsResultDOMap = 
			new HashMap<Long, AssociatedAlarmsResultDO>();
	/**
	 * Guards puts and removes on the map above, since HashMap itself is not synchronized.
	 */
	private static Object keyToAssociatedAlarmsResultDOMapLockObject = new Object();
	private final String RESULT_SUBJECT = "L3.COMMON.ALERT_PROCESS_MANAGER.CLIENT_REQUEST.RESULTS";

	public AssociatedAlarmsService() {
	}

	@Override
	public Boolean ping() throws Exception {
		return true;
	}

	@Override
	public AssociatedAlarmsResultDO getAssociatedAlarms(String type, String value) {
		String methodName = CLASS_NAME + ".getAssociatedAlarms()";
		LOGGER.info(methodName + " Entry.  type = '" + type + "', value = '" + value + "'");

		List<AlertHistoryDO> alarmsList = new ArrayList<AlertHistoryDO>();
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

		srm.addMessage(new Integer(100));

		// ts is set to 0 to retrieve all following results.
		srm.addMessage(new Long(0));

		// specify a result subject to listen to, this request's own, so concurrent requests do not
		// receive each other's results
		String resultSubject = RESULT_SUBJECT + "." + UUID.randomUUID();
		srm.addMessage(resultSubject);

		try {
			// A failure here is only logged; the method carries on, and a resulting send error
			// ends it through sendFailure below.
			Tibrv.open(2);
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error(methodName + " Failed to open Tibrv in Native implementation...Quiting");
		}

		try {
			// Service and network come from the active environment's configuration; if
			// construction fails, transport stays null, the send below throws, and the call ends
			// with IllegalStateException without waiting.
			transport = new TibrvRvdTransport(Configurator.getInstance().getPropertyForActiveEnvironment(
					"rfm.client_broker.tibco.service."),
					Configurator.getInstance().getPropertyForActiveEnvironment("rfm.client_broker.tibco.network."), null);
		} catch (TibrvException e) {
			e.printStackTrace();
			LOGGER.error(methodName + " Failed to open Tibrv in Native implementation...Quiting " + e);
		}

		MessageReceiver mProcessor = new MessageReceiver(alarmsList, utimer);
		TibrvQueue queue = null;
		try {
			queue = new TibrvQueue();
			// Replies to resultSubject are queued here but reach MessageReceiver only when this
			// thread polls the queue.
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
			// Started only after a successful send, so isAlive stays false and the loop is skipped
			// when sending fails; 60 becomes 60 * 1000 = 60000 ms.
			utimer.startTimer(60);
		} catch (Exception e) {
			sendFailure = e;
			e.printStackTrace();
		}

		LOGGER.info(methodName + " Start processing messages");
		// queue.poll dispatches onMsg on this calling thread; the loop ends on the trailer
		// message, on reaching LIMIT, or after 60 seconds.
		while (utimer.isAlive()) {
			try {
				LOGGER.info(methodName + " poll Tibco");
				// waits only when no message was waiting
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
		// Transport and Tibrv are released before a send failure is thrown, so that path also
		// cleans up.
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
		// An empty list, for example after a timeout with no replies, is still stored and returned
		// under its own key.
		AssociatedAlarmsResultDO result = addResultsToHistoryMap(alarmsList);
		LOGGER.info(methodName + " Exit.  Alarms: " + result.getAssociatedAlarms().size() + "  Key: " + result.getKey());
		return result;
	}

	public class MessageReceiver implements TibrvMsgCallback {
		private List<AlertHistoryDO> alarmsList;
		private UTimer utimer;
		private int LIMIT = 100; // Defines how many alarms we want to process

		public MessageReceiver(List<AlertHistoryDO> alertHistoryDOs, UTimer utimer) {
			this.alarmsList = alertHistoryDOs;
			this.utimer = utimer;
		}

		/**
		 * Each reply is rebuilt as a ServiceRequestMessage and handled by its type; replies of any
		 * other type are ignored.
		 */
		public void onMsg(TibrvListener listener, TibrvMsg msg) {
			String methodName = CLASS_NAME + ".onMsg()";

			ServiceRequestMessage srm = null;
			try {
				srm = new ServiceRequestMessage(msg);
			} catch (TibrvException e) {
				e.printStackTrace();
				return;
			}

			if (srm.getServiceRequestType().equals(ServiceRequestType.CB_ALERT_SET_TRAILER)) {
				LOGGER.info(methodName + " CB_ALERT_SET_TRAILER: " + msg);
				// The trailer ends the result set, so the wait loop stops at its next check.
				utimer.destroyTimer();	
			} else if (srm.getServiceRequestType().equals(ServiceRequestType.CB_ALERT_SET_HEADER)) {
				LOGGER.info(methodName + " CB_ALERT_SET_HEADER: " + msg);
			} else if (srm.getServiceRequestType().equals(ServiceRequestType.CB_ALERT_SET_LIST)) {
				int size = srm.getMessages().size();
				LOGGER.info(methodName + " CB_ALERT_SET_LIST size: " + size + ".  Total so far: " + (size + alarmsList.size())
						+ "  " + MemoryUtils.getMemoryDisplay());
				for (Object o : srm.getMessages()) {
					try {
						// Each alarm carries its fields in a nested message under "defined"; every
						// field is copied as name to data.toString(), and an entry that throws
						// TibrvException is logged and skipped without counting.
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
                    // Checked after each add, so the cap is exact: with 95 alarms held and 10 in
                    // this message, the 5th add reaches 100 and the other 5 are dropped.
                    if (alarmsList.size() >= LIMIT) {
                            break;
                    }
				}
				// the limit is only acted on when this message carried alarms
				if (size > 0 && alarmsList.size() >= LIMIT) {
					LOGGER.info(methodName + " Processed " + alarmsList.size() + " alarms.  Limit is " + LIMIT
							+ ". Stopping.  Memory: " + MemoryUtils.getMemoryDisplay());
					utimer.destroyTimer();
				}
			}
		}
	}

	/**
	 * Watchdog whose alive flag drives the wait loop; it is cleared by destroyTimer from onMsg or
	 * by RemindTask when the delay runs out.
	 */
	public class UTimer {
		public java.util.Timer timer;
		private int seconds;
		private boolean alive = false;

		public void startTimer(int time) {
			seconds = time;
			timer = new java.util.Timer();
			timer.schedule(new RemindTask(), seconds * 1000);
			alive = true;
		}

		public boolean isAlive() {
			return alive;
		}

		/**
		 * timer is already set here, because replies are dispatched only inside the loop that
		 * startTimer makes reachable.
		 */
		public void destroyTimer() {
			LOGGER.info("UTimer.destoryTimer() Entry");
			alive = false;
			timer.cancel(); // Terminate the timer thread
			timer.purge();
			LOGGER.info("UTimer.destoryTimer() Exit");
		}

		class RemindTask extends TimerTask {
			public void run() {
				// Runs on the Timer's own thread; clearing alive is what ends the caller's wait
				// loop on timeout.
				alive = false;
				cancel();
				timer.cancel(); // Terminate the timer thread
			}
		}
	}

	private AssociatedAlarmsResultDO addResultsToHistoryMap(List<AlertHistoryDO> resultsList) {
		AssociatedAlarmsResultDO result = new AssociatedAlarmsResultDO();
		// nanoTime plus the list size; a key already in the map has its entry replaced by the
		// newer result.
		long key = System.nanoTime() + resultsList.size();
		result.setKey(key);
		result.setAssociatedAlarms(resultsList);
		synchronized (keyToAssociatedAlarmsResultDOMapLockObject) {
			keyToAssociatedAlarmsResultDOMap.put(key, result);
		}
		return result;
	}

	@Override
	public Boolean dropResults(Long key) {
		String methodName = CLASS_NAME + ".dropResults() ";
		LOGGER.info(methodName + " Entry.  key = " + key);
		Boolean result = false;
		AssociatedAlarmsResultDO resultDO = null;
		synchronized (keyToAssociatedAlarmsResultDOMapLockObject) {
			resultDO = keyToAssociatedAlarmsResultDOMap.remove(key);
		}
		if (resultDO != null) {
			LOGGER.info(methodName + " Memory before drop: " + MemoryUtils.getMemoryDisplay());
			int numAlarms = resultDO.getAssociatedAlarms().size();
			// The stored list is the same object the in-process result from getAssociatedAlarms
			// holds, so that holder sees it emptied; diff is the full count, e.g. 40 alarms give
			// 40.
			resultDO.getAssociatedAlarms().clear();
			int diff = numAlarms - resultDO.getAssociatedAlarms().size();
			resultDO.setAssociatedAlarms(null);
			LOGGER.info(methodName + " Alarms dropped: " + diff);
			LOGGER.info(methodName + " Memory before gc: " + MemoryUtils.getMemoryDisplay());
			System.gc();
			LOGGER.info(methodName + " Memory after gc: " + MemoryUtils.getMemoryDisplay());
		} else {
			LOGGER.error(methodName + " No alarms found for key: " + key);
			LOGGER.error(methodName + " Current keyset: " + keyToAssociatedAlarmsResultDOMap.keySet());
		}
		LOGGER.info(methodName + " Exit.  key = " + key);
		return result;
	}

}
