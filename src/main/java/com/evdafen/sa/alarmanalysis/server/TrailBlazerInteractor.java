package com.evdafen.sa.alarmanalysis.server;

import com.evdafen.sa.alarmanalysis.dataobjects.QueryEquipmentDO;
import com.evdafen.sa.alarmanalysis.dataobjects.RealTimeQueryDO;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.StringHelper;
import com.evdafen.sa.utils.XmlFromUrlLoader;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvaTransport;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Talks to the query service over Rendezvous to find the service base URL, then fetches XML
 * results from that URL. All failures are logged or printed and turned into empty or partial
 * results rather than thrown.
 */
public class TrailBlazerInteractor {
	private static final Logger LOGGER = Logger.getLogger(TrailBlazerInteractor.class);

	private static final String TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SUBJECT = Configurator.getInstance().getPropertyForActiveEnvironment(
			"TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SUBJECT.");
	private static final String TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SERVICE = Configurator.getInstance().getPropertyForActiveEnvironment(
			"TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SERVICE.");
	private static final String TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_NETWORK = Configurator.getInstance().getPropertyForActiveEnvironment(
			"TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_NETWORK.");
	private static final String TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_DAEMON = Configurator.getInstance().getPropertyForActiveEnvironment(
			"TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_DAEMON.");
	private static final String TRAILBLAZER_RETRIEVE_REALTIME_QUERY_NAMES_METHOD = Configurator.getInstance().getPropertyForActiveEnvironment(
			"TRAILBLAZER_RETRIEVE_REALTIME_QUERY_NAMES_METHOD.");
	private static final String TRAILBLAZER_EXECUTE_REALTIME_QUERY_METHOD = Configurator.getInstance().getPropertyForActiveEnvironment(
			"TRAILBLAZER_EXECUTE_REALTIME_QUERY_METHOD.");
	private static final String TRAILBLAZER_RETRIEVE_REALTIME_QUERY_URL = Configurator.getInstance().getPropertyForActiveEnvironment(
			"TRAILBLAZER_RETRIEVE_REALTIME_QUERY_URL.");

	private static volatile TrailBlazerInteractor _instance;
	private volatile TibrvTransport _transport;
	
	protected TrailBlazerInteractor() {
		try {
			// The transport is created only after the Rendezvous library is opened here. If either
			// step throws, _transport stays null and every later lookup falls back to the
			// configured URL.
			Tibrv.open(2);
			_transport = createTransport();
		} catch (Exception e) {
			LOGGER.error("TrailBlazerInteractor() exception opening Tibrv.IMPL_NATIVE", e);
		}
	}
	
