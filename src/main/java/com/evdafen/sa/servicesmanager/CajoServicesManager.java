/*
 * Starts the remote service process: main obtains the singleton, whose constructor reads the port
 * from Configurator and configures Cajo's Remote on it. main then binds eight service objects
 * under their CAJO_SERVICE_NAME constants through addService and finally calls
 * ServiceValidator.validate. Startup failures are logged and mailed through sendErrorEmail. A
 * constructor failure, or a bind that throws ExportException, ends the JVM; any other bind failure
 * only leaves that one service out.
 */
package com.evdafen.sa.servicesmanager;

import com.evdafen.sa.alarmanalysis.server.AlarmAnalysisService;
import com.evdafen.sa.alarmanalysis.server.IAlarmAnalysisService;
import com.evdafen.sa.associatedalarms.server.AssociatedAlarmsService;
import com.evdafen.sa.associatedalarms.server.IAssociatedAlarmsService;
import com.evdafen.sa.mailboxstatus.server.IMailboxStatusService;
import com.evdafen.sa.mailboxstatus.server.MailboxStatusService;
import com.evdafen.sa.opsconsoleclarify.server.IOpsConsoleClarifyService;
import com.evdafen.sa.opsconsoleclarify.server.OpsConsoleClarifyService;
import com.evdafen.sa.opsconsoleconfig.server.IOpsConsoleConfigService;
import com.evdafen.sa.opsconsoleconfig.server.OpsConsoleConfigService;
import com.evdafen.sa.opsconsolepermissions.server.IOpsConsolePermissionsService;
import com.evdafen.sa.opsconsolepermissions.server.OpsConsolePermissionsService;
import com.evdafen.sa.summaryanalyzer.server.ISummaryAnalyzerService;
import com.evdafen.sa.summaryanalyzer.server.SummaryAnalyzerService;
import com.evdafen.sa.utils.Configurator;
import com.evdafen.sa.utils.EmailNotifier;
import com.evdafen.sa.utils.HostInfoUtils;
import com.evdafen.sa.utils.ServiceValidator;
import com.evdafen.sa.weblogicstatus.server.IWebLogicStatusService;
import com.evdafen.sa.weblogicstatus.server.WebLogicStatusService;

import gnu.cajo.invoke.Remote;
import gnu.cajo.utils.ItemServer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.server.ExportException;

import org.apache.log4j.Logger;

// Singleton that manages Cajo services
public class CajoServicesManager {
	private static final Logger LOGGER 					= Logger.getLogger(CajoServicesManager.class);

	/**
	 * Handed to Configurator as the fallback for the port lookup; kept as a String because the
	 * looked-up result is parsed by convertValueToInteger.
	 */
	private static final String DEFAULT_CAJO_SERVICE_PORT 		= "1198";
	private static final String CLASS_NAME = "CajoServicesManager";

	/**
	 * Set once by getInstance; the constructor either returns or ends the JVM, so callers never
	 * get a half-built manager.
	 */
	private static CajoServicesManager instance;

	// Instantiates the Cajo services
	private CajoServicesManager() throws Exception {
		String sPort;
		String version;
		// Starts at 0 so the catch block can still log a port when the failure happens before the
		// property is parsed.
		int port = 0;
		try {
		  sPort = Configurator.getInstance().getPropertyForActiveEnvironment("CAJO_SERVICE_PORT.", DEFAULT_CAJO_SERVICE_PORT);
			port = Configurator.convertValueToInteger(sPort);

			version = Configurator.getInstance().getProperty("SERVICES_VERSION");

			Remote.config(null, port, null, 0);	// second parameter is port

			// This will fail if port is already in use
			LOGGER.info(CLASS_NAME+".CajoServicesManager() Ops Console Services V"+ version + " started on port " + port);

		} catch (Throwable t) {
			// Catching Throwable means errors also end the process. The exit in finally runs even
			// if logging or mailing throws, with code 1002 for a constructor failure as against
			// 1001 from addService.
			try {
				if (t instanceof ExportException) {
					LOGGER.fatal(CLASS_NAME+".CajoServicesManager() Port " + port + " is already in use");
				} else {
					LOGGER.fatal(CLASS_NAME+".CajoServicesManager() Exception starting Cajo service", t);
				}

				String subject = " startup exception";
				String body = "Process is exiting\n\n";

				sendErrorEmail(subject, body, t);
			} finally {
				// Exit
				System.exit( 1002 );
			}
		}
	}

