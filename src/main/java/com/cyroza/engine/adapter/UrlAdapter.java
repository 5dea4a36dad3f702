package com.cyroza.engine.adapter;

import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.dispatch.UpdateHandler;
import com.cyroza.engine.dispatch.UpdateManager;
import com.cyroza.engine.urldetector.UrlDetector;
import com.cyroza.engine.util.Logger;

/**
 * Static adapter over the registered "url" detector module.
 */
public final class UrlAdapter {

	/**
	 * Returns the registered "url" module, or null after logging an error when none is registered.
	 */
	private static UrlDetector getUrlDetector() {
		UrlDetector urlDetector = (UrlDetector) ModuleRegistry.getModule("url");
		if (urlDetector == null) {
			Logger.error("getUrlDetector() is null");
			return urlDetector;
		}

		return urlDetector;
	}

	/**
	 * Returns null unless a detector exists, it has an updater, and its state code is
	 * non-negative.
	 */
	private static UpdateManager getUpdateManager() {
		UrlDetector urlDetector = getUrlDetector();
		if (urlDetector == null) {
			Logger.warn("%s: urlDetector == null", "UrlAdapter");
			return null;
		} else {
			UpdateManager updateManager = urlDetector.getUpdater();
			if (updateManager != null && urlDetector.getModuleInfo().getOptions().getCode() >= 0) {
				return updateManager;
			} else {
				Logger.warn("%s: updateManager == null", "UrlAdapter");
				return null;
			}
		}
	}

	public static String getEngineVersion() {
		UrlDetector urlDetector = getUrlDetector();
		return urlDetector == null ? null : urlDetector.getEngineVersion();
	}

	public static String getSigLibVersion() {
		UrlDetector detector = getUrlDetector();
		return detector == null ? null : detector.getSiglibVersion();
	}

	/**
	 * Maps startCheck results to adapter codes: -4 and -3 become -1, -2 stays -2, -1 becomes -3, 0
	 * stays 0. Any other result, including positive ones, yields -1. Returns -5 when no usable
	 * update manager exists.
	 */
	public static int checkUpdate(UpdateHandler updateHandler) {
		UpdateManager updateManager = getUpdateManager();
		if (updateManager == null) {
			return -5;
		} else {
			int updateErrorCode = -1;
			switch(updateManager.startCheck(updateHandler)) {
				case -4:
					updateErrorCode = -1;
					break;
				case -3:
					updateErrorCode = -1;
					break;
				case -2:
					updateErrorCode = -2;
					break;
				case -1:
					updateErrorCode = -3;
					break;
				case 0:
					updateErrorCode = 0;
					break;
				default:
					break;
			}

			return updateErrorCode;
		}
	}

	/**
	 * Positive results from runSyncUpdate pass through unchanged; non-positive ones use the same
	 * mapping as checkUpdate, with unknown negatives becoming -1.
	 */
	public static int updateSync() {
		UpdateManager updateManager = getUpdateManager();
		if (updateManager == null) {
			return -5;
		} else {
			int result = updateManager.runSyncUpdate();
			if (result > 0) {
				return result;
			} else {
				int avlError;
				switch(result) {
					case -4:
						avlError = -1;
						break;
					case -3:
						avlError = -1;
						break;
					case -2:
						avlError = -2;
						break;
					case -1:
						avlError = -3;
						break;
					case 0:
						avlError = 0;
						break;
					default:
						avlError = -1;
				}

				return avlError;
			}
		}
	}

	/**
	 * Positive download statuses pass through unchanged; non-positive ones are mapped as in
	 * checkUpdate.
	 */
	public static int update(UpdateHandler updateHandler) {
		UpdateManager updateManager = getUpdateManager();
		if (updateManager == null) {
			return -5;
		} else {
			int updateStatus = updateManager.startDownload(updateHandler);
			if (updateStatus > 0) {
				return updateStatus;
			} else {
				int updateErrorCode = -1;
				switch(updateStatus) {
					case -4:
						updateErrorCode = -1;
						break;
					case -3:
						updateErrorCode = -1;
						break;
					case -2:
						updateErrorCode = -2;
						break;
					case -1:
						updateErrorCode = -3;
						break;
					case 0:
						updateErrorCode = 0;
						break;
					default:
						break;
				}

				return updateErrorCode;
			}
		}
	}

	/**
	 * Returns -5 when no usable update manager exists, otherwise the result of the cancel request.
	 */
	public static int stopUpdate() {
		UpdateManager updateManager = getUpdateManager();
		return updateManager == null ? -5 : updateManager.cancel();
	}

	/**
	 * Returns -1 when the detector is missing or its state code is negative, and -2 when the key
	 * check fails. Any negative scan result is collapsed to -1.
	 */
	public static int scanUrl(String urlString) {
		UrlDetector detector = getUrlDetector();
		if (detector != null && detector.getModuleInfo().getOptions().getCode() >= 0) {
			int level = detector.getLevel();
			if (level <= 0) {
				return -2;
			} else {
				// Lazy initialization happens here on first scan, after the key check.
				if (!detector.isLoaded()) {
					detector.initialize();
				}

				int scanResult = detector.checkUrl(urlString);
				if (scanResult < 0) {
					scanResult = -1;
				}

				return scanResult;
			}
		} else {
			return -1;
		}
	}
}
