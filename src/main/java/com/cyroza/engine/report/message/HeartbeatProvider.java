/*
 * Builds the "#INFO" heartbeat record. collect() fills the fields from a cached or freshly read
 * UID, a hex timestamp, the channel, the module version and build details, plus the last known
 * location when a location permission is granted, and then returns the rendered string. toString()
 * adds the current default time zone and locale and joins twelve ';'-separated fields after the
 * tag. Coordinates are set only when a location is found, so the other fields are refreshed by
 * each collect() while the coordinates may not be.
 */
package com.cyroza.engine.report.message;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.cyroza.engine.report.device.DeviceUtils;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.StringUtils;

import java.util.Locale;
import java.util.TimeZone;

public class HeartbeatProvider extends LogRecord {

    private String latitude;
    private String longitude;
    private String uid;
    private String timestamp;
    private String channel;
    private String appKey;
    private String osVersion;
    private String model;
    private String clientVersion;
    private String extra;

    private static String cachedUid = "";

    @Override
    public final String serialize() {
        return this.toString();
    }

    public final String collect(SdkModule module, String channel) {
        String uid;
        // A cached UID is used only if it is non-empty and is not the marker "errUID_Java";
        // otherwise the UID is read again, and an empty result is replaced by that marker.
        if (!TextUtils.isEmpty(cachedUid) && !"errUID_Java".equals(cachedUid)) {
            uid = cachedUid;
        } else {
            String deviceId = DeviceUtils.getUid();
            uid = TextUtils.isEmpty(deviceId) ? "errUID_Java" : deviceId;
        }
        this.uid = uid;
        // Seconds since the epoch as lowercase hex, from LogRecord.hexTimestamp().
        this.timestamp = HeartbeatProvider.hexTimestamp();
        this.channel = channel;
        // The record's app key field holds the module's version string.
        this.appKey = module.getModuleInfo().getVersion();

        // E.g. release "13", brand "b" and display "X1" give "13/b/X1".
        StringBuffer versionBuf = new StringBuffer(Build.VERSION.RELEASE);
        versionBuf.append('/');
        versionBuf.append(Build.BRAND);
        versionBuf.append('/');
        versionBuf.append(Build.DISPLAY);
        this.osVersion = versionBuf.toString();
        this.model = Build.MODEL;
        this.clientVersion = "1.6.6";
        this.extra = "";

        Context ctx = module.getContext();
        String pkgName = ctx.getPackageName();
        PackageManager pkgMgr = ctx.getPackageManager();
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        int granted = PackageManager.PERMISSION_GRANTED;
        Location loc = null;
        // With fine permission the passive provider is asked first; the network provider is asked
        // only if that gives no location and coarse permission is granted.
        boolean finePermitted = granted == pkgMgr.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pkgName);
        if (finePermitted) {

            String provider = LocationManager.PASSIVE_PROVIDER;
            loc = lm.getLastKnownLocation(provider);
        }
        if (loc == null && granted == pkgMgr.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pkgName)) {

            String provider = LocationManager.NETWORK_PROVIDER;
            loc = lm.getLastKnownLocation(provider);
        }
        // With no location the coordinates are not assigned, so a new instance renders nulls and a
        // reused one keeps its earlier coordinates.
        if (loc != null) {
            this.longitude = String.valueOf(loc.getLongitude());
            this.latitude = String.valueOf(loc.getLatitude());
        }
        return this.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        StringBuilder appender = sb.append("#INFO");
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.uid));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.channel));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.osVersion));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.model));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.appKey));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.timestamp));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.clientVersion));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.extra));
        appender.append(';');
        // The time zone and locale are read when the record is rendered, not in collect().
        TimeZone tz = TimeZone.getDefault();
        // false selects the standard-time, non-daylight name.
        String tzName = tz.getDisplayName(false, TimeZone.SHORT);
        appender.append(StringUtils.sanitizeString(tzName));
        appender.append(';');
        Locale locale = Locale.getDefault();
        String localeStr = locale.toString();
        appender.append(StringUtils.sanitizeString(localeStr));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.longitude));
        appender.append(';');
        appender.append(StringUtils.sanitizeString(this.latitude));
        return sb.toString();
    }
}
