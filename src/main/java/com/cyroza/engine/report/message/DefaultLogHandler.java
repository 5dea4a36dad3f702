/*
 * Builds a "#SYSINFO" record that describes the device: manufacturer, product, three system
 * properties, SDK level, build incremental and kernel version are put into a JSON object, which is
 * Base64-encoded and appended after the tag. Property lookups try Java system properties first and
 * fall back to running getprop in a child process. The kernel version is parsed from the output of
 * "cat /proc/version". Nothing is cached, so each serialize() or toString() call gathers every
 * value again and starts those child processes again.
 */
package com.cyroza.engine.report.message;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.cyroza.engine.util.Logger;
import com.cyroza.engine.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultLogHandler extends LogRecord {

    @Override
    public final String serialize() {
        return this.toString();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("#SYSINFO");
        sb.append(';');
        String encodeSysInfo = encodeSysInfo();
        String sysInfoStr = StringUtils.sanitizeString(encodeSysInfo);
        sb.append(sysInfoStr);
        return sb.toString();
    }

    /**
     * Keys are filled in a fixed order; a JSONException stops filling the remaining keys, but the
     * partly filled object is still encoded and returned.
     */
    private static String encodeSysInfo() {
        JSONObject obj = new JSONObject();
        try {
            String manufacturer = StringUtils.sanitizeString(Build.MANUFACTURER);
            obj.put("manufacturer", manufacturer);
            String product = StringUtils.sanitizeString(Build.PRODUCT);
            obj.put("name", product);
            String prop = "ro.build.version.base_os";
            String strSysProp = getSystemProperty(prop);
            strSysProp = StringUtils.sanitizeString(strSysProp);
            obj.put("base_os", strSysProp);
            prop = "ro.board.platform";
            strSysProp = getSystemProperty(prop);
            strSysProp = StringUtils.sanitizeString(strSysProp);
            obj.put("platform", strSysProp);
            strSysProp = String.valueOf(Build.VERSION.SDK_INT);
            strSysProp = StringUtils.sanitizeString(strSysProp);
            obj.put("sdk", strSysProp);
            strSysProp = Build.VERSION.INCREMENTAL;
            strSysProp = StringUtils.sanitizeString(strSysProp);
            obj.put("incremental", strSysProp);
            prop = "ro.build.version.security_patch";
            strSysProp = getSystemProperty(prop);
            strSysProp = StringUtils.sanitizeString(strSysProp);
            obj.put("security_patch", strSysProp);
            strSysProp = getKernelVersion();
            strSysProp = StringUtils.sanitizeString(strSysProp);
            obj.put("kernel_version", strSysProp);
        } catch (JSONException e) {
            Logger.log("%s: getSysInfo meets exception", "#SYSINFO", e);
        }
        String jsonStr = obj.toString();
        // Flag 2 is Base64.NO_WRAP, keeping the encoded text on one line; the JSON bytes use the
        // platform default charset.
        String encodeStr = Base64.encodeToString(jsonStr.getBytes(), 2);
        return encodeStr;
    }

    /**
     * Returns the Java system property when it is non-empty; otherwise the first line printed by
     * getprop, null if getprop prints nothing, or the original empty or null value if starting or
     * reading the command throws an IOException.
     */
    private static String getSystemProperty(String key) {
        String sysProp = System.getProperty(key);
        if (TextUtils.isEmpty(sysProp)) {
            BufferedReader bufReader = null;
            Process proc = null;
            try {
                Runtime rt = Runtime.getRuntime();
                StringBuilder sb = new StringBuilder("getprop ");
                sb.append(key);
                String cmd = sb.toString();
                proc = rt.exec(cmd);
                InputStream in = proc.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                // Only the first line is read, which is where getprop prints the value.
                bufReader = new BufferedReader(reader, 2048);
                sysProp = bufReader.readLine();
            } catch (IOException e) {
                Logger.log("%s: getSysProp meets exception", "#SYSINFO", e);
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e) {
                        Logger.log("%s: getSysProp meets exception", "#SYSINFO", e);
                    }
                }
                // Ends the child and closes all of its streams.
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
        return sysProp;
    }

    /**
     * Returns an empty string when the command fails or prints nothing.
     */
    private static String getKernelVersion() {
        String kernelVersion = "";
        String target = "version ";
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            String cmd = "cat /proc/version";

            // exec splits the command on spaces and runs it without a shell.
            process = runtime.exec(cmd);
            InputStream in = process.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);

            bufferedReader = new BufferedReader(reader, 8192);
            StringBuilder out = new StringBuilder();

            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined with no separator, so multi-line output becomes one string.
                out.append(line);
            }
            String res = out.toString();
            if (!TextUtils.isEmpty(res)) {
                // Takes the token after the first "version ", e.g. "Linux version 4.14.1 (b@h) #1"
                // gives "4.14.1".
                int startIndex = res.indexOf(target);
                res = res.substring(startIndex + target.length());
                int endIndex = res.indexOf(' ');
                kernelVersion = res.substring(0, endIndex);
            }
        } catch (IOException e) {
            Logger.log("%s: getKernelVersion meets exception", "#SYSINFO", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.log("%s: getKernelVersion meets exception", "#SYSINFO", e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return kernelVersion;
    }
}
