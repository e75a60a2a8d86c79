package com.evdafen.sa.servicesmanager;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.clientsmanager.CajoClientsManager;
import com.evdafen.sa.clientsmanager.CajoClientsManager.ServerResponseTimeObject;
import com.evdafen.sa.opsconsoleconfig.client.OpsConsoleConfigClient;
import com.evdafen.sa.opsconsoleconfig.server.IOpsConsoleConfigService;
import com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigService;
import com.evdafen.sa.utils.Configurator;

import gnu.cajo.utils.ItemServer;

import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.SortedSet;

/**
 * The services server as a process, and a client living through a restart of its service.
 */
public class TestServicesServer extends TestBase {

	public TestServicesServer(String name) {
		super(name);
	}

	// The test's own server holds the configured port, so a second server must exit with 1002
	public void testSecondStartOnSamePortExits1002() throws Exception {
		// Runs CajoServicesManager.main in a new JVM with this JVM's java binary and class path.
		// Output is discarded so the child can't stall on a full pipe before exiting. The expected
		// value is 234.
		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				CajoServicesManager.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// the system keeps the low 8 bits of System.exit(1002)
		assertEquals(1002 & 0xFF, second.waitFor());
	}

	// A call on a service that went away is answered by the service bound in its place
	public void testClientReconnectsAfterServerRestart() throws Exception {
		OpsConsoleConfigClient client = OpsConsoleConfigClient.getInstance();
		// The cast gives unexportObject a Remote. Binding under the client's service name makes
		// this the object the client finds.
		java.rmi.Remote first = (java.rmi.Remote) ItemServer.bind(new OpsConsoleConfigService(), IOpsConsoleConfigService.CAJO_SERVICE_NAME);
		client.updateService();
		assertTrue(client.ping());

		// true unexports even with calls in progress. The second ping then passes only if the
		// client looks the name up again.
		UnicastRemoteObject.unexportObject(first, true);
		ItemServer.bind(new OpsConsoleConfigService(), IOpsConsoleConfigService.CAJO_SERVICE_NAME);
		assertTrue(client.ping());
	}

	// Of the server addresses, one that answers on the services port is kept and an unknown host left out
	public void testOrderServersKeepsTheAnsweringAddress() throws Exception {
		int port = Integer.parseInt(Configurator.getInstance().getPropertyForActiveEnvironment("CAJO_SERVICE_PORT."));
		SortedSet<ServerResponseTimeObject> servers = CajoClientsManager.orderServersByQuickestResponse(
				Arrays.asList("no-such-host.invalid", "127.0.0.1"), port);
		assertEquals(1, servers.size());
		assertEquals("127.0.0.1", servers.first().name);
	}
}
