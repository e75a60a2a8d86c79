/*
 * Stand-in for WebLogic's JMX connector provider of the t3 protocol (WebLogic is not available
 * here). JMXConnectorFactory finds it through the provider package "weblogic.management.remote".
 * It carries service:jmx:t3://host:port/jndi/<name> over the JDK's RMI connector, to the
 * connector server that the WebLogic stand-in (standin.WebLogicDomain) binds as <name> in the RMI
 * registry on host:port.
 */
package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

public class ClientProvider implements JMXConnectorProvider {

	@Override
	public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException {
		String name = serviceURL.getURLPath().replaceFirst("^/jndi/", "");
		JMXServiceURL rmiURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + serviceURL.getHost() + ":" + serviceURL.getPort() + "/" + name);
		return JMXConnectorFactory.newJMXConnector(rmiURL, environment);
	}
}
