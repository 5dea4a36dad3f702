/*
 * Gathers device identifiers from DeviceUtils into fields and renders them as one ';'-separated
 * record starting with "#ID". collect() fills the fields and returns the rendered text;
 * serialize() and toString() only render what is stored. Called before collect(), they pass each
 * null field to sanitizeString.
 */
package com.cyroza.engine.report.message;

import android.content.Context;

import com.cyroza.engine.report.device.DeviceUtils;
import com.cyroza.engine.util.StringUtils;

public class ContextNameProvider extends LogRecord {

    private String deviceId;
    private String subscriberId;
    private String uniqueId;
    private String macAddress;
    private String serialNumber;

    @Override
    public final String serialize() {
        return this.toString();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Record order is subscriber id, unique id, device id, MAC address, serial number, which
        // differs from the field declaration order.
        StringBuffer buffer = sb.append("#ID");
        buffer.append(';');
        buffer.append(StringUtils.sanitizeString(this.subscriberId));
        buffer.append(';');
        buffer.append(StringUtils.sanitizeString(this.uniqueId));
        buffer.append(';');
        buffer.append(StringUtils.sanitizeString(this.deviceId));
        buffer.append(';');
        buffer.append(StringUtils.sanitizeString(this.macAddress));
        buffer.append(';');
        buffer.append(StringUtils.sanitizeString(this.serialNumber));
        return sb.toString();
    }

    /**
     * Overwrites every field with fresh values, then returns exactly what toString() builds, so a
     * caller gets the record without a second call.
     */
    public final String collect(Context ctx) {
        String deviceId = DeviceUtils.getDeviceId(ctx);
        this.deviceId = deviceId;
        String uniqueId = DeviceUtils.getUniqueId();
        this.uniqueId = uniqueId;
        String subscriberId = DeviceUtils.getSubscriberId(ctx);
        this.subscriberId = subscriberId;
        String macAddress = DeviceUtils.getMacAddress(ctx);
        this.macAddress = macAddress;
        String serialNumber = DeviceUtils.getSerialNumber();
        this.serialNumber = serialNumber;
        String str = this.toString();
        return str;
    }
}
