/*
 * Routes Wi-Fi scan requests to the detector registered under "wifi", looking it up afresh on
 * every call. scanWifi and stopScan act only when the detector exists and its module options code
 * is not negative, and answer -5 otherwise. scanWifi also needs a positive level and answers -2
 * when it is not.
 */
package com.cyroza.engine.adapter;

import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.wifi.WifiDetector;
import com.cyroza.engine.wifi.WifiMessageHandler;

/**
 * Static adapter over the registered "wifi" detector module.
 */
public final class WifiAdapter {

	private static WifiDetector getWifiDetector() {
		WifiDetector wifiDetector = (WifiDetector) ModuleRegistry.getModule("wifi");
		if (wifiDetector == null) {
			Logger.error("getWifiDetector() is null");
			return wifiDetector;
		}

		return wifiDetector;
	}

	public static int scanWifi(WifiMessageHandler messageHandler) {
		WifiDetector wifiDetector = getWifiDetector();
		if (wifiDetector != null && wifiDetector.getModuleInfo().getOptions().getCode() >= 0) {
			int result;
			if ((result = wifiDetector.getLevel()) <= 0) {
				Logger.error("%s: scanWifi, checkKey fail, ret = %s", "WifiAdapter", Integer.valueOf(result));
				return -2;
			}

			return wifiDetector.start(messageHandler);
		} else {
			return -5;
		}
	}

	/**
	 * Unlike the scan methods, this skips the options-code check and answers 0 when no detector is
	 * registered.
	 */
	public static int addListener(Object listener) {
		WifiDetector wifiDetector = getWifiDetector();
		return wifiDetector == null ? 0 : wifiDetector.getMessageHandler().addListener(listener);
	}

	public static int stopScan() {
		WifiDetector wifiDetector = getWifiDetector();
		// Returns -5 for a missing or failed detector.
		return wifiDetector != null && wifiDetector.getModuleInfo().getOptions().getCode() >= 0 ? wifiDetector.stop() : -5;
	}
}
