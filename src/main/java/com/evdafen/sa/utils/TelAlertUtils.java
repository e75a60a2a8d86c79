package com.evdafen.sa.utils;

/**
 * Alerts for the monitors: a TelAlert page, or an e-mail.
 */
public class TelAlertUtils {

	// Pages the TelAlert group through the TelAlert client program that TELALERT_COMMAND names
	public static void sendTelAlert(String recipients, String message) throws Exception {
		String command = Configurator.getInstance().getProperty("TELALERT_COMMAND");
		// Each argument is passed on its own, not through a shell, so spaces in the message stay
		// in one argument. waitFor blocks until the client exits.
		int exitCode = new ProcessBuilder(command, recipients, message).inheritIO().start().waitFor();
		if (exitCode != 0) {
			throw new Exception("TelAlertUtils.sendTelAlert() " + command + " exited with " + exitCode);
		}
	}

	public static void sendEmailAlert(String recipients, String message) throws Exception {
		new EmailNotifier().sendEmail(message, recipients, message);
	}
}
