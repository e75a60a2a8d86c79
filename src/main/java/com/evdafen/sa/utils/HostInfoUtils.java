package com.evdafen.sa.utils;

import java.net.InetAddress;

/**
 * Name and address of the local host, for e-mail subjects.
 */
public class HostInfoUtils {

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "unknown";
		}
	}

	public static String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "unknown";
		}
	}
}
