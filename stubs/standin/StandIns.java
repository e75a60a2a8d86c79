/*
 * Launcher of the stand-ins for the outside hosts the services talk to; main() starts them all and
 * keeps them running, tests call start() in-process. Started here:
 * - the Level 3 and CTL LDAP directories: one UnboundID in-memory directory on the host and port
 *   of LVL3_LDAP_URL, holding directory.ldif;
 * - the mail servers: GreenMail with SMTP on 127.0.0.1:25 (scanmail.corp.example; the JVM's
 *   hosts file, target/hosts, points that name here) and plain IMAP on 127.0.0.1:143, holding the
 *   e-mail ticketing mailboxes of MAILBOXES;
 * - the WebLogic domain with its ticketing EJB (WebLogicDomain);
 * - the Rendezvous bus daemon (RvDaemon) and, on the bus, the alert manager (AlertManager);
 * - TrailBlazer, on the bus and over HTTP (TrailBlazer).
 */
package standin;

import com.evdafen.sa.utils.Configurator;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;
import java.net.URI;

public class StandIns {

	// account, password, and the messages in its folders INBOX, Fallout and Processed (-1: no such folder)
	private static final Object[][] MAILBOXES = {
		{"tickets", "tickets1", 3, 1, 5},
		{"escalations", "escal1", 2, 0, 4},
		{"legacy", "legacy1", 1, 0, -1},
	};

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
			startMail();
			WebLogicDomain.start();
			RvDaemon.start();
			AlertManager.start();
			TrailBlazer.start();
			started = true;
		}
	}

	/** The mail server, for reading what was sent. */
	public static GreenMail mail() {
		return mail;
	}

	private static void startMail() throws Exception {
		ServerSetup imap = new ServerSetup(143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
		mail = new GreenMail(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP), imap});
		mail.start();
		// an idle client is logged out after 30 minutes, as IMAP servers do (GreenMail's own is 30 seconds)
		mail.getImap().setClientSocketTimeout(30 * 60 * 1000);
		ImapHostManager folders = mail.getManagers().getImapHostManager();
		for (Object[] mailbox : MAILBOXES) {
			GreenMailUser user = mail.setUser(mailbox[0] + "@evdafen.example", (String) mailbox[0], (String) mailbox[1]);
			MailFolder[] userFolders = {folders.getInbox(user), folders.createMailbox(user, "Fallout"),
					(Integer) mailbox[4] < 0 ? null : folders.createMailbox(user, "Processed")};
			for (int f = 0; f < userFolders.length; f++) {
				for (int m = 0; m < (Integer) mailbox[2 + f]; m++) {
					userFolders[f].store(GreenMailUtil.createTextEmail(user.getEmail(), "customer" + m + "@example.com",
							"Ticket request " + m, "Please open a ticket.", imap));
				}
			}
		}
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
