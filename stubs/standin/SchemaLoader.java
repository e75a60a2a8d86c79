/*
 * Stand-in for the set-up of the outside databases (Clarify and the others on Oracle, the MySQL
 * ones, Vertica): loads the schema files of src/main/resources/db into the databases the
 * configuration names here (H2 files under data/, MariaDB on 127.0.0.1). Each load starts the
 * database afresh. main() loads the schemas; tests also load their rows from the same file names
 * under testdata/.
 */
package standin;

import com.evdafen.sa.utils.Configurator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

public class SchemaLoader {

	public static void main(String[] args) throws Exception {
		load("db/");
	}

	// file name, then its database's URL, user and password
	private static String[][] databases() {
		Configurator configurator = Configurator.getInstance();
		return new String[][] {
			{"clarify.sql", configurator.getPropertyForActiveEnvironment("CLARIFY_DATABASE_URL."),
				configurator.getPropertyForActiveEnvironment("CLARIFY_DATABASE_USER."), configurator.getPropertyForActiveEnvironment("CLARIFY_DATABASE_PASSWORD.")},
			{"ned.sql", configurator.getProperty("NED_DATABASE_URL"), configurator.getProperty("NED_DATABASE_USER"), configurator.getProperty("NED_DATABASE_PASSWORD")},
			{"opsconsoleconfig.sql", configurator.getPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_MYSQL_URL."),
				configurator.getPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_MYSQL_USER."),
				configurator.getPropertyForActiveEnvironment("OPS_CONSOLE_CONFIG_DATABASE_MYSQL_PASSWORD.")},
			// the address SummaryAnalyzerService connects to
			{"vertica.sql", "jdbc:vertica://" + configurator.getProperty("VERTICA_DATABASE_IP") + ":5433/radd", "dbadmin", ""},
		};
	}

	// Runs every file of the folder (a classpath folder) that exists against its database
	public static void load(String folder) throws Exception {
		for (String[] database : databases()) {
			InputStream in = SchemaLoader.class.getClassLoader().getResourceAsStream(folder + database[0]);
			if (in == null) {
				continue;
			}
			Properties login = new Properties();
			login.setProperty("user", database[2]);
			login.setProperty("password", database[3]);
			login.setProperty("allowMultiQueries", "true");
			try (Connection connection = DriverManager.getConnection(database[1], login);
					Statement statement = connection.createStatement()) {
				if (connection.getMetaData().getURL().startsWith("jdbc:h2:")) {
					statement.execute("RUNSCRIPT FROM 'classpath:/" + folder + database[0] + "'");
				} else {
					statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			} finally {
				in.close();
			}
			System.out.println("SchemaLoader: loaded " + folder + database[0] + " into " + database[1]);
		}
	}
}
