/*
 * Stand-in for the Vertica JDBC driver (Vertica is not available here): it accepts
 * jdbc:vertica://host:port/<database> and runs the statements on the H2 database data/<database>,
 * dropping Vertica's "AT EPOCH LATEST" prefix from each query. Registered through
 * META-INF/services/java.sql.Driver.
 */
package com.vertica;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

	private static final String PREFIX = "jdbc:vertica://";

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String database = url.substring(url.lastIndexOf('/') + 1);
		// The host, the port and the user and password in info are ignored; the Vertica driver
		// connects to that host and authenticates with them.
		final Connection h2 = DriverManager.getConnection("jdbc:h2:./data/" + database + ";AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1", "sa", "");
		return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
			Object result = call(h2, method, args);
			return result instanceof Statement ? vertica((Statement) result) : result;
		});
	}

	// The statement, with each SQL text passed on without the "AT EPOCH LATEST" prefix
	private static Statement vertica(final Statement statement) {
		return (Statement) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {Statement.class}, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String) {
				args[0] = ((String) args[0]).replaceFirst("(?i)^\\s*AT\\s+EPOCH\\s+LATEST\\s+", "");
			}
			return call(statement, method, args);
		});
	}

	private static Object call(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
