package com.cyroza.engine.wifi2;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Security type of the connected network, read from the scan result of its BSSID: 0 none, 1 WEP,
 * 2 PSK, 3 EAP, -1 unknown.
 */
public final class WifiSecurityDetector {

    public static int getSecurityType(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getScanResults();
        // No connection info, no BSSID or no scan results all give -1.
        if (info == null || info.getBSSID() == null || results == null) {
            return -1;
        }
        for (ScanResult result : results) {
            // Compared ignoring case; a scan result with a null BSSID never matches.
            if (!info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                continue;
            }
            String capabilities = result.capabilities == null ? "" : result.capabilities;
            // Checked in the order WEP, PSK, EAP, so "[WPA2-PSK-CCMP][WPA2-EAP-CCMP]" gives 2.
            if (capabilities.contains("WEP")) {
                return 1;
            }
            if (capabilities.contains("PSK")) {
                return 2;
            }
            if (capabilities.contains("EAP")) {
                return 3;
            }
            // The first result with the BSSID decides; one naming none of the three is open.
            return 0;
        }
        // A connected BSSID missing from the scan list is unknown.
        return -1;
    }
}