	private String buildExecuteQueryUrl(String effectedObject, String queryName) {
		String result = null;
		
		try {
			String url = retrieveQueryUrl();
			String encodedEffectedObject = URLEncoder.encode(effectedObject, "UTF-8");
			String encodedQueryName = URLEncoder.encode(queryName, "UTF-8");

			// The configured method text is a MessageFormat pattern appended to the base URL. {0}
			// and {1} receive the encoded arguments, so the argument order must match the pattern.
			// A null URL becomes the text "null" in the result, and a null argument throws and
			// yields null.
			result = MessageFormat.format(url + TRAILBLAZER_EXECUTE_REALTIME_QUERY_METHOD, encodedEffectedObject, encodedQueryName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private String buildRetrieveQueryNamesUrl(String tid, String effectedObject) {
		String result = null;
		
		try {
			String url = retrieveQueryUrl();
			String encodedTid = URLEncoder.encode(tid, "UTF-8");
			String encodedEffectedObject = URLEncoder.encode(effectedObject, "UTF-8");

			// Same pattern rule as the execute URL, with tid as {0} and the effected object as
			// {1}.
			result = MessageFormat.format(url + TRAILBLAZER_RETRIEVE_REALTIME_QUERY_NAMES_METHOD, encodedTid, encodedEffectedObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Tries a daemon transport first, then a fixed-host RVA transport on the port parsed from the
	 * service setting. Returns null when both fail.
	 */
	private TibrvTransport createTransport() {
		
		LOGGER.debug("createTransport() Entry");

        // Create TibrvTransport object in try-catch block, in case Tibrv throws exception
        TibrvTransport transport = null;
        
        try {
			transport = new TibrvRvdTransport(
				TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SERVICE,	// Service
				TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_NETWORK,	// Network
				TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_DAEMON	// Daemon
				);
			LOGGER.debug("createTransport() RVD transport created");
		} catch (Exception eRvd) {
			LOGGER.error("createTransport() RVD transport could not be created", eRvd);
			
	        // transport is still null here because the constructor threw, so this destroy does
	        // nothing.
	        destroyTransport(transport);
			
	        try {
	        	// Integer.parseInt throws if the service setting is not purely numeric, which
	        	// sends this path to the catch as well.
	        	transport = new TibrvRvaTransport("10.63.255.24", Integer.parseInt(TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SERVICE));
				LOGGER.debug("createTransport() RVA transport created");
	        } catch (Exception eRva) {
				LOGGER.error("createTransport() RVA transport could not be created", eRva);
		        destroyTransport(transport);
			}
        }
        
        LOGGER.debug("createTransport() Exit");
        
        return transport;
	}
	
	private void destroyTransport(TibrvTransport transport) {
		if (transport != null) {
			try {
				transport.destroy();
			} catch (Exception e) {
				// Nothing more can be done here
			}
		}
	}

	/**
	 * A transport that failed at construction is never retried. Only one that was created and
	 * later became invalid is rebuilt.
	 */
	private TibrvTransport getTransport() {
		// If we could not create the transport initially, then we've got nothing..
		if (_transport == null) {
			return null;			
		}
		
		// If our current transport is invalid, then let's try to establish a new one.
		if (!_transport.isValid()) {
			// The validity check is repeated under the class lock so that two callers do not both
			// rebuild; a rebuild that failed has left null behind.
			synchronized (TrailBlazerInteractor.class) {
				if (_transport != null && !_transport.isValid()) {
					try {
						destroyTransport(_transport);
					} catch (Exception e) {
						// Nothing more can be done here
					}
					
					_transport = createTransport();
				}
			}
		}
		
		return _transport;
	}

	private String retrieveQueryUrl() {
		// The Rendezvous lookup wins when it answers. The configured URL is used only when it
		// returns null.
		String result = retrieveQueryUrlTibco();
		
		if (result == null) {
			result = retrieveQueryUrlOther();
		}
		
		return result;
	}

	private String retrieveQueryUrlTibco() {
		String result = null;
		TibrvTransport transport = getTransport();
		
		// If we have no transport, then we always return null..
		if (transport != null) {
			// Wrapped in a try-catch, just in case Tibco blows up on us..
			try {
				// Build a new message to use to request the host name..
				TibrvMsg request = new TibrvMsg();
				
				// Set the send subject of the message
				request.setSendSubject(TRAILBLAZER_REALTIME_QUERY_HOST_LOOKUP_SUBJECT);

				// Send the message to the server for processing.
				TibrvMsg response = transport.sendRequest(request, 15.0);
				
				// Grab the location from the results.
				result = response.get("location").toString();
			} catch (Throwable t) {
				// Continue to go onto the "other" version..
				LOGGER.error("retrieveQueryUrlTibco()", t);
			}
		}
		
		// Null when there is no transport, the request times out after 15 seconds (response is
		// null and the dereference throws), or there is no "location" field.
		return result;
	}

	private String retrieveQueryUrlOther() {
		return TRAILBLAZER_RETRIEVE_REALTIME_QUERY_URL;
	}
	
	public RealTimeQueryDO runRealTimeQuery(RealTimeQueryDO rtqDO) {
		String queryName = rtqDO.getQueryName();
		String effectedObject = rtqDO.getEffectedObject();

		// Without both values there is nothing to query, so the object comes back unchanged and
		// without results.
		if (!StringHelper.hasText(queryName) || !StringHelper.hasText(effectedObject)) {
			return rtqDO;
		}
		
		String url = buildExecuteQueryUrl(effectedObject, queryName);
		LOGGER.debug("runRealTimeQuery() URL=" + url);
		
		StringBuffer queryResult = new StringBuffer(200);
		queryResult.append("\n");
		
		try {
			Document dom = XmlFromUrlLoader.loadDocumentFromUrl(url);
			
			String resultData = "";
			
			NodeList nodeList = dom.getElementsByTagName("Transcript");
			if (nodeList.getLength() > 0) {
				Node node = nodeList.item(0);
				String txt = node.getTextContent();
				
				String tl1Command = "";
				int gtIdx = txt.indexOf(">");
				if (gtIdx != -1) {
					int ltIdx = txt.indexOf("<");
					if (ltIdx > gtIdx + 2) {
						// Takes the text between two characters after the first ">" and one
						// character before the first "<". A "<" before or next to the ">"
						// gives no command.
						tl1Command = txt.substring(gtIdx + 2, ltIdx - 1);
						queryResult.append(tl1Command).append("\n");
					}
				}				
			}
			
			queryResult.append("\n========================================================\n\n");
			
			
			// A ReturnValue takes precedence over an Error. If neither exists, only the separator
			// is appended. The ReturnValue of "QueryEquipment" carries the equipment's values as
			// attributes.
			if (dom.getElementsByTagName("ReturnValue").getLength() > 0) {
				Element resultNode = (Element) dom.getElementsByTagName("ReturnValue").item(0);
				resultData = resultNode.getTextContent();
				if ("QueryEquipment".equals(queryName)) {
					rtqDO.setDataDO(new QueryEquipmentDO(resultNode.getAttribute("serialNumber"),
							resultNode.getAttribute("partNumber"), resultNode.getAttribute("configuration")));
				}
			} else if (dom.getElementsByTagName("Error").getLength() > 0) {
				Element errorNode = (Element) dom.getElementsByTagName("Error").item(0);
				resultData = errorNode.getAttribute("message");
			}

			queryResult.append(resultData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Results are always set, even after a failure, so callers see at least a newline.
		rtqDO.setResults(queryResult.toString());
		return rtqDO;
	}
	
	public static TrailBlazerInteractor getInstance() {
		if (_instance == null) {
			synchronized (TrailBlazerInteractor.class) {
				if (_instance == null) {
					_instance = new TrailBlazerInteractor();
				}
			}
		}
		
		return _instance;
	}
	
	public TreeMap<String, RealTimeQueryDO> loadRealTimeQueryNames(String tid, String effectedObject) {
		TreeMap<String, RealTimeQueryDO> result = new TreeMap<String, RealTimeQueryDO>();
		
		if (!StringHelper.hasText(tid) || !StringHelper.hasText(effectedObject)) {
			return result;
		}
		
		String url = buildRetrieveQueryNamesUrl(tid, effectedObject);
		LOGGER.debug("loadRealTimeQueryNames() URL=" + url);
		
		try {
			LOGGER.info("loadRealTimeQueryNames() Call for RTQ names");
			Document dom = XmlFromUrlLoader.loadDocumentFromUrl(url);
			LOGGER.info("loadRealTimeQueryNames() Return from call for RTQ names");
			
			if (dom.getElementsByTagName("ReturnValue").getLength() > 0) {
				Element resultNode = (Element) dom.getElementsByTagName("ReturnValue").item(0);
				NodeList itemNodes = resultNode.getElementsByTagName("Item");
				for (int i = 0; i < itemNodes.getLength(); i++) {
					Node itemNode = itemNodes.item(i);
					String queryName = itemNode.getTextContent();
					
					// Keyed by query name, so a duplicate name replaces the earlier entry and the
					// map iterates in name order.
					result.put(queryName, new RealTimeQueryDO(queryName, effectedObject));
				}
			} else if (dom.getElementsByTagName("Error").getLength() > 0) {
				Element errorNode = (Element) dom.getElementsByTagName("Error").item(0);
				LOGGER.debug("loadReadTimeQueryNames() " + errorNode.getAttribute("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
