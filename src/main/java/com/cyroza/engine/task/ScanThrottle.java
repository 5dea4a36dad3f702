package com.cyroza.engine.task;

/**
 * Rate limiter that enforces a 500ms cooldown between consecutive scan operations.
 */
public final class ScanThrottle {
	private static long lastScanTime = 0L;

	/**
	 * Returns true when the previous accepted call was under 500 ms ago. Only accepted calls
	 * update the timestamp, so rejected calls do not extend the cooldown. An elapsed time of 0 or
	 * a backwards clock is treated as not frequent.
	 */
	public static boolean isTooFrequent() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastScanTime;
		if (0L < elapsed && elapsed < 500L) {
			return true;
		}
		lastScanTime = now;
		return false;
	}
}
