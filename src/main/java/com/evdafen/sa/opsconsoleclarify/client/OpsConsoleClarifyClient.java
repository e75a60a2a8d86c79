/*
 * Forwards queries about Clarify users, groups, queues, wipbins, one-minute summaries and
 * transaction log items to a remote service, and asks that service to start, stop or restart its
 * transaction log service. Every service-calling method follows one pattern: log entry, call the
 * interface returned by getService(), and on any exception pass it through getNestedException, log
 * it at error level and rethrow it. On success the method logs an exit message and returns. List
 * results are copied into a new ArrayList that the caller owns. A single shared instance is held
 * in a static field and handed out by getInstance().
 */
package com.evdafen.sa.opsconsoleclarify.client;

import com.evdafen.sa.clientsmanager.AbstractClient;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyQueue;
import com.evdafen.sa.opsconsoleclarify.dataobjects.ClarifyUser;
import com.evdafen.sa.opsconsoleclarify.dataobjects.OneMinuteSummary;
import com.evdafen.sa.opsconsoleclarify.dataobjects.TransactionLogItem;
import com.evdafen.sa.opsconsoleclarify.server.IOpsConsoleClarifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class OpsConsoleClarifyClient extends AbstractClient {
	private static final Logger LOGGER = Logger
			.getLogger(OpsConsoleClarifyClient.class);
	/**
	 * Filled during class initialization, so getInstance() normally returns this object without
	 * taking the lock; nothing shown assigns it again.
	 */
	private static OpsConsoleClarifyClient _instance = new OpsConsoleClarifyClient();

	/**
	 * Public, so callers may build extra clients besides the shared one. Passes the service name
	 * and interface type to AbstractClient; getService() below casts the superclass result to that
	 * interface.
	 */
	public OpsConsoleClarifyClient() {
		super(
				IOpsConsoleClarifyService.CAJO_SERVICE_NAME,
				IOpsConsoleClarifyService.class);

	}

	/**
	 * Returns an empty list rather than failing when nothing matches, logging that case at warn
	 * level. If the service returns null, addAll throws NullPointerException inside the try block.
	 * That exception is then unwrapped, logged and rethrown like any service failure.
	 */
	public List<ClarifyUser> buildClarifyUsersForClarifyLogin(String clarifyLogin)
			throws Exception {
		LOGGER.debug("buildClarifyUsersForClarifyLogin() Entry.  clarifyLogin = "
				+ clarifyLogin);
		ArrayList<ClarifyUser> result = new ArrayList<ClarifyUser>();

		try {
			LOGGER.debug("buildClarifyUsersForClarifyLogin() invoke service.buildClarifyUsersForClarifyLogin()");
			result.addAll(getService().buildClarifyUsersForClarifyLogin(clarifyLogin));
			LOGGER.debug("buildClarifyUsersForClarifyLogin() return from service");
		} catch (Exception e) {
			// Reassigning e means the exception that is logged and thrown is whatever
			// getNestedException returns, not the one caught. The throws Exception clause lets any
			// type propagate.
			e = getNestedException(e);
			LOGGER.error("buildClarifyUsersForClarifyLogin() Exception", e);
			throw e;
		}

		if (result.isEmpty()) {
			LOGGER.warn("buildClarifyUsersForClarifyLogin() Exit.  0 clarify users found");
		} else {
			LOGGER.debug("buildClarifyUsersForClarifyLogin() Exit.  " + result.size() + " clarify users found");
		}
		return result;
	}
	
	/**
	 * Same flow as buildClarifyUsersForClarifyLogin, but keyed by the NT login and calling the
	 * service's NT-login lookup.
	 */
	public List<ClarifyUser> buildClarifyUsersForNtLogin(String ntLogin)
			throws Exception {
		LOGGER.debug("buildClarifyUsersForNtLogin() Entry.  ntLogin = "
				+ ntLogin);
		ArrayList<ClarifyUser> result = new ArrayList<ClarifyUser>();

		try {
			LOGGER.debug("buildClarifyUsersForNtLogin() invoke service.buildClarifyUsersForNtLogin()");
			result.addAll(getService().buildClarifyUsersForNtLogin(ntLogin));
			LOGGER.debug("buildClarifyUsersForNtLogin() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("buildClarifyUsersForNtLogin() Exception", e);
			throw e;
		}

		if (result.isEmpty()) {
			LOGGER.warn("buildClarifyUsersForNtLogin() Exit.  0 clarify users found");
		} else {
			LOGGER.debug("buildClarifyUsersForNtLogin() Exit.  " + result.size() + " clarify users found");
		}
		return result;
	}
	
	/**
	 * Same flow as the other build methods, keyed by employee number. An empty result is warned
	 * about and returned as an empty list.
	 */
	public List<ClarifyUser> buildClarifyUsersForEmployeeNbr(String employeeNbr)
			throws Exception {
		LOGGER.debug("buildClarifyUsersForEmployeeNbr() Entry.  ntLogin = "
				+ employeeNbr);
		ArrayList<ClarifyUser> result = new ArrayList<ClarifyUser>();

		try {
			LOGGER.debug("buildClarifyUsersForEmployeeNbr() invoke service.buildClarifyUsersForEmployeeNbr()");
			result.addAll(getService().buildClarifyUsersForEmployeeNbr(employeeNbr));
			LOGGER.debug("buildClarifyUsersForEmployeeNbr() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("buildClarifyUsersForEmployeeNbr() Exception", e);
			throw e;
		}

		if (result.isEmpty()) {
			LOGGER.warn("buildClarifyUsersForEmployeeNbr() Exit.  0 clarify users found");
		} else {
			LOGGER.debug("buildClarifyUsersForEmployeeNbr() Exit.  " + result.size() + " clarify users found");
		}
		return result;
	}

	/**
	 * Also keyed by Clarify login, but it calls the service's getClarifyUsersForClarifyLogin
	 * rather than its build method. The exit log counts the results as Clarify IDs.
	 */
	public List<ClarifyUser> getClarifyUsersForClarifyLogin(String clarifyLogin)
			throws Exception {
		LOGGER.debug("getClarifyUsersForClarifyLogin() Entry.  clarifyLogin = "
				+ clarifyLogin);
		ArrayList<ClarifyUser> result = new ArrayList<ClarifyUser>();

		try {
			LOGGER.debug("getClarifyUsersForClarifyLogin() invoke service.getClarifyUsersForClarifyLogin()");
			result.addAll(getService().getClarifyUsersForClarifyLogin(
					clarifyLogin));
			LOGGER.debug("getClarifyUsersForClarifyLogin() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("getClarifyUsersForClarifyLogin() Exception", e);
			throw e;
		}

		if (result.isEmpty()) {
			LOGGER.warn("getClarifyUsersForClarifyLogin() Exit.  0 Clarify IDs found");
		} else {
			LOGGER.debug("getClarifyUsersForClarifyLogin() Exit.  "
					+ result.size() + " Clarify IDs found");
		}
		return result;
	}

	/**
	 * user must not be null, because user.getClarifyLogin() runs for the entry log before the try
	 * block. A null user therefore throws NullPointerException without unwrapping or error
	 * logging. An empty result is logged only at debug level, with no warning.
	 */
	public List<ClarifyQueue> getGroupsForClarifyUser(ClarifyUser user) throws Exception {
		LOGGER.debug("getGroupsForClarifyUser() Entry.  user = " + user.getClarifyLogin());
		ArrayList<ClarifyQueue> result = new ArrayList<ClarifyQueue>();

		try {
			LOGGER.debug("getGroupsForClarifyUser() invoke service.getGroupsForClarifyUser()");
			result.addAll(getService().getGroupsForClarifyUser(user));
			LOGGER.debug("getGroupsForClarifyUser() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("getGroupsForClarifyUser() Exception", e);
			throw e;
		}

		LOGGER.debug("getGroupsForClarifyUser() Exit.  " + result.size() + " groups found");
		return result;
	}
	
	/**
	 * Returns users of the groups tied to the given Clarify login, as the service supplies them.
	 * An empty result is warned about and returned as an empty list.
	 */
	public List<ClarifyUser> getMembersOfGroupsForClarifyLogin(String clarifyLogin) throws Exception {
		LOGGER.debug("getMembersOfGroupsForClarifyLogin() Entry.  clarifyLogin = " + clarifyLogin);
		ArrayList<ClarifyUser> result = new ArrayList<ClarifyUser>();

		try {
			LOGGER.debug("getMembersOfGroupsForClarifyLogin() invoke service.getMembersOfGroupsForClarifyLogin()");
			result.addAll(getService().getMembersOfGroupsForClarifyLogin(clarifyLogin));
			LOGGER.debug("getMembersOfGroupsForClarifyLogin() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("getMembersOfGroupsForClarifyLogin() Exception", e);
			throw e;
		}

		if (result.isEmpty()) {
			LOGGER.warn("getMembersOfGroupsForClarifyLogin() Exit.  0 members found");
		} else {
			LOGGER.debug("getMembersOfGroupsForClarifyLogin() Exit.  " + result.size() + " members found");
		}
		return result;
	}

	/**
	 * Creates an instance under the class lock only when the field is null. Since the field is set
	 * at class load, the usual path just returns the existing object.
	 */
	public static OpsConsoleClarifyClient getInstance() {
		if (_instance == null)
			synchronized (OpsConsoleClarifyClient.class) {
				if (_instance == null) {
					_instance = new OpsConsoleClarifyClient();
				}
			}
		return _instance;
	}

	/**
	 * Same null precondition on user as getGroupsForClarifyUser, because the login is read before
	 * the try block. The result is a copied list of queues, possibly empty.
	 */
	public List<ClarifyQueue> getQueuesForClarifyUser(ClarifyUser user) throws Exception {
		LOGGER.debug("getQueuesForClarifyUser() Entry.  user = " + user.getClarifyLogin());
		ArrayList<ClarifyQueue> result = new ArrayList<ClarifyQueue>();

		try {
			LOGGER.debug("getQueuesForClarifyUser() invoke service.getQueuesForClarifyUser()");
			result.addAll(getService().getQueuesForClarifyUser(user));
			LOGGER.debug("getQueuesForClarifyUser() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("getQueuesForClarifyUser() Exception", e);
			throw e;
		}

		LOGGER.debug("getQueuesForClarifyUser() Exit.  " + result.size() + " queues found");
		return result;
	}
	/**
	 * Wipbins come back as plain strings. user is dereferenced for logging before the service
	 * call, so null fails early and outside the catch.
	 */
	public List<String> getWipbinsForClarifyUser(ClarifyUser user) throws Exception {
		
		LOGGER.debug("getWipbinsForClarifyUser() Entry.  user = " + user.getClarifyLogin());
		ArrayList<String> result = new ArrayList<String>();
		
		try {
			LOGGER.debug("getWipbinsForClarifyUser() invoke service.getWipbinsForClarifyUser()");
			result.addAll(getService().getWipbinsForClarifyUser(user));
			LOGGER.debug("getWipbinsForClarifyUser() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("getWipbinsForClarifyUser() Exception", e);
			throw e;
		}
		
		LOGGER.debug("getWipbinsForClarifyLogin() Exit.  " + result.size() + " wipbins found");
		return result;
	}
	
	/**
	 * Narrows the inherited return type so each method can call the service interface without its
	 * own cast. Because every caller invokes this inside its try block, a failure here, including
	 * a ClassCastException, goes through the same unwrap-and-rethrow path.
	 */
	@Override
	protected IOpsConsoleClarifyService getService() throws Exception {
		return (IOpsConsoleClarifyService) super.getService();
	}
	
	/**
	 * Unlike the list methods, this returns the service object as is, so the result can be null. A
	 * null result is logged at error level but still returned, and callers must handle it.
	 */
	public OneMinuteSummary getLastMinuteSummary () throws Exception {
		LOGGER.debug("getLastMinuteSummary() Entry.");
		OneMinuteSummary result = null;
		
		try {
			LOGGER.debug("getLastMinuteSummary() invoke service.getLastMinuteSummary()");
			result = getService().getLastMinuteSummary();
			LOGGER.debug("getLastMinuteSummary() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("getLastMinuteSummary() Exception", e);
			throw e;
		}
		if (result == null) {
			LOGGER.error("getLastMinuteSummary() Exit.");
		} else {
			// new Date(long) reads getEndDateMinute() as milliseconds since the epoch, so the log
			// shows that instant in the JVM's default time zone.
			LOGGER.debug("getLastMinuteSummary() Exit.  Last minute = " + new Date(result.getEndDateMinute()).toString());
		}
		return result;
	}
	
	/**
	 * Copies the service's full list of one-minute summaries into a new list and logs how many
	 * minutes it holds.
	 */
	public List<OneMinuteSummary> getOneMinutesSummariesDump () throws Exception{
		LOGGER.debug("getOneMinutesSummariesDump() Entry.");
		List<OneMinuteSummary> result = new ArrayList<OneMinuteSummary>();
		
		try {
			LOGGER.debug("getOneMinutesSummariesDump() invoke service.getOneMinutesSummariesDump()");
			result.addAll(getService().getOneMinutesSummariesDump());
			LOGGER.debug("getOneMinutesSummariesDump() return from service");
		} catch (Exception e){
			e = getNestedException(e);
			LOGGER.error("getOneMinutesSummariesDump() Exception", e);
			throw e;
		}
		LOGGER.debug("getOneMinutesSummariesDump() Exit.  " + result.size() + " minutes found");
		return result;
	}
	
	/**
	 * objid is passed through unchanged and may be null because it is a boxed Long. The returned
	 * item is not null-checked or logged, so callers may receive null.
	 */
	public TransactionLogItem getTransactionLogRequestObject (Long objid) throws Exception {
		LOGGER.debug("getTransactionLogRequestObject() Entry.");
		TransactionLogItem result = null;

		try {
			LOGGER.debug("getTransactionLogRequestObject() invoke service.getTransactionLogRequestObject()");
			result = getService().getTransactionLogRequestObject(objid);
			LOGGER.debug("getTransactionLogRequestObject() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("getTransactionLogRequestObject() Exception", e);
			throw e;
		}
		LOGGER.debug("getTransactionLogRequestObject() Exit.");
		return result;
	}
	
	/**
	 * Returns nothing, so success means only that the service call raised no exception. A failure
	 * is unwrapped, logged and rethrown.
	 */
	public void restartTransactionLogService() throws Exception {
		LOGGER.debug("restartTransactionLogService() Entry.");
		
		try {
			LOGGER.debug("restartTransactionLogService() invoke service.restartTransactionLogService()");
			getService().restartTransactionLogService();
			LOGGER.debug("restartTransactionLogService() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("restartTransactionLogService() Exception", e);
			throw e;
		}
		LOGGER.debug("restartTransactionLogService() Exit.");
	}
	
	/**
	 * Same control pattern as restartTransactionLogService, asking the service to start its
	 * transaction log service.
	 */
	public void startTransactionLogService() throws Exception {
		LOGGER.debug("startTransactionLogService() Entry.");
		
		try {
			LOGGER.debug("startTransactionLogService() invoke service.startTransactionLogService()");
			getService().startTransactionLogService();
			LOGGER.debug("startTransactionLogService() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("startTransactionLogService() Exception", e);
			throw e;
		}
		LOGGER.debug("startTransactionLogService() Exit.");
	}
	
	/**
	 * Same control pattern, asking the service to stop its transaction log service. Errors
	 * propagate to the caller after unwrapping.
	 */
	public void stopTransactionLogService() throws Exception {
		LOGGER.debug("stopTransactionLogService() Entry.");

		try {
			LOGGER.debug("stopTransactionLogService() invoke service.stopTransactionLogService()");
			getService().stopTransactionLogService();
			LOGGER.debug("stopTransactionLogService() return from service");
		} catch (Exception e) {
			e = getNestedException(e);
			LOGGER.error("stopTransactionLogService() Exception", e);
			throw e;
		}
		LOGGER.debug("stopTransactionLogService() Exit.");
	}
}
