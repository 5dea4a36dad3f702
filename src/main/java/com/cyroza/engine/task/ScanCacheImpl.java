/*
 * Keeps scan results between runs. loadCache reads stored results for the current
 * signature-library and engine versions into a map, and findCached looks a package up there.
 * addPending collects fresh results, and saveCache writes them after asking the store to drop
 * other versions. loadCache must run before saveCache, since saveCache uses the versions it
 * recorded.
 */
package com.cyroza.engine.task;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.storage.ScanResultStore;
import com.cyroza.engine.whitelist.ScanErrorEvent;
import com.cyroza.engine.whitelist.ScanWhitelist;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the scan cache interface, managing detection result persistence.
 */
public final class ScanCacheImpl implements ScanCache {
	private final String packageName;
	private final Context appContext;
	/**
	 * A CopyOnWriteArrayList, so adds and the clear in saveCache need no extra locking.
	 */
	private final CopyOnWriteArrayList pendingInfos;
	/**
	 * Maps a cache key to the list of stored results that share it; entries under one key are told
	 * apart by file hash.
	 */
	private HashMap cacheMap;
	private String sigLibVersion;
	private String engineVersion;

	public ScanCacheImpl(Context context) {
		this.appContext = context;
		this.pendingInfos = new CopyOnWriteArrayList();
		this.packageName = context.getPackageName();
		this.cacheMap = new HashMap();
	}

	@Override
	public final void loadCache() {
		this.sigLibVersion = AVLA.getInstance().getSigLibVersion();
		this.engineVersion = AVLA.getInstance().getEngineVersion();
		this.cacheMap = new ScanResultStore(this.appContext).loadResults(this.sigLibVersion, this.engineVersion);
		this.pendingInfos.clear();
	}

	@Override
	public final void saveCache() {
		ScanResultStore resultStore = new ScanResultStore(this.appContext);
		resultStore.dropOtherVersions(this.sigLibVersion, this.engineVersion);
		resultStore.saveResults(this.pendingInfos);
		this.pendingInfos.clear();
		this.cacheMap.clear();
	}

	@Override
	public final AvAppInfo findCached(AvAppInfo avAppInfo) {
		if (this.cacheMap == null) {
			return null;
		} else {
			String cacheKey = avAppInfo.getCacheKey();
			List avAppInfos;
			// A missing or empty list means no hit. Otherwise the first entry whose file hash
			// equals the query's wins, and two null hashes count as equal under TextUtils.equals.
			// For example, with entries hashed A and B under one key, a query hashed B returns the
			// second entry and one hashed C returns null.
			if ((avAppInfos = (List) this.cacheMap.get(cacheKey)) != null && !avAppInfos.isEmpty()) {
				Iterator cacheIterator = avAppInfos.iterator();

				AvAppInfo cachedAppInfo;
				do {
					if (!cacheIterator.hasNext()) {
						return null;
					}
				} while (!TextUtils.equals(avAppInfo.getFileHash(), (cachedAppInfo = (AvAppInfo) cacheIterator.next()).getFileHash()));

				return cachedAppInfo;
			} else {
				return null;
			}
		}
	}

	/**
	 * The host app's own package is always skipped. Other packages are skipped when the whitelist
	 * lists them with their file size, and each skip is also reported.
	 */
	@Override
	public final boolean shouldSkip(AvAppInfo avAppInfo) {
		String pkgName = avAppInfo.getPackageName();
		if (TextUtils.equals(this.packageName, pkgName)) {

			return true;
		} else {
			File file = new File(avAppInfo.getPath());
			boolean scannable;
			if (!(scannable = ScanWhitelist.getInstance().shouldScan(pkgName, file.length()))) {
				LogManager.report(new ScanErrorEvent(avAppInfo.getPath(), avAppInfo.getPackageName()));
			}

			return !scannable;
		}
	}

	@Override
	public final void addPending(AvAppInfo avAppInfo) {
		this.pendingInfos.add(avAppInfo);
	}
}
