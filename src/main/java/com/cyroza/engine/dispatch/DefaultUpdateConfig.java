/*
 * Supplies the update flow with installs and version queries from AVLA, network state from
 * NetworkUtil, a local update directory and log hand-off to LogManager. It also builds the engine
 * and siglib download URLs from config-reader values. The base URL and channel keys come from
 * protected key methods, so a subclass can read other keys while the final builders keep the URL
 * layout. Either builder returns null instead of a partial URL when a needed part is empty.
 */
package com.cyroza.engine.dispatch;

import android.text.TextUtils;

import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.report.message.LogRecord;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.NetworkUtil;

import java.io.File;

public class DefaultUpdateConfig extends UpdateTaskBase {

    public DefaultUpdateConfig(SdkModule config) {
        super(config);
    }

    @Override
    public int installPackage(String path, String version) {
        // Passes 0 and no file type, where installPackageWithSign passes 1 and the caller's type;
        // any AVLA result other than 1 becomes -1, so callers see only 1 or -1.
        int ret = AVLA.getInstance().installPackage(path, 0, version, null);
        return ret == 1 ? 1 : -1;
    }

    @Override
    public int installPackageWithSign(String path, String version, String fileType) {
        int ret = AVLA.getInstance().installPackage(path, 1, version, fileType);
        return ret == 1 ? 1 : -1;
    }

    @Override
    public final boolean isNewVersion() {
        // Updates are allowed only at module level 1; otherwise each UpdateManager start method
        // returns -2.
        return getConfig().getLevel() == 1;
    }

    @Override
    public String getEngineVersion() {
        return AVLA.getInstance().getEngineVersion();
    }

    @Override
    public String getSigLibVersion() {
        return AVLA.getInstance().getSigLibVersion();
    }

    /**
     * Overridable key for the siglib base URL; the engine and channel keys below follow the same
     * pattern.
     */
    protected String getSigLibUrlKey() {
        return "av.updateUrl.siglib";
    }

    protected String getEngineUrlKey() {
        return "av.updateUrl.engine";
    }

    protected String getChannelKey() {
        return "av.channel";
    }

    /**
     * Yields <base>/sdk_vendor/<channel>/engine/<cpu dir>/<build>.conf; e.g. base B, channel c1,
     * platform arm64-v8a and version "2.0 (Build 1234)" give B/sdk_vendor/c1/engine/64/1234.conf.
     * Returns null when base, channel or version is empty, or when the platform matches none of
     * the tests.
     */
    @Override
    public final String buildEngineConfigPath(String buildVersion) {
        String baseUrl =
                getConfig().getConfigReader().get(getEngineUrlKey());
        String channel =
                getConfig().getConfigReader().get(getChannelKey());
        String cpuPlatform =
                AVLA.getInstance().getCpuPlatform();
        String endDirName = "unknown";
        // Order matters in the prefix tests: "arm64" and "armeabi-v7a" must come before "arm",
        // which both of them also start with.
        if ("x86".equals(cpuPlatform)) {
            endDirName = "x86";
        } else if ("x86_64".equals(cpuPlatform)) {
            endDirName = "x86/64";
        } else if ("mips".equals(cpuPlatform)) {
            endDirName = "mips";
        } else if ("mips64".equals(cpuPlatform)) {
            endDirName = "mips/64";
        } else if (cpuPlatform.startsWith("arm64")) {
            endDirName = "64";
        } else if (cpuPlatform.startsWith("armeabi-v7a")) {
            endDirName = "v7a";
        } else if (cpuPlatform.startsWith("arm")) {
            // Plain ARM files sit directly under engine, so the builder ends with a separator
            // here.
            endDirName = "";
        }
        String appPlatform = "sdk_vendor";

        if (TextUtils.isEmpty(baseUrl) || "unknown".equals(endDirName) || TextUtils.isEmpty(
                appPlatform) || TextUtils.isEmpty(buildVersion) || TextUtils.isEmpty(channel)) {
            return null;
        }

        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        // Adds a separator only when it is missing, so bases B and B/ give the same URL.
        if (!baseUrl.endsWith(File.separator)) {
            urlBuilder.append(File.separator);
        }
        urlBuilder.append(appPlatform)
                .append(File.separator)
                .append(channel)
                .append(File.separator)
                .append("engine")
                .append(File.separator)
                .append(endDirName);

        // Skips "Build" and the character after it, up to the closing parenthesis
        int beginIndex = buildVersion.indexOf("Build") + 6;
        int endIndex = buildVersion.indexOf(')');
        String fileName = new StringBuilder()
                .append(buildVersion.substring(beginIndex, endIndex))
                .append(".conf")
                .toString();

        String url;
        // Only the plain ARM case ends with a separator here, giving .../engine/1234.conf instead
        // of .../engine/64/1234.conf.
        if (urlBuilder.toString().endsWith(File.separator)) {
            url = urlBuilder.append(fileName).toString();
        } else {
            url = urlBuilder
                    .append(File.separator)
                    .append(fileName)
                    .toString();
        }

        return url;
    }

    /**
     * Yields <base>/sdk_vendor/<channel>/siglib/<value>.conf, e.g.
     * B/sdk_vendor/c1/siglib/main.conf for value main, or null when base, channel or value is
     * empty.
     */
    @Override
    public final String buildSigLibPath(String value) {
        String baseUrl =
                getConfig().getConfigReader().get(getSigLibUrlKey());
        String channel =
                getConfig().getConfigReader().get(getChannelKey());
        String appPlatform = "sdk_vendor";

        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(appPlatform) || TextUtils.isEmpty(
                value) || TextUtils.isEmpty(channel)) {
            return null;
        }

        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        if (!baseUrl.endsWith(File.separator)) {
            urlBuilder.append(File.separator);
        }
        urlBuilder.append(appPlatform)
                .append(File.separator)
                .append(channel)
                .append(File.separator)
                .append("siglib")
                .append(File.separator);
        String fileName;
        if (!TextUtils.isEmpty(value)) {
            fileName = new StringBuilder(value)
                    .append(".conf")
                    .toString();
        } else {
            fileName = "total.conf";
        }
        urlBuilder.append(fileName);
        return urlBuilder.toString();
    }

    @Override
    public final boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(getConfig().getContext());
    }

    @Override
    public final int getNetworkType() {
        return NetworkUtil.getNetworkType(getConfig().getContext());
    }

    /**
     * Creates <temp dir>/<module name> when it is missing, but not its update child, whose
     * absolute path is returned.
     */
    @Override
    public final String getUpdateDir() {
        SdkModule sdkModule = getConfig();
        String parent = sdkModule.getTempDir();
        String child = sdkModule.getModuleName();
        File dir = new File(parent, child);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File updateDir = new File(dir, "update");
        return updateDir.getAbsolutePath();
    }

    /**
     * UpdateManager calls this after starting a check or download and after a synchronous update.
     */
    @Override
    public void flushLogs() {
        LogManager.flush();
    }

    @Override
    public void saveReport(LogRecord record) {
        LogManager.report(record);
    }
}
