package com.evdafen.sa.utils;

/**
 * Stopwatch for log lines: timing starts when the timer is built.
 */
public class ExecutionTimer {

	private long startTime;
	/**
	 * -1 marks a running timer, so getDuration measures up to now.
	 */
	private long stopTime = -1;

	public ExecutionTimer() {
		this(true);
	}

	// The timer always starts when it is built; the flag is kept for the callers that pass it
	public ExecutionTimer(boolean start) {
		startTime = System.currentTimeMillis();
	}

	// Stops the timer and returns the elapsed milliseconds
	public long stop() {
		stopTime = System.currentTimeMillis();
		return getDuration();
	}

	// Elapsed milliseconds up to stop(), or up to now while the timer runs
	private long getDuration() {
		long end = stopTime < 0 ? System.currentTimeMillis() : stopTime;
		return end - startTime;
	}

	/**
	 * Reads the duration without stopping the timer.
	 */
	public String durationAsString() {
		return getDuration() + " ms";
	}
}
