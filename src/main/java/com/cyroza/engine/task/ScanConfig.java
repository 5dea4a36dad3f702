/*
 * Supplies a fixed set of detection settings through the DetectionConfig getters, with no way to
 * change any value at run time.
 */
package com.cyroza.engine.task;

import com.cyroza.engine.wifi2.DetectionConfig;

/**
 * Provides fixed configuration values for WiFi detection operations.
 */
public final class ScanConfig implements DetectionConfig {
	/**
	 * The fields are static and nothing in the class assigns them, so every instance reports the
	 * same values and each getter only returns its field.
	 */
	private static int connectTimeout = 10000;
	private static int httpOptions = 0;
	private static int readTimeout = 10000;
	private static int reachabilityTimeout = 1000;
	private static int arpCheckDuration = 5000;
	private static int attackHoldTime = 10000;
	private static int portTimeout = 500;
	private static int arpBehaviour = 1;

	public ScanConfig() {
	}

	@Override
	public final int getConnectTimeout() {
		return connectTimeout;
	}

	@Override
	public final int getHttpOptions() {
		return httpOptions;
	}

	@Override
	public final int getReadTimeout() {
		return readTimeout;
	}

	@Override
	public final int getReachabilityTimeout() {
		return reachabilityTimeout;
	}

	@Override
	public final int getArpCheckDuration() {
		return arpCheckDuration;
	}

	@Override
	public final int getAttackHoldTime() {
		return attackHoldTime;
	}

	@Override
	public final int getPortTimeout() {
		return portTimeout;
	}

	@Override
	public final int getArpBehaviour() {
		return arpBehaviour;
	}
}
