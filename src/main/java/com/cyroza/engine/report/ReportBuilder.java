/*
 * Collects reporter settings from an SdkModule and from chained setters, then copies them into a
 * new DefaultReporterConfig when build() runs. The constructor derives the values that come from
 * the module: the log directory, the heartbeat info and an upload URL carrying channel and package
 * query parameters. Each setter fills one remaining field and returns the builder so calls can be
 * chained. Fields that are never set keep Java defaults, except flags, which starts at 3. This
 * class has no setter for processNameProviderClass or heartbeatProviderClass, so build() passes
 * them on as null.
 */
package com.cyroza.engine.report;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.support.ConfigReader;
import com.cyroza.engine.support.SdkModule;

import java.io.File;

public final class ReportBuilder {

    private SdkModule sdkModule;
    private String logDir;
    private String logTag;
    private String defaultTag;
    private int maxLogFiles;
    private FileQuota fileQuota;
    private String appName;
    private String logUrl;
    /**
     * Bit mask copied into the config as is; the constructor presets it to 3.
     */
    private int flags;
    private Class processNameProviderClass;
    private Class heartbeatProviderClass;

    private String heartbeatInfo;

    public ReportBuilder(SdkModule settings) {
        // Default set here, so calling useDefaultFlags() is optional.
        flags = 3;

        // Checked before any other use of settings, since every later step in the constructor
        // dereferences it.
        if (settings == null) {
            throw new NullPointerException("sdkModule == null");
        }

        this.sdkModule = settings;

        // The log directory is the module's log dir plus a subdirectory named after the module,
        // e.g. "/data/logs" and "core" give "/data/logs/core".
        this.logDir = new File(this.sdkModule.getLogDir(), this.sdkModule.getModuleName()).getAbsolutePath();

        // heartbeatInfo takes the data dir, the same value sent as the channel query parameter
        // below.
        this.heartbeatInfo = this.sdkModule.getDataDir();

        // ConfigWrapper supplies the base log URL from the module's config reader.
        ConfigReader configReader = this.sdkModule.getConfigReader();
        ConfigWrapper config = new ConfigWrapper(configReader);
        String logUrlStr = config.getLogUrl();
        // An empty or null log URL leaves logUrl null instead of building a query on it.
        if (TextUtils.isEmpty(logUrlStr)) {
            this.logUrl = null;
        } else {
            SdkModule sdkModule = this.sdkModule;
            String dataDir = sdkModule.getDataDir();
            Context context = sdkModule.getContext();
            String pkg = context.getPackageName();
            // For base "L", data dir "abc" and package "p.q" this builds "L?channel=abc&pkg=p.q";
            // a null data dir or package becomes an empty value, and no value is URL-encoded.
            StringBuffer sb = new StringBuffer();
            sb.append(logUrlStr);
            sb.append("?channel=");
            sb.append(dataDir == null ? "" : dataDir);
            sb.append("&pkg=");
            sb.append(pkg == null ? "" : pkg);

            this.logUrl = sb.toString();
        }
    }

    public final ReportBuilder setDefaultTag(String defaultTag) {
        this.defaultTag = defaultTag;
        return this;
    }

    public final ReportBuilder setLogTag(String logTag) {
        this.logTag = logTag;
        return this;
    }

    /**
     * Without this call maxLogFiles stays 0.
     */
    public final ReportBuilder useDefaultMaxLogFiles() {
        this.maxLogFiles = 100;
        return this;
    }

    public final ReportBuilder setFileQuota(FileQuota fileQuota) {
        this.fileQuota = fileQuota;
        return this;
    }

    public final ReportBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * Bit 1 writes local logs and bit 2 uploads them.
     */
    public final ReportBuilder useDefaultFlags() {
        this.flags = 3;
        return this;
    }

    /**
     * Each call returns a fresh config holding the builder's current values, so later setter calls
     * do not change configs already built; the module reference itself is shared.
     */
    public final DefaultReporterConfig build() {
        DefaultReporterConfig settings = new DefaultReporterConfig();
        settings.logTag = this.logTag;
        settings.defaultTag = this.defaultTag;
        settings.logDir = this.logDir;
        settings.maxLogFiles = this.maxLogFiles;
        settings.fileQuota = this.fileQuota;
        settings.appName = this.appName;
        settings.logUrl = logUrl;
        settings.heartbeatInfo = this.heartbeatInfo;
        settings.processNameProviderClass = this.processNameProviderClass;
        settings.heartbeatProviderClass = this.heartbeatProviderClass;
        settings.settings = this.sdkModule;
        settings.flags = this.flags;
        return settings;
    }
}
