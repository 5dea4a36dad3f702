/*
 * Carries one server-request status report, filled field by field through setters. It renders as a
 * "#SERVERSTATUS" record of eighteen ';'-separated fields after the tag. The timestamp is rendered
 * in seconds, the other numbers as stored, strings pass through sanitizeString, and the client IP
 * is read from NetworkUtil at render time. generateRequestId() stores a short MD5-based id made
 * from the current time, which is rendered next to last. The error message is written only for
 * codes other than "00000".
 */
package com.cyroza.engine.report.message;

import android.text.TextUtils;

import com.cyroza.engine.util.NetworkUtil;
import com.cyroza.engine.util.StringUtils;
import com.cyroza.engine.codec.Md5Utils;

public final class ReportEntry extends LogRecord {

    /**
     * Epoch milliseconds; toString() renders it in whole seconds.
     */
    private long timestamp;
    private String url;
    private String code;
    private int step;
    private int networkType;
    private String detail;
    private String libVersion;
    private String description;
    private String token;
    private long confTime;
    private long infoCost;
    private long engineCost;
    private long libCost;
    private long duration;
    private String logText;
    private String errorMessage;
    private String requestId;

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final int getStep() {
        return this.step;
    }

    public final void setStep(int step) {
        this.step = step;
    }

    public final void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public final void setDetail(String str) {
        this.detail = str;
    }

    public final void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final void setConfTime(long confTime) {
        this.confTime = confTime;
    }

    public final void setInfoCost(long infoCost) {
        this.infoCost = infoCost;
    }

    public final void setEngineCost(long engineCost) {
        this.engineCost = engineCost;
    }

    public final void setLibCost(long libCost) {
        this.libCost = libCost;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Replaces each CR, LF or '|' with "-hh-", since the character class [\\r|\\n] also matches
     * the pipe, e.g. "a\nb|c" becomes "a-hh-b-hh-c". Null or empty text is stored unchanged.
     */
    public final void setLogText(String str) {
        String fixStr = str;
        boolean textOK = TextUtils.isEmpty(str);
        if (!textOK) {
            fixStr = str.replaceAll("[\\r|\\n]", "-hh-");
        }
        this.logText = fixStr;
    }

    public final void setErrorMessage(String str) {
        this.errorMessage = str;
    }

    /**
     * Hashes the current millisecond time, written as decimal text, through Md5Utils.md5Short, so
     * two calls in the same millisecond give the same id. The id is both returned and kept for
     * toString().
     */
    public final String generateRequestId() {
        long curTime = System.currentTimeMillis();
        String strTime = String.valueOf(curTime);
        String hashed = Md5Utils.md5Short(strTime);

        this.requestId = hashed;
        return hashed;
    }

    @Override
    public final String toString() {
        String errMsg;

        // A null code counts as not "00000", so the message is kept; only the exact code "00000"
        // blanks it.
        boolean errCodeOK = this.code == null || !(this.code.equals("00000"));
        if (errCodeOK) {
            errMsg = StringUtils.sanitizeString(this.errorMessage);
        } else {
            errMsg = "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("#SERVERSTATUS");
        sb.append(';');
        // Truncated, e.g. 1999 ms gives 1.
        long tsSeconds = this.timestamp / 1000L;
        sb.append(tsSeconds);
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.url));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.code));
        sb.append(';');
        sb.append(this.step);
        sb.append(';');
        sb.append(this.networkType);
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.detail));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.libVersion));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.description));
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.token));
        sb.append(';');
        sb.append(this.confTime);
        sb.append(';');
        sb.append(this.infoCost);
        sb.append(';');
        sb.append(this.engineCost);
        sb.append(';');
        sb.append(this.libCost);
        sb.append(';');
        sb.append(this.duration);
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.logText));
        sb.append(';');
        // errMsg is already sanitized or empty, so it is appended directly.
        sb.append(errMsg);
        sb.append(';');
        sb.append(StringUtils.sanitizeString(this.requestId));
        sb.append(';');

        // Fetched on every render, so two serializations of the same entry can differ if the
        // client IP changes.
        sb.append(StringUtils.sanitizeString(NetworkUtil.getClientIp()));

        return sb.toString();
    }

    @Override
    public final String serialize() {
        return this.toString();
    }
}