	// Return: TRUE = service was added, FALSE = service was NOT added
	public synchronized boolean addService(Object service, String serviceName) {
		boolean result = false;

		try {
			ItemServer.bind(service, serviceName);

			LOGGER.info(CLASS_NAME+".addService() " + serviceName + " service added");
			result = true;
		} catch (Throwable t) {
			try {
				LOGGER.error(CLASS_NAME+".addService() Exception starting service: " + serviceName, t);

				String subject = "Exception loading " + serviceName;
				String body = null;

				// ExportException is fatal: the mail says the process is exiting and the finally
				// block calls System.exit(1001) after mailing. Any other failure returns false,
				// and main goes on to bind the remaining services.
				if (t instanceof ExportException) {
					body = "Process is exiting\n\n";
				} else {
					body = "Process is continuing without this service.";
				}

				sendErrorEmail(subject, body, t);
			} finally {
				// If the port is already in use then exit
				if (t instanceof ExportException) {
					System.exit( 1001 );
				}
			}
		}

		return result;
	}

	// This is a singleton
	public static CajoServicesManager getInstance() throws Exception {
		// The outer test skips the lock once the instance exists; the inner test stops two threads
		// that both saw null from each building a manager.
		if (instance == null) {
			synchronized (CajoServicesManager.class) {
				if (instance == null) {
					instance = new CajoServicesManager();
				}
			}
		}

		return instance;
	}
	
	public static void main(String[] args) {
		LOGGER.info(CLASS_NAME+".main() Entry");
		
		try {

			CajoServicesManager manager = CajoServicesManager.getInstance();
			
			// addService's false result is ignored, so the next service is still tried. An
			// exception thrown while constructing a service object skips every later bind and
			// validate and lands in the catch below.
			manager.addService(new OpsConsoleConfigService(), IOpsConsoleConfigService.CAJO_SERVICE_NAME);
			manager.addService(new OpsConsolePermissionsService(), IOpsConsolePermissionsService.CAJO_SERVICE_NAME);
			manager.addService(new OpsConsoleClarifyService(), IOpsConsoleClarifyService.CAJO_SERVICE_NAME);
			manager.addService(new WebLogicStatusService(), IWebLogicStatusService.CAJO_SERVICE_NAME);
			manager.addService(new MailboxStatusService(), IMailboxStatusService.CAJO_SERVICE_NAME);
			manager.addService(new AssociatedAlarmsService(), IAssociatedAlarmsService.CAJO_SERVICE_NAME);
			manager.addService(new AlarmAnalysisService(), IAlarmAnalysisService.CAJO_SERVICE_NAME);
			manager.addService(new SummaryAnalyzerService(), ISummaryAnalyzerService.CAJO_SERVICE_NAME);

			ServiceValidator.validate();

		} catch (Exception e) {
			LOGGER.error("CajoServicesManager Exception: ", e);
		}
		
		LOGGER.info(CLASS_NAME+".main() Exit");
	}

	// Send an email message
	public static void sendErrorEmail(String subject, String body, Throwable throwable) {
		EmailNotifier email = new EmailNotifier();
		String addrTo = null;

		// With the empty default, the message is still built but only mailed when EMAIL_RECIPIENTS
		// has a non-empty value.
		addrTo = Configurator.getInstance().getProperty("EMAIL_RECIPIENTS", "");

		// Append the host name and IP address to the subject
		subject = HostInfoUtils.getHostName() + " (" + HostInfoUtils.getHostAddress() + ") " + Configurator.getInstance().getEnvironment() +
			" OCS " + subject;

		// body must not be null, because StringBuilder(String) throws on null; every caller here
		// passes a literal.
		StringBuilder bodyBuilder = new StringBuilder(body);

		// If a throwable was passed in then convert it to a string
		if (throwable != null) {
			StringWriter sw = new StringWriter();
			throwable.printStackTrace(new PrintWriter(sw));

			bodyBuilder.append("\n").append(sw.toString()).append("\n");
		}

		if (addrTo != null && !addrTo.isEmpty()) {
			email.sendEmail( subject, addrTo, bodyBuilder.toString() );
		}
	}
}
