/*
 * Serves alarm analysis requests by filling data objects the caller passes in.
 * loadInitialAlarmData first fills the NedDO through loadNedData, then replaces the real time
 * query names held by the AlarmAnalysisDO. loadNedData runs NED_SQL with the TID bound as a
 * parameter. The first result row sets the element fields, and each row, the first included, is
 * handed to addIpDOToNedDo to add one IP entry. Query name loading and query running go straight
 * to the TrailBlazerInteractor singleton. Apart from loadRealTimeQueryNames, which returns the
 * interactor's map, each public method returns the object it was given.
 */
package com.evdafen.sa.alarmanalysis.server;

import com.evdafen.sa.alarmanalysis.dataobjects.AlarmAnalysisDO;
import com.evdafen.sa.alarmanalysis.dataobjects.NedDO;
import com.evdafen.sa.alarmanalysis.dataobjects.NedIpDO;
import com.evdafen.sa.alarmanalysis.dataobjects.RealTimeQueryDO;
import com.evdafen.sa.utils.ConnectionsUtils;
import com.evdafen.sa.utils.JDBCConnectionWrapper;
import com.evdafen.sa.utils.StringHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class AlarmAnalysisService implements IAlarmAnalysisService {

	private static final Logger LOGGER = Logger.getLogger(AlarmAnalysisService.class);

	/**
	 * Reads the IP columns of the current row only, so the caller must have already moved the
	 * cursor with next(); it never advances the ResultSet itself.
	 */
	private void addIpDOToNedDo(NedDO nedDO, ResultSet rs) throws Exception {
		String ipAddress = StringHelper.makeEmptyIfNull(rs.getString("IP_ADDRESS"));
		// With the left join on ip, a network element that has no IP still yields one row whose IP
		// columns are empty, and this check keeps that row from adding a blank IP entry.
		if ("".equals(ipAddress)) {
			// dont put an empty IP address in
			return;
		}
		String ipDescription = StringHelper.makeEmptyIfNull(rs.getString("IP_DESCRIPTION"));
		String ipDnsname = StringHelper.makeEmptyIfNull(rs.getString("IP_DNS_NAME"));
		String ipNetworkService = StringHelper.makeEmptyIfNull(rs.getString("IP_NETWORK_SERVICE"));
		String ipNote = StringHelper.makeEmptyIfNull(rs.getString("IP_NOTE"));
		String ipPort = StringHelper.makeEmptyIfNull(rs.getString("IP_PORT"));
		String ipPriority = StringHelper.makeEmptyIfNull(rs.getString("IP_PRIORITY"));

		NedIpDO nedIpDO = new NedIpDO();
		nedIpDO.setAddress(ipAddress);
		nedIpDO.setDescription(ipDescription);
		nedIpDO.setDnsname(ipDnsname);
		nedIpDO.setNetworkService(ipNetworkService);
		nedIpDO.setNote(ipNote);
		nedIpDO.setPort(ipPort);
		nedIpDO.setPriority(ipPriority);

		// Entries are appended in row order, which NED_SQL sorts by ip.IPPriorityId, so the NedDO
		// receives its IPs in priority order.
		nedDO.addNedIpDO(nedIpDO);
	}

	/**
	 * base check
	 */
	@Override
	public Boolean ping() {
		LOGGER.info("ping() Entry");

		// Nothing is checked, so a reply of TRUE only shows that the call reached the service.
		Boolean result = Boolean.TRUE;

		LOGGER.info("ping() result = " + result);

		return result;
	}

	/**
	 * loadInitialAlarmData
	 *
	 * entry point for the alarm analysis service, this loads the Ned data
	 * and the real time query names.
	 */
	@Override
	public AlarmAnalysisDO loadInitialAlarmData(AlarmAnalysisDO alarmAnalysisDO)
			throws Exception {
		//TODO pls add logging to this method

		// Load and refresh Ned data
		NedDO nedDO = alarmAnalysisDO.getNedDO();
		// The return value is not needed because loadNedData fills this same NedDO in place.
		loadNedData(nedDO);

		// Load and refresh Query Names
		TreeMap<String, RealTimeQueryDO> realTimeQueryNames = alarmAnalysisDO.getRealTimeQueryDOs();
		// Clearing and refilling keeps the TreeMap instance the AlarmAnalysisDO already holds. If
		// the load below throws, the map has already been emptied.
		realTimeQueryNames.clear();
		realTimeQueryNames.putAll(loadRealTimeQueryNames(alarmAnalysisDO.getTid(), alarmAnalysisDO.getEffectedObject()));

		return alarmAnalysisDO;
	}

	/**
	 * loadNedData
	 *
	 * fetches Ned data for the TID of the given NedDO and fills it in, including
	 * its IP entries.
	 *
	 * @param nedDO
	 */
	@Override
	public NedDO loadNedData(NedDO nedDO) throws Exception {
		String tid = nedDO.getTid();
		if(!StringHelper.hasText(tid)) {
			// A TID with no text returns the NedDO untouched, without opening a connection.
			return nedDO;
		}

		JDBCConnectionWrapper conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// bind the TID as a parameter instead of formatting it into the query
		String sql = NED_SQL.replace("''{0}''", "?");

		try {
			conn = ConnectionsUtils.getNedDatabaseConnection();
			stmt = conn.getConnection().prepareStatement(sql);
			stmt.setString(1, tid);
			LOGGER.debug("loadNedData() " + sql);
			rs = stmt.executeQuery();
			// No matching row leaves every field as it was. Each row holds the same element
			// columns and differs only in its IP columns, so the element fields are read from the
			// first row alone.
			if (rs.next()) {
				String address1 = StringHelper.makeEmptyIfNull(rs.getString("ADDRESS1"));
				String address2 = StringHelper.makeEmptyIfNull(rs.getString("ADDRESS2"));
				String city = StringHelper.makeEmptyIfNull(rs.getString("CITY"));
				String clli = StringHelper.makeEmptyIfNull(rs.getString("CLLI"));
				String country = StringHelper.makeEmptyIfNull(rs.getString("COUNTRY"));
				String description = StringHelper.makeEmptyIfNull(rs.getString("DESCRIPTION"));
				String location = StringHelper.makeEmptyIfNull(rs.getString("LOCATION"));
				String make = StringHelper.makeEmptyIfNull(rs.getString("MAKE"));
				String model = StringHelper.makeEmptyIfNull(rs.getString("MODEL"));
				String network = StringHelper.makeEmptyIfNull(rs.getString("NETWORK"));
				String postalCode = StringHelper.makeEmptyIfNull(rs.getString("POSTAL_CODE"));
				String state = StringHelper.makeEmptyIfNull(rs.getString("STATE"));
				String timezone = StringHelper.makeEmptyIfNull(rs.getString("TIMEZONE"));
				String type = StringHelper.makeEmptyIfNull(rs.getString("TYPE"));
				String neStatus = StringHelper.makeEmptyIfNull(rs.getString("neStatus"));

				// JDBC column labels are matched without regard to case, so names such as
				// legacyTID still find aliases written as LegacyTID in NED_SQL.
				nedDO.setLegacyTID(StringHelper.makeEmptyIfNull(rs.getString("legacyTID")));
				nedDO.setInstallDate(StringHelper.makeEmptyIfNull(rs.getString("installDate")));
				nedDO.setAcceptanceDate(StringHelper.makeEmptyIfNull(rs.getString("acceptanceDate")));
				// getInt gives 0 for a SQL NULL, so a missing flag reads as 0, not as an error.
				nedDO.setIsGateWay(rs.getInt("isGateway"));
				nedDO.setDesignDBId(StringHelper.makeEmptyIfNull(rs.getString("designDBId")));
				nedDO.setIsViaOSC(rs.getInt("ViaOSC"));
				nedDO.setPhone(StringHelper.makeEmptyIfNull(rs.getString("Phone")));
				nedDO.setRegion(StringHelper.makeEmptyIfNull(rs.getString("Region")));
				nedDO.setLegacyFacility(StringHelper.makeEmptyIfNull(rs.getString("legacyFacility")));
				nedDO.setMarket(StringHelper.makeEmptyIfNull(rs.getString("Market")));
				nedDO.setSoftwareLoad(StringHelper.makeEmptyIfNull(rs.getString("SoftwareLoad")));
				nedDO.setRouterId(StringHelper.makeEmptyIfNull(rs.getString("RouterId")));
				nedDO.setNodeId(StringHelper.makeEmptyIfNull(rs.getString("NodeId")));
				nedDO.setIsVerified(rs.getInt("isVerified"));
				nedDO.setOpc(StringHelper.makeEmptyIfNull(rs.getString("OPC")));
				nedDO.setOpcLocation(StringHelper.makeEmptyIfNull(rs.getString("OPCLocationId")));
				nedDO.setOsiSystemId(StringHelper.makeEmptyIfNull(rs.getString("OSISystemId")));
				nedDO.setOsiAddress(StringHelper.makeEmptyIfNull(rs.getString("OSIAreaAddress")));
				nedDO.setViaMI(StringHelper.makeEmptyIfNull(rs.getString("ViaMI")));

				nedDO.setAddress1(address1);
				nedDO.setAddress2(address2);
				nedDO.setCity(city);
				nedDO.setClli(clli);
				nedDO.setCountry(country);
				nedDO.setDescription(description);
				nedDO.setLocation(location);
				nedDO.setMake(make);
				nedDO.setModel(model);
				nedDO.setPostalCode(postalCode);
				nedDO.setNetwork(network);
				nedDO.setState(state);
				nedDO.setTimezone(timezone);
				nedDO.setType(type);
				nedDO.setNEStatus(neStatus);

				// The first row also carries an IP, so it is added here before the loop moves on
				// to the remaining rows.
				addIpDOToNedDo(nedDO, rs);

				while (rs.next()) {
					addIpDOToNedDo(nedDO, rs);
				}
			}
		} catch (Exception e) {
			// Query or connection failures are printed and passed on to the caller.
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on success and on failure alike, releasing the result set, the statement and
			// the connection in that order.
			ConnectionsUtils.closeConnection(rs, stmt, conn);
		}

		return nedDO;
	}


	/**
	 * loadRealTimeQueryNames
	 *
	 * Get the list of query names
	 *
	 * @param tid
	 * @param effectedObject
	 *
	 */
	@Override
	public TreeMap<String, RealTimeQueryDO> loadRealTimeQueryNames(String tid, String effectedObject) throws Exception {
		// The interactor's map is returned as is, and loadInitialAlarmData copies it into the
		// caller's map.
		TreeMap<String, RealTimeQueryDO> result = TrailBlazerInteractor.getInstance().loadRealTimeQueryNames(tid, effectedObject);
		return result;
	}


	/**
	 * runRealTimeQuery
	 *
	 * load a single query, execute it and load the results
	 *
	 * TODO I think this should take String eo/tid, and Query name
	 *
	 * @param rtqDO
	 *
	 */
	@Override
	public RealTimeQueryDO runRealTimeQuery(RealTimeQueryDO rtqDO) throws Exception {
		//TODO add logger
		TrailBlazerInteractor.getInstance().runRealTimeQuery(rtqDO);
		// The same object that was passed in is returned, so the caller sees whatever state the
		// interactor call left on it.
		return rtqDO;
	}
}
