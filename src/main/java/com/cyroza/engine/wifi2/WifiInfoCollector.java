package com.cyroza.engine.wifi2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.cyroza.engine.common.net.ConnectivityProbe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the current Wi-Fi link (SSID, BSSID, gateway) from the system services and parses the
 * kernel ARP table to resolve the gateway MAC.
 */
public final class WifiInfoCollector {

    private static String arpPath = "/proc/net/arp";
    private final ConnectivityManager connectivityManager;
    private String gatewayIp;
    private String gatewayMac;
    private String bssid;
    private String ssid = "";
    private final WifiManager wifiManager;

    public static String ipToString(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    // Increments the highest byte (last octet); -1 once it would pass 255
    public static int nextNetworkAddress(int ip) {
        int lastPart = (ip >> 24 & 0xff) + 1;
        return lastPart > 255 ? -1 : (ip & 0xffffff) | (lastPart << 24);
    }

    // Returns null when the ARP file does not exist
    public Map getArpTable() {
        Map arpTable = new HashMap();
        BufferedReader buf = null;
        try {
            File arpFile = new File(arpPath);
            if (!arpFile.exists()) {
                return null;
            }
            buf = new BufferedReader(new FileReader(arpPath));
            while (true) {
                String line = buf.readLine();
                if (line == null) {
                    break;
                }
                // Splits on runs of spaces; column 0 is the IP and column 3 the hardware address,
                // and the header row starting with "IP" is skipped.
                String[] parts = line.split("[ ]+");
                if (parts.length >= 6) {
                    String ip = parts[0];
                    if (!ip.startsWith("IP")) {
                        String mac = parts[3];
                        if (!parts[3].equals("00:00:00:00")) {
                            // gatewayMac is only found after refreshConnectionInfo has set
                            // gatewayIp; it is recorded even when the MAC is all zeros, though
                            // such entries stay out of the map.
                            if (ip.equals(gatewayIp)) {
                                gatewayMac = mac;
                            }
                            if (!"00:00:00:00:00:00".equals(mac)) {
                                arpTable.put(ip, mac);
                            }
                        }
                    }
                }
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            // A file that vanishes between the exists check and the open yields an empty map
            // rather than null.
            arpTable.clear();
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (IOException e4) {
            e4.printStackTrace();
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            // Anything other than an IOException still closes the reader before propagating.
            throw th;
        }
        return arpTable;
    }

    public int getGatewayMasked() {
        // Keeps the three low bytes, i.e. the first three octets (a /24 prefix) given the byte
        // order above.
        return wifiManager.getDhcpInfo().gateway & 0xffffff;
    }

    public int getIpMasked() {
        return wifiManager.getDhcpInfo().ipAddress & 0xffffff;
    }

    public boolean isWifiConnected() {
        NetworkInfo networkInfo;
        if (Build.VERSION.SDK_INT >= 23) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks == null) {
                networkInfo = null;
            } else {
                networkInfo = null;
                for (Network network : networks) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    // Type 1 is ConnectivityManager.TYPE_WIFI; the first Wi-Fi network found
                    // decides the result.
                    if (info != null && info.getType() == 1) {
                        networkInfo = info;
                        break;
                    }
                }
            }
        } else {
            networkInfo = connectivityManager.getNetworkInfo(1);
        }
        // Null when no Wi-Fi network is known, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public int getWifiIpAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // 0 means no address, the same value WifiInfo reports while unassociated.
        return wifiInfo != null ? wifiInfo.getIpAddress() : 0;
    }

    public static boolean probeBaiduReachable(int timeoutMs) {
        // Starts true, so a malformed URL is treated as reachable.
        boolean reachable = true;
        try {
            reachable = ConnectivityProbe.isReachable("https://www.baidu.com", timeoutMs);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return reachable;
    }

    public boolean refreshConnectionInfo() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (!wifiManager.isWifiEnabled() || !isWifiConnected()) {
            return false;
        }
        // Connected but not yet fully associated returns true while leaving the previous fields
        // untouched.
        if (wifiInfo == null || dhcpInfo == null || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
            return true;
        }
        ssid = wifiInfo.getSSID();
        // Quoted SSIDs are unwrapped, so "\"home\"" becomes "home"; an empty SSID would throw here
        // before the emptiness check.
        if (ssid.charAt(0) == '\"' && ssid.charAt(ssid.length() - 1) == '\"') {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // Connectivity is checked again because it may have changed since the first check.
        if (!isWifiConnected()) {
            return false;
        }
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if ("<unknown ssid>".equalsIgnoreCase(ssid)) {
            return false;
        }
        if (wifiInfo.getIpAddress() == 0) {
            return false;
        }
        // Fields are only overwritten after every check passes, so a false result keeps the last
        // good values.
        bssid = wifiInfo.getBSSID();
        gatewayIp = ipToString(dhcpInfo.gateway);
        return true;
    }

    public WifiInfoCollector(Context context) {
        // Empty strings rather than null keep the getters and the ARP gateway comparison null-free
        // before the first refresh.
        bssid = "";
        gatewayIp = "";
        gatewayMac = "";
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public String getBssid() { return bssid; }
    public String getGatewayIp() { return gatewayIp; }
    public String getGatewayMac() { return gatewayMac; }
    public String getSsid() { return ssid; }
}
