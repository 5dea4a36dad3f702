package com.cyroza.engine.wifi2;

import android.util.Base64;

import com.cyroza.engine.report.message.LogRecord;
import com.cyroza.engine.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * One Wi-Fi log line: "#WIFI;" then the header and six ';'-separated fields.
 */
public final class WifiReport extends LogRecord {

    private String bssid;
    private String gatewayIp;
    private String gatewayMac;
    private String ipAddress;
    private String ssid;
    private String tag;

    public void setBssid(String str) {
        bssid = str;
    }

    public void setGatewayIp(String str) {
        gatewayIp = str;
    }

    public void setGatewayMac(String str) {
        gatewayMac = str;
    }

    public void setIpAddress(String str) {
        ipAddress = str;
    }

    public void setSsid(String str) {
        ssid = str;
    }

    public void setTag(String str) {
        tag = str;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("#WIFI;");
        sb.append(hexTimestamp());
        sb.append(';');
        // Free-text fields are Base64-encoded so a ';' inside an SSID cannot break the field
        // layout; trim removes the trailing newline that default flags add.
        sb.append(StringUtils.sanitizeString(base64Encode(ssid).trim()));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(base64Encode(bssid).trim()));
        sb.append(';');
        // tag is the only field not encoded, so it must not contain the separator unless
        // sanitizeString removes it.
        sb.append(StringUtils.sanitizeString(tag));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(base64Encode(gatewayIp).trim()));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(base64Encode(gatewayMac).trim()));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(base64Encode(ipAddress).trim()));

        return sb.toString();
    }

    @Override
    public String serialize() {
        return toString();
    }

    private static String base64Encode(String input) {
        // Null and empty both become an empty field, keeping the field count fixed.
        if (input == null || input.length() == 0) {
            return "";
        }
        try {
            byte[] data = input.getBytes("UTF-8");
            // DEFAULT appends line breaks; long inputs wrap with inner newlines that trim does not
            // remove.
            byte[] encoded = Base64.encode(data, 0, data.length, Base64.DEFAULT);
            return new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
