/*
 * Sends a single bounceServer command to a remote ClientRequest EJB and returns the text it
 * answers with. bounceServer builds a one-element request naming the target host.
 * remoteProcessRequest looks up the EJB home over JNDI at the given address, serializes the
 * request to bytes and calls processRequest. bounceServer then reads the first response element.
 * Failures in the remote step surface as DataServicesException.
 */
package com.evdafen.sa.utils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import level3.clarify.common.dataobjects.ClientRequestDO;
import level3.clarify.common.dataobjects.ClientRequestElementDO;
import level3.clarify.common.dataobjects.ClientResponseDO;
import level3.clarify.common.dataobjects.ClientResponseElementDO;
import level3.clarify.ticketingservices.dataobjects.TicketingConsoleRequestElementDO;
import level3.clarify.ticketingservices.dataobjects.TicketingConsoleResponseElementDO;
import level3.clarify.ticketingservices.ejb.session.ClientRequest;
import level3.clarify.ticketingservices.ejb.session.ClientRequestHome;
import level3.clarify.ticketingservices.exceptions.DataServicesException;
import level3.clarify.ticketingservices.exceptions.DataValidationException;
import level3.clarify.ticketingservices.exceptions.NotSuccessResponseCodeException;

import org.apache.log4j.Logger;

public class ClarifyEjbWrapper {
	private static final Logger LOGGER = Logger.getLogger(ClarifyEjbWrapper.class);

	private final static String DEFAULT_REQUESTING_USER = "OpsConsoleServices";
	/**
	 * Nothing in this class reassigns it, so each request carries DEFAULT_REQUESTING_USER.
	 */
	private String requestingUser = DEFAULT_REQUESTING_USER;
	
	
	public String bounceServer(String serverAddress, String serverT3Address)
			throws DataValidationException, NotSuccessResponseCodeException {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("ServerHostName", serverAddress);
		// The "args" key is present with a null value, which HashMap permits.
		parms.put("args", null);

		TicketingConsoleRequestElementDO ticketingConsoleRequestElementDO = new TicketingConsoleRequestElementDO(
				"bounceServer", parms, requestingUser, "Read",
				"OpsConsoleServices");
		ArrayList<TicketingConsoleRequestElementDO> requestElements = new ArrayList<TicketingConsoleRequestElementDO>(
				1);
		requestElements.add(ticketingConsoleRequestElementDO);
		ClientRequestDO clientRequest = new ClientRequestDO();
		clientRequest.setMyElements(requestElements);
		// The request-level calling app is copied from the element so both report the same value.
		clientRequest.setCallingApp(ticketingConsoleRequestElementDO
				.getCallingApp());
		ClientResponseDO clientResponseDO = remoteProcessRequest(clientRequest,
				"t3://" + serverT3Address);
		// Expects at least one response element; only the first is read.
		ClientResponseElementDO responseDO = clientResponseDO.getMyElements().get(0);
		String responseTxt;
		if (responseDO instanceof TicketingConsoleResponseElementDO) {
			// The ticketing console payload is an Object that must be a String here, or the cast
			// throws ClassCastException.
			responseTxt = (String) ((TicketingConsoleResponseElementDO) responseDO).getResponse();
		} else {
			responseTxt = responseDO.getResponseText();
		}
		LOGGER.info("Response from process request: " + responseTxt);
		return responseTxt;
	}
	
	private ClientResponseDO remoteProcessRequest(ClientRequestDO request,
			String url) {
		/*
		 * Remote and other failures are rethrown as DataServicesException.
		 */
		int requests = 0;
		// These start outside the try with defaults so the failure log can report them even when
		// the lookup itself fails; with no elements they stay empty and requests stays 0.
		String firstRequestElm = "";
		String event = "";
		ClientRequestHome requestHome = null;
		long start = System.currentTimeMillis();
		try {
			if (request.getMyElements() != null) {
				requests = request.getMyElements().size();
				// A non-null but empty element list makes get(0) throw, which the general handler
				// below logs and wraps.
				ClientRequestElementDO reDO = request.getMyElements().get(0);
				firstRequestElm = reDO.getClass().getName();
				event = reDO.getEvent();
			}
			LOGGER.info("URL: " + url);
			Hashtable<String, String> env = new Hashtable<String, String>();
			String jndiFactory = "weblogic.jndi.WLInitialContextFactory";
			env.put(Context.PROVIDER_URL, url);
			env.put(Context.INITIAL_CONTEXT_FACTORY, jndiFactory);
			// A fresh context, lookup and bean are created on every call; nothing is cached
			// between requests.
			Context initialContext = new InitialContext(env);
			Object requestHomeRef = initialContext.lookup("ejb/ClientRequest");
			LOGGER.info("requestHomeRef=" + requestHomeRef);
			requestHome = (ClientRequestHome) PortableRemoteObject.narrow(
					requestHomeRef, ClientRequestHome.class);
			ClientRequest requestEjb = requestHome.create();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The request and everything it references must be Serializable, otherwise writeObject
			// throws and the exception is wrapped below.
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(request);
			out.close();
			byte[] buf = bos.toByteArray();
			ClientResponseDO response = requestEjb.processRequest(buf);
			LOGGER.debug("Completed ejb.processRequest. Server trans time: "
					+ (response != null ? response.getTransTime() : 0)
					+ "ms, Total trans time: "
					+ (System.currentTimeMillis() - start) + "ms"
					+ "; requestElements: " + requests + " FirstReqElement: "
					+ firstRequestElm + "; Event: " + event);
			// remove runs before the null check, so the bean is released even when the response is
			// null.
			requestEjb.remove();
			if (response == null) {
				String msg = "response was null for " + request;
				LOGGER.error(msg);
				// DataServicesException is unchecked, as this method declares no throws; because
				// it is thrown inside the try, the general handler below logs it and wraps it
				// again.
				throw new DataServicesException(msg);
			}
			return response;
		} catch (RemoteException rex) {
			// Remote failures are wrapped without logging, unlike the general handler, which
			// records elapsed time and request details.
			throw new DataServicesException(
					"Exception in ejb.processRequest. If appropriate, retry the request"
							+ " and if the problem persists open a 3Help ticekt."
							+ "\n", "", rex);
		} catch (Exception ex) {
			LOGGER.error("Exception in ejb.processRequest. Total trans time: "
					+ (System.currentTimeMillis() - start) + "ms"
					+ "; requestElements: " + requests + " FirstReqElement: "
					+ firstRequestElm + "; Event: " + event, ex);
			throw new DataServicesException(
					"Exception in ejb.processRequest. If appropriate, retry the request"
							+ " and if the problem persists open a 3Help ticekt."
							+ "\n", "", ex);
		}
	}
}
