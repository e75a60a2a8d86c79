package com.evdafen.sa.utils;

/**
 * Calculates how long a monitor sleeps so that it wakes on the next boundary of its interval.
 */
public class WakeTimeCalculator {

	public enum WakeInterval {
		seconds10(10000L);

		private final long milliseconds;

		WakeInterval(long milliseconds) {
			this.milliseconds = milliseconds;
		}
	}

	// Milliseconds from now to the next interval boundary of the clock, e.g. :00, :10, :20 for seconds10
	public static long calculateMillisecondsToSleep(WakeInterval wakeInterval) {
		long now = System.currentTimeMillis();
		// At 12:00:07.300 this gives 10000 - 7300 = 2700 ms. Exactly on a boundary it gives a full
		// 10000, never 0.
		return wakeInterval.milliseconds - (now % wakeInterval.milliseconds);
	}
}
