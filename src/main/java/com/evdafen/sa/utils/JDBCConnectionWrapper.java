package com.evdafen.sa.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds one JDBC connection, opened when the wrapper is built. Auto-commit stays on (the JDBC
 * default), so each statement commits as it runs: Configurator's commit and the permissions
 * accessor's rollback find nothing pending, and rows written before a failure stay.
 */
public class JDBCConnectionWrapper {

	private static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";

	private Connection connection;

	public JDBCConnectionWrapper(String driverClass, String url, String user, String password) throws SQLException, ClassNotFoundException {
		// The driver class is loaded first. A missing driver throws ClassNotFoundException before
		// any connect is tried.
		Class.forName(driverClass);
		connection = DriverManager.getConnection(url, user, password);
	}

	public static JDBCConnectionWrapper getOracleInstance(String url, String user, String password) throws SQLException, ClassNotFoundException {
		return new JDBCConnectionWrapper(ORACLE_DRIVER, url, user, password);
	}

	/**
	 * This is null after freeConnection.
	 */
	public Connection getConnection() {
		return connection;
	}

	// Closes the connection; a second call is harmless
	public void freeConnection() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
