package com.cyroza.engine.report.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyroza.engine.codec.Md5Utils;

/**
 * Identifiers of the device that the log records carry; an identifier the app may not read is "".
 */
public final class DeviceUtils {

    public static String getDeviceId(Context context) {
        // Settings returns null, not "", when the value is not set.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A refused permission surfaces as a SecurityException and yields "".
            return manager == null ? "" : manager.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Derived from the build properties, so it stays the same across reinstalls.
     */
    public static String getUniqueId() {
        // Changing the fields or their order gives every device a new id.
        return Md5Utils.md5Hex(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MODEL + Build.PRODUCT);
    }

    public static String getMacAddress(Context context) {
        // The application context is used so the WifiManager is not tied to a shorter-lived
        // context.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getUid() {
        // Changes whenever the build properties behind getUniqueId or the serial change.
        return Md5Utils.md5Hex(getUniqueId() + getSerialNumber());
    }
}
