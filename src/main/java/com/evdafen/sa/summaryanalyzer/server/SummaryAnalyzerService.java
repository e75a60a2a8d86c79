package com.evdafen.sa.summaryanalyzer.server;

import com.evdafen.sa.summaryanalyzer.dataobjects.AlertHistoryDO;
import com.evdafen.sa.utils.Configurator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class SummaryAnalyzerService implements ISummaryAnalyzerService {

	private static final Logger LOGGER 					= Logger.getLogger(SummaryAnalyzerService.class);

	private String vQuery = "AT EPOCH LATEST SELECT DISTINCT ID,NAME,DESCRIPTION,SOURCENUMBER,EFFECTEDOBJECTTYPE,EFFECTEDCONTAINERTYPE,EFFECTEDCONTAINER,EFFECTEDOBJECT,REPORTINGOBJECT,REPORTINGOBJECTTYPE,REPORTINGCONTAINER," +
			"REPORTINGCONTAINERTYPE,CUSTOMER,LOCATION,CREATETIME,ACQUIREDCOMPANY,BUSORG,TRAILTP,SITENAME,PIID,SERVICE,CIRCUITID,TSPCODE FROM AlertHistory_@DAY@ WHERE EFFECTEDOBJECT = '@EFFECTEDOBJECT@' @EFFECTEDCONTAINER@";
	
	public Boolean ping() {
		LOGGER.info("ping() Entry");

		Boolean result = Boolean.TRUE;

		LOGGER.info("ping() result = " + result);
		return result;
	}
	
	// startTime NEEDS TO BE IN MILLISECONDS!!!
	public ArrayList<AlertHistoryDO> getAlertHistory(int days, String effectedObject, String effectedContainer, long startTime) {
		LOGGER.info("getAlertHistory() Entry");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		int totalEvents = 0;
		final int limit = 10000;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData md = null;

		ArrayList<String> queryList = new ArrayList<String>();
		ArrayList<AlertHistoryDO> result = new ArrayList<AlertHistoryDO>();
		ArrayList<String> skip = new ArrayList<String>();

		try
		{
			conn = getConnection();
			stmt = conn.createStatement();

			String sql = "";
			// Each pass fills the template for one day and then steps back 86400000 ms. With
			// days=3 starting on 20240105 GMT, it queries the tables for 0105, 0104 and 0103. If
			// days is 0 or less, no query is built and the result is empty.
			for(int i = 0; i < days; i++) {
				// The values are put in as they are: replace, unlike replaceAll, gives a dollar sign
				// or a backslash no special meaning.
				sql = vQuery.replace("@EFFECTEDOBJECT@", escapeSqlLiteral(effectedObject));
				// No container, the string "null" (any case) or an empty container drops the
				// container filter, so the filter is omitted rather than matched against a literal.
				if (effectedContainer == null || "null".equalsIgnoreCase(effectedContainer) || "".equalsIgnoreCase(effectedContainer)) {
					sql = sql.replace("@EFFECTEDCONTAINER@", "");
				} else {
					sql = sql.replace("@EFFECTEDCONTAINER@", " AND EFFECTEDCONTAINER='" + escapeSqlLiteral(effectedContainer) + "'");
				}

				// The day is formatted in GMT so the table suffix does not change with the
				// server's time zone.
				sql = sql.replaceAll("@DAY@", formatter.format(new Date(startTime)));
				queryList.add(sql);

				startTime = startTime - (1000*60*60*24);
			}

			Iterator<String> queryIterator = queryList.iterator();
			while(queryIterator.hasNext()) {
				String query = queryIterator.next();
				LOGGER.info("Vertica Query: " + query);

				// The cap of 10000 spans all days together. Each query asks only for the rows
				// still left under the cap, though duplicates that are skipped still count against
				// that LIMIT.
				if (totalEvents >= limit) break;
				
				try {
					rs = stmt.executeQuery(query + " LIMIT " + (limit - totalEvents));

					md = rs.getMetaData();

					ArrayList<String> cList = new ArrayList<String>();
					while(rs.next()) {
						// Keep track of non-duplicate alert_ids between day dbs
						if(!skip.contains(rs.getString("id"))) {
							skip.add(rs.getString("id"));

							totalEvents++;

							HashMap<String, String> data = new HashMap<String, String>();
							for(int cols = 1; cols <= md.getColumnCount(); cols++) {
								if(!cList.contains(md.getColumnName(cols))) {
									cList.add(md.getColumnName(cols));
								}

								data.put(md.getColumnName(cols), rs.getString(cols));
							}

							// Create AlertHistoryDO object
							AlertHistoryDO alert = new AlertHistoryDO();
							alert.setMap(data);

							result.add(alert);
						}
					}
				} catch(Exception e) {
					// A failed day, such as a missing table, is logged and skipped, and the
					// remaining days still run.
					LOGGER.error(e);
				}
			}
		} catch (Exception e) {
			// Without a connection or statement no day can be read; the caller is told so rather
			// than given an empty list.
			e.printStackTrace();
			throw new IllegalStateException("Alert history could not be read: " + e);
		} finally {
			// Each close is wrapped separately, so a null or failed close does not stop the
			// others.
			try { rs.close(); } catch (Exception e) {};
			try { stmt.close(); } catch (Exception e) {};
			try { conn.close(); } catch (Exception e) {};
		}

		LOGGER.info("Total Found: " + result.size());
		return result;
	}

	// Doubles single quotes so a value can be placed inside a SQL string literal
	private static String escapeSqlLiteral(String value) {
		// A null value passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public static Connection getConnection() {
		Connection conn = null;
		try {
			LOGGER.info("Vertica DB at: " + Configurator.getInstance().getProperty("VERTICA_DATABASE_IP"));
			String driver_name = System.getenv("BINARY_NAME");
            // If the BINARY_NAME environment variable is set, it replaces "vertica" in both the
            // driver class name and the JDBC URL prefix.
            Class.forName("com." + (driver_name != null ? driver_name : "vertica") + ".Driver");
			conn = DriverManager.getConnection("jdbc:" + (driver_name != null ? driver_name : "vertica") + "://" + Configurator.getInstance().getProperty("VERTICA_DATABASE_IP") + ":5433/radd", "dbadmin", "PASSWORD_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns null if loading the driver or connecting fails; getAlertHistory then fails at
		// createStatement and throws.
		return conn;
	}
}
