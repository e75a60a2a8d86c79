/*
 * Stand-in for the set-up of the outside databases (Clarify and the others on Oracle, the MySQL
 * ones): loads the schema files of src/main/resources/db into the databases the configuration
 * names here (H2 files under data/, MariaDB on 127.0.0.1). Each load starts the database afresh.
 * main() loads the schemas; tests also load their rows from the same file names under testdata/.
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

	// file name, then the configuration keys of its database's URL, user and password
	private static final String[][] DATABASES = {
		{"clarify.sql", "CLARIFY_DATABASE_URL.", "CLARIFY_DATABASE_USER.", "CLARIFY_DATABASE_PASSWORD."},
		{"opsconsoleconfig.sql", "OPS_CONSOLE_CONFIG_DATABASE_MYSQL_URL.", "OPS_CONSOLE_CONFIG_DATABASE_MYSQL_USER.", "OPS_CONSOLE_CONFIG_DATABASE_MYSQL_PASSWORD."},
	};

	public static void main(String[] args) throws Exception {
		load("db/");
	}

	// Runs every file of the folder (a classpath folder) that exists against its database
	public static void load(String folder) throws Exception {
		for (String[] database : DATABASES) {
			InputStream in = SchemaLoader.class.getClassLoader().getResourceAsStream(folder + database[0]);
			if (in == null) {
				continue;
			}
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			Properties login = new Properties();
			login.setProperty("user", property(database[2]));
			login.setProperty("password", property(database[3]));
			login.setProperty("allowMultiQueries", "true");
			try (Connection connection = DriverManager.getConnection(property(database[1]), login);
					Statement statement = connection.createStatement()) {
				if (connection.getMetaData().getURL().startsWith("jdbc:h2:")) {
					statement.execute("RUNSCRIPT FROM 'classpath:/" + folder + database[0] + "'");
				} else {
					statement.execute(script);
				}
			}
			System.out.println("SchemaLoader: loaded " + folder + database[0] + " into " + property(database[1]));
		}
	}

	private static String property(String key) {
		Configurator configurator = Configurator.getInstance();
		return key.endsWith(".") ? configurator.getPropertyForActiveEnvironment(key, "") : configurator.getProperty(key, "");
	}
}
