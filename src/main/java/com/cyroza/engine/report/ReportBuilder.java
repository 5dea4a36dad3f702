package com.cyroza.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.support.ConfigReader;
import com.cyroza.engine.support.SdkModule;

import java.io.File;

/**
 * Collects reporting settings and copies them into a DefaultReporterConfig in build(). Fields that
 * are never set stay null or 0.
 */
public final class ReportBuilder {

    private SdkModule sdkModule;
    private String cacheDir;
    private String channel;
    private String appId;
    private int maxSize;
    private FileQuota sink;
    private String reportUrl;
    private String fullUrl;
    private int retryCount;
    private Class reportClass;
    private Class fallbackReportClass;

    private String sdkKey;

    public ReportBuilder(SdkModule settings) {
        // Default set here, so calling useDefaultRetries() is optional.
        retryCount = 3;

        // Checked before any use of settings so a null fails with a clear message.
        if (settings == null) {
            throw new NullPointerException("sdkModule == null");
        }

        this.sdkModule = settings;

        // Absolute path of <logDir>/<moduleName>.
        this.cacheDir = new File(this.sdkModule.getLogDir(), this.sdkModule.getModuleName()).getAbsolutePath();

        // sdkKey takes the data dir, the same value sent as the channel query parameter below.
        this.sdkKey = this.sdkModule.getDataDir();

        ConfigReader configReader = this.sdkModule.getConfigReader();
        ConfigWrapper config = new ConfigWrapper(configReader);
        String logUrlStr = config.getLogUrl();
        // An empty or null log URL leaves fullUrl null instead of building a query on it.
        if (TextUtils.isEmpty(logUrlStr)) {
            this.fullUrl = null;
        } else {
            SdkModule sdkModule = this.sdkModule;
            String dataDir = sdkModule.getDataDir();
            Context context = sdkModule.getContext();
            String pkg = context.getPackageName();
            StringBuffer sb = new StringBuffer();
            sb.append(logUrlStr);
            // Result is "<logUrl>?channel=<dataDir>&pkg=<package>". Null parts become empty and
            // values are appended as they are.
            sb.append("?channel=");
            sb.append(dataDir == null ? "" : dataDir);
            sb.append("&pkg=");
            sb.append(pkg == null ? "" : pkg);

            this.fullUrl = sb.toString();
        }
    }

    public final ReportBuilder setAppId(String str) {
        this.appId = str;
        return this;
    }

    public final ReportBuilder setChannel(String str) {
        this.channel = str;
        return this;
    }

    /**
     * Without this call maxSize stays 0.
     */
    public final ReportBuilder useDefaultSize() {
        this.maxSize = 100;
        return this;
    }

    public final ReportBuilder setSink(FileQuota sink) {
        this.sink = sink;
        return this;
    }

    public final ReportBuilder setReportUrl(String str) {
        this.reportUrl = str;
        return this;
    }

    public final ReportBuilder useDefaultRetries() {
        this.retryCount = 3;
        return this;
    }

    public final DefaultReporterConfig build() {
        DefaultReporterConfig settings = new DefaultReporterConfig();
        // Fields map by position, not by name: channel goes to logTag, appId to defaultTag,
        // reportUrl to appName and retryCount to flags.
        settings.logTag = this.channel;
        settings.defaultTag = this.appId;
        settings.logDir = this.cacheDir;
        settings.maxLogFiles = this.maxSize;
        settings.fileQuota = this.sink;
        settings.appName = this.reportUrl;
        settings.logUrl = fullUrl;
        settings.heartbeatInfo = this.sdkKey;
        settings.processNameProviderClass = this.reportClass;
        settings.heartbeatProviderClass = this.fallbackReportClass;
        settings.settings = this.sdkModule;
        settings.flags = this.retryCount;
        return settings;
    }
}
