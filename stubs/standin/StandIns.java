/*
 * Launcher of the stand-ins for the outside hosts the services talk to; main() starts them all and
 * keeps them running, tests call start() in-process. Started here:
 * - the Level 3 and CTL LDAP directories: one UnboundID in-memory directory on the host and port
 *   of LVL3_LDAP_URL, holding directory.ldif;
 * - the mail server scanmail.corp.example: a GreenMail SMTP server on 127.0.0.1:25 (the JVM's
 *   hosts file, target/hosts, points that name here);
 * - the WebLogic domain with its ticketing EJB (WebLogicDomain).
 */
package standin;

import com.evdafen.sa.utils.Configurator;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;
import java.net.URI;

public class StandIns {

	private static boolean started;
	private static GreenMail mail;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("StandIns: running; stop with Ctrl-C");
		Thread.currentThread().join();
	}

	public static synchronized void start() throws Exception {
		if (!started) {
			startDirectory();
			mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			mail.start();
			WebLogicDomain.start();
			started = true;
		}
	}

	/** The mail server, for reading what was sent. */
	public static GreenMail mail() {
		return mail;
	}

	private static void startDirectory() throws Exception {
		URI url = URI.create(Configurator.getInstance().getPropertyForActiveEnvironment("LVL3_LDAP_URL."));
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=evdafen,dc=example");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("directory", InetAddress.getByName(url.getHost()), url.getPort(), null));
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, new LDIFReader(StandIns.class.getResourceAsStream("directory.ldif")));
		directory.startListening();
	}
}
