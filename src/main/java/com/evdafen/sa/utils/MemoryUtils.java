/*
 * Formats the JVM heap's used, total and maximum sizes as one log line.
 */
package com.evdafen.sa.utils;

/**
 * Text about the JVM heap for log lines.
 */
public class MemoryUtils {

	private static final long MEGABYTE = 1024L * 1024L;

	public static String getMemoryDisplay() {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long used = total - runtime.freeMemory();
		// Integer division truncates, so 1.9 MB of heap shows as 1 MB.
		return "Heap used: " + (used / MEGABYTE) + " MB of " + (total / MEGABYTE) + " MB (max " + (runtime.maxMemory() / MEGABYTE) + " MB)";
	}
}
