package com.cyroza.engine.task;

import com.cyroza.engine.content.AvAppInfo;

/**
 * Interface for managing scan result caching to avoid redundant scans.
 */
public interface ScanCache {

	void loadCache();

	void saveCache();

	AvAppInfo findCached(AvAppInfo avAppInfo);

	boolean shouldSkip(AvAppInfo avAppInfo);

	void addPending(AvAppInfo avAppInfo);
}
