/*
 * Reports a suspect device, returning 2, when the gateway IP equals one fixed address and either
 * this network's hash matches the cached fingerprint or gateway port 1471 accepts a connection.
 * Otherwise it returns 0, or -1 when Wi-Fi is off or has no IP.
 */
package com.cyroza.engine.wifi.shield;

import android.text.TextUtils;

import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.PrefsStore;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.codec.Md5Utils;
import com.cyroza.engine.wifi2.DetectionConfig;
import com.cyroza.engine.wifi2.WifiInfoCollector;
import com.cyroza.engine.wifi2.WifiReport;

import java.util.Locale;

public final class EvilDeviceDetector {
	public static int detect(SdkModule module, DetectionConfig config, WifiReport result) {
		String iface = "EvilDevice";
		AvlContext context = module.getContext();
		WifiInfoCollector collector = new WifiInfoCollector(context);
		if (!collector.isWifiEnabled()) {
			Logger.info("%s: wifi not enabled when detect evilDevice", iface);
			return -1;
		}
		if (collector.getWifiIpAddress() == 0) {
			Logger.info("%s: wifi not enabled when detect evilDevice", iface);
			return -1;
		}

		collector.refreshConnectionInfo();
		Object[] os = {collector.getGatewayIp(), collector.getBssid().toUpperCase(Locale.US)};
		if (TextUtils.equals(collector.getGatewayIp(), "172.16.42.1")) {
			PrefsStore prefs = new PrefsStore(context, "wifi");
			String cachedFP = prefs.getString("fp", "");
			String currentFP = Md5Utils.md5Hex(collector.getSsid() + collector.getBssid() + collector.getGatewayIp());
			// A cached match skips the port probe; a fresh positive probe stores the fingerprint
			// for the next run.
			if (!TextUtils.isEmpty(cachedFP) && currentFP.equals(cachedFP)) {
				if (result != null) {
					result.setIpAddress("pineapple");
				}
				return 2;
			} else if (PortChecker.isPortAvailable(collector.getGatewayIp(), config.getPortTimeout())) {
				new PrefsStore(context, "wifi").putString("fp", currentFP);
				if (result != null) {
					result.setIpAddress("pineapple");
				}
				return 2;
			}
		}

		// Any result other than 2 leaves the report's IP address field empty.
		if (result != null) {
			result.setIpAddress("");
		}
		return 0;
	}
}
