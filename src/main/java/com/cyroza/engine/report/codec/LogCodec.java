package com.cyroza.engine.report.codec;

import java.io.UnsupportedEncodingException;

/**
 * Byte form of the log files: each text line as UTF-8, and a file that starts with the 4-byte
 * format marker "0002".
 */
public final class LogCodec {

    /**
     * ASCII digits, so a file opens with the readable text "0002".
     */
    private static final byte[] MARKER = {'0', '0', '0', '2'};

    public static byte[] encode(String text) throws UnsupportedEncodingException {
        // Adds no line terminator; callers supply their own.
        return text.getBytes("UTF-8");
    }

    /**
     * Puts the format marker in front of the encoded data that opens a file.
     */
    public static byte[] pack(byte[] data) {
        // Example: 10 data bytes give a 14-byte result, with the marker in bytes 0 to 3.
        byte[] packed = new byte[MARKER.length + data.length];
        System.arraycopy(MARKER, 0, packed, 0, MARKER.length);
        System.arraycopy(data, 0, packed, MARKER.length, data.length);
        return packed;
    }
}
