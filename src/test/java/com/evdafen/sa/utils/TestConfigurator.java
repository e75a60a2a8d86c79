package com.evdafen.sa.utils;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsolepermissions.client.ServiceUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Configurator.main copies properties into SA.TABLE_X_TICKETING_CFG and back, and a row of that
 * table overrides the file at start-up; ServiceUtilities makes the running server re-read it.
 */
public class TestConfigurator extends TestBase {

	public TestConfigurator(String name) {
		super(name);
	}

	public void testReadWriteAndDatabaseOverride() throws Exception {
		File in = File.createTempFile("ocs-in", ".properties");
		File out = File.createTempFile("ocs-out", ".properties");
		store(in, "SERVICES_VERSION", "2.0");
		Configurator.main(new String[] {"read", in.getPath()});
		store(in, "SERVICES_VERSION", "3.0");
		Configurator.main(new String[] {"read", in.getPath()});

		// Two reads of the same key leave one row, so a read replaces an existing row instead of
		// adding another.
		assertEquals(1, countRows("SERVICES_VERSION"));
		Configurator.main(new String[] {"write", out.getPath()});
		Properties written = new Properties();
		try (FileInputStream stream = new FileInputStream(out)) {
			written.load(stream);
		}
		assertEquals("3.0", written.getProperty("SERVICES_VERSION"));
		// the file says 1.0; the row wins
		assertEquals("3.0", new Configurator().getProperty("SERVICES_VERSION"));
	}

	// A row added to the table is seen by the server once ServiceUtilities asks the permissions service to refresh
	public void testServiceUtilitiesRefreshesTheServersConfiguration() throws Exception {
		File in = File.createTempFile("ocs-in", ".properties");
		store(in, "REFRESH_CHECK", "seen");
		Configurator.main(new String[] {"read", in.getPath()});
		// Straight after the read, the running configuration lacks the new key. It appears only
		// after the refresh below.
		assertNull(Configurator.getInstance().getProperty("REFRESH_CHECK"));

		ServiceUtilities.main(new String[] {"LOCAL"});
		System.clearProperty("RCP.ENV");
		assertEquals("seen", Configurator.getInstance().getProperty("REFRESH_CHECK"));
	}

	/**
	 * Overwrites the whole file each time, so the file holds only this one key.
	 */
	private static void store(File file, String key, String value) throws Exception {
		Properties properties = new Properties();
		properties.setProperty(key, value);
		try (FileOutputStream stream = new FileOutputStream(file)) {
			properties.store(stream, null);
		}
	}

	/**
	 * COUNT(*) always yields exactly one row, so rs.next() is true. The connection is freed in
	 * finally even when the query throws.
	 */
	private static int countRows(String name) throws Exception {
		JDBCConnectionWrapper connection = ConnectionsUtils.getClarifyDatabaseConnection();
		try (Statement statement = connection.getConnection().createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM SA.TABLE_X_TICKETING_CFG WHERE ATTRIBUTE_NAME = '" + name + "'")) {
			rs.next();
			return rs.getInt(1);
		} finally {
			connection.freeConnection();
		}
	}
}
