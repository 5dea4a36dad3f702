package com.cyroza.engine.report.message;

import android.text.TextUtils;

import com.cyroza.engine.util.NetworkUtil;
import com.cyroza.engine.util.StringUtils;
import com.cyroza.engine.codec.Md5Utils;

/**
 * Server call record "#SERVERSTATUS" followed by 18 ';'-separated fields. Numeric fields are
 * appended raw and string fields are sanitized.
 */
public final class ReportEntry extends LogRecord {

    private long timestamp;
    private String serverHost;
    private String code;
    private int retryCount;
    private int status;
    private String detail;
    private String reason;
    private String description;
    private String token;
    private long latency;
    private long serverTime;
    private long bytesSent;
    private long bytesReceived;
    private long totalTime;
    private String logText;
    private String errorMessage;
    private String requestId;

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setServerHost(String str) {
        this.serverHost = str;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setRetryCount(int nRetry) {
        this.retryCount = nRetry;
    }

    public final void setStatus(int nStatus) {
        this.status = nStatus;
    }

    public final void setDetail(String str) {
        this.detail = str;
    }

    public final void setReason(String str) {
        this.reason = str;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final void setLatency(long lLatency) {
        this.latency = lLatency;
    }

    public final void setServerTime(long lServerTime) {
        this.serverTime = lServerTime;
    }

    public final void setBytesSent(long lBytesSent) {
        this.bytesSent = lBytesSent;
    }

    public final void setBytesReceived(long lBytesReceived) {
        this.bytesReceived = lBytesReceived;
    }

    public final void setTotalTime(long lTotalTime) {
        this.totalTime = lTotalTime;
    }

    public final void setLogText(String str) {
        String fixStr = str;
        boolean textOK = TextUtils.isEmpty(str);
        if (!textOK) {
            // The class matches CR, LF and '|'. Each character is replaced by itself, e.g.
            // "a\r\nb" becomes "a-hh--hh-b".
            fixStr = str.replaceAll("[\\r|\\n]", "-hh-");
        }
        this.logText = fixStr;
    }

    public final void setErrorMessage(String str) {
        this.errorMessage = str;
    }

    /**
     * Derived only from the current millisecond, so two calls within the same millisecond give the
     * same id.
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

        // The error message is sent only when the code is null or not "00000"; otherwise the field
        // is empty.
        boolean errCodeOK = this.code == null || !(this.code.equals("00000"));
        if (errCodeOK) {
            errMsg = StringUtils.sanitizeString(this.errorMessage);
        } else {
            errMsg = "";
        }

        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = sb.append("#SERVERSTATUS");
        sb2.append(';');
        // Milliseconds truncated to seconds.
        long tsSeconds = this.timestamp / 1000L;
        sb2.append(tsSeconds);
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.serverHost));
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.code));
        sb2.append(';');
        sb2.append(this.retryCount);
        sb2.append(';');
        sb2.append(this.status);
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.detail));
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.reason));
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.description));
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.token));
        sb2.append(';');
        sb2.append(this.latency);
        sb2.append(';');
        sb2.append(this.serverTime);
        sb2.append(';');
        sb2.append(this.bytesSent);
        sb2.append(';');
        sb2.append(this.bytesReceived);
        sb2.append(';');
        sb2.append(this.totalTime);
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.logText));
        sb2.append(';');
        sb2.append(errMsg);
        sb2.append(';');
        sb2.append(StringUtils.sanitizeString(this.requestId));
        sb2.append(';');

        // The client IP is looked up at serialization time, so each call may give a different
        // value.
        String clientIp = NetworkUtil.getClientIp();
        String clientIpStr = StringUtils.sanitizeString(clientIp);
        sb2.append(clientIpStr);

        return sb.toString();
    }

    @Override
    public final String serialize() {
        return this.toString();
    }
}
