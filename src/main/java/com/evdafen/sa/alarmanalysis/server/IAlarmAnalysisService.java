/*
 * Defines the remote contract for alarm analysis and the SQL used to load Ned data for one TID.
 * CAJO_SERVICE_NAME names the implementing class by its full name. NED_SQL left joins the network
 * element to its lookup tables and IP rows, returning one row per IP ordered by IP priority. Its
 * ''{0}'' placeholder is the text that AlarmAnalysisService.loadNedData replaces with a bind
 * parameter.
 */
package com.evdafen.sa.alarmanalysis.server;

import com.evdafen.sa.alarmanalysis.dataobjects.AlarmAnalysisDO;
import com.evdafen.sa.alarmanalysis.dataobjects.NedDO;
import com.evdafen.sa.alarmanalysis.dataobjects.RealTimeQueryDO;
import com.evdafen.sa.servicesmanager.IOpsConsoleService;

import java.util.TreeMap;

public interface IAlarmAnalysisService extends IOpsConsoleService {
	/**
	 * This name must match the POJO name in case switches are made.
	 */
	public static final String CAJO_SERVICE_NAME = "com.evdafen.sa.alarmanalysis.server.AlarmAnalysisService";

	/**
	 * Every join is a left join, so the network element row survives when a lookup or an IP is
	 * missing. The ip join produces one row per IP, and the final order by ip.IPPriorityId sets
	 * the order in which IPs are added. The column aliases here must match the labels that
	 * loadNedData reads.
	 */
	public static final String NED_SQL=
			"select ne.Name as TID, site.CLLI as CLLI, ip.Address as IP_ADDRESS, ip.Port as IP_PORT, ip.DNSName as IP_DNS_NAME, ippriority.Name as IP_PRIORITY, ip.Description as IP_DESCRIPTION, ip.Note as IP_NOTE, ns.Name as IP_NETWORK_SERVICE, mmt.Description as DESCRIPTION, make.Name as MAKE, model.Name as MODEL, netype.Name as TYPE, network.Name as NETWORK, site.PostalCode as POSTAL_CODE, site.Address1 as ADDRESS1, site.Address2 as ADDRESS2, site.City as CITY, state.Abbrev as STATE, c.name as COUNTRY, tz.name as TIMEZONE, ne.PhysicalLocation as LOCATION, nestate.Name as neStatus, ne.legacyFacility, ne.SoftwareLoad, ne.RouterId, ne.NodeId, ne.TurnUpdate as InstallDate, ne.OldTID as LegacyTID, ne.AcceptanceDate, ne.DesignDBId, ne.isVerified, ne.isGateway, ne.ViaOSC, site.Phone, region.Name as region, market.Name as market, ne.OPC, ne.OPCLocationId, ne.OSISystemId, OSIAreaAddress, ne.ViaMI "+
			"from networkelement ne "+
			"left join makemodeltype mmt on ne.MakeModelTypeId=mmt.AsfId "+
			"left join make make on mmt.MakeId=make.AsfId "+
			"left join model model on mmt.ModelId=model.AsfId "+
			"left join netype netype on mmt.NETypeId=netype.AsfId "+
			"left join network network on ne.NetworkId=network.AsfId "+
			"left join ip ip on ne.AsfId=ip.NetworkElementId "+
			"left join networkservice ns on ip.NetworkServiceId=ns.AsfId "+
			"left join ippriority ippriority on ip.IPPriorityId=ippriority.AsfId "+
			"left join site site on ne.SiteId=site.AsfId "+
			"left join state state on site.StateId=state.AsfId "+
			"left join country c on state.countryId=c.AsfId "+
			"left join timezone tz on state.timezoneId=tz.AsfId "+
			"left join nestate on nestate.AsfId = ne.NEStateId "+
			"left join region region on c.RegionId = region.AsfId "+
			"left join market market on site.MarketId = market.AsfId "+
			"where ne.Name = ''{0}''  " +
			"order by ne.Name, make.Name, model.Name, netype.Name, ip.IPPriorityId";

	//TODO finish javadoc for these.
	public AlarmAnalysisDO loadInitialAlarmData(AlarmAnalysisDO alarmAnalysisDO) throws Exception;

	/**
	 * Returns the given NedDO filled for its TID; a blank TID returns it unchanged, and a query
	 * failure is thrown.
	 */
	public NedDO loadNedData(NedDO nedDO) throws Exception;

	/**
	 * Keys are query names. The TreeMap keeps them sorted, which fixes the order callers iterate
	 * over.
	 */
	public TreeMap<String, RealTimeQueryDO> loadRealTimeQueryNames(String tid, String effectedObject) throws Exception;

	/**
	 * The implementation returns the same RealTimeQueryDO it receives.
	 */
	public RealTimeQueryDO runRealTimeQuery(RealTimeQueryDO rtqDO) throws Exception;
}
