package com.evdafen.sa.servicesmanager;

import com.evdafen.sa.TestBase;
import com.evdafen.sa.opsconsoleconfig.client.OpsConsoleConfigClient;
import com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigService;

import gnu.cajo.utils.ItemServer;

import java.rmi.server.UnicastRemoteObject;

/**
 * The services server as a process, and a client living through a restart of its service.
 */
public class TestServicesServer extends TestBase {

	private static final String CONFIG_SERVICE = "com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigService";

	public TestServicesServer(String name) {
		super(name);
	}

	// The test's own server holds the configured port, so a second server must exit with 1002
	public void testSecondStartOnSamePortExits1002() throws Exception {
		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				CajoServicesManager.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// the system keeps the low 8 bits of System.exit(1002)
		assertEquals(1002 & 0xFF, second.waitFor());
	}

	// A call on a service that went away is answered by the service bound in its place
	public void testClientReconnectsAfterServerRestart() throws Exception {
		OpsConsoleConfigClient client = OpsConsoleConfigClient.getInstance();
		java.rmi.Remote first = (java.rmi.Remote) ItemServer.bind(new OpsConsoleConfigService(), CONFIG_SERVICE);
		client.updateService();
		assertTrue(client.ping());

		UnicastRemoteObject.unexportObject(first, true);
		ItemServer.bind(new OpsConsoleConfigService(), CONFIG_SERVICE);
		assertTrue(client.ping());
	}
}
