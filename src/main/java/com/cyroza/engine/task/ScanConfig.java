package com.cyroza.engine.task;

import com.cyroza.engine.wifi2.DetectionConfig;

/**
 * Provides fixed configuration values for WiFi detection operations.
 */
public final class ScanConfig implements DetectionConfig {
	private static int batchSize = 10000;
	private static int minBatch = 0;
	private static int timeoutA = 10000;
	private static int timeoutB = 1000;
	private static int timeoutC = 5000;
	private static int timeoutD = 10000;
	private static int retryCount = 500;
	private static int threadCount = 1;

	public ScanConfig() {
	}

	@Override
	public final int getBatchSize() {
		return batchSize;
	}

	@Override
	public final int getMinBatch() {
		return minBatch;
	}

	@Override
	public final int getTimeoutA() {
		return timeoutA;
	}

	@Override
	public final int getTimeoutB() {
		return timeoutB;
	}

	@Override
	public final int getTimeoutC() {
		return timeoutC;
	}

	@Override
	public final int getTimeoutD() {
		return timeoutD;
	}

	@Override
	public final int getRetryCount() {
		return retryCount;
	}

	@Override
	public final int getThreadCount() {
		return threadCount;
	}
}
