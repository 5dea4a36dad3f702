/*
 * Supplies the reporting settings that LogStorage, LogSender and LogReporter read, from fields set
 * within the package. Heartbeat text and the process name are worked out on each call through an
 * optional provider class. The stock provider is used instead when that class is absent, is of the
 * wrong type, or cannot be instantiated.
 */
package com.cyroza.engine.report;

import android.content.Context;

import com.cyroza.engine.report.message.ContextNameProvider;
import com.cyroza.engine.report.message.HeartbeatProvider;
import com.cyroza.engine.support.SdkModule;

/**
 * Plain holder filled by ReportBuilder. Provider classes are instantiated by reflection on every
 * call.
 */
public final class DefaultReporterConfig implements ReporterConfig {

    String defaultTag;
    String logTag;
    String logDir;
    /**
     * Zero makes LogStorage use 100 files.
     */
    int maxLogFiles;
    /**
     * Null makes LogSender fall back to a DailyByteQuota.
     */
    FileQuota fileQuota;
    SdkModule settings;
    String appName;
    /**
     * Bit 1 enables writing log files in LogStorage; bit 2 enables uploads in SendTask.
     */
    int flags;
    Class processNameProviderClass;
    /**
     * When null, SendTask returns without uploading.
     */
    String logUrl;
    Class heartbeatProviderClass;
    String heartbeatInfo;

    @Override
    public String getDefaultTag() {
        return defaultTag;
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public String getLogDir() {
        return logDir;
    }

    @Override
    public int getMaxLogFiles() {
        return maxLogFiles;
    }

    @Override
    public FileQuota getFileQuota() {
        return fileQuota;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getLogUrl() {
        return logUrl;
    }

    @Override
    public String getHeartbeatInfo() {
        if (heartbeatProviderClass != null) {
            try {
                if (HeartbeatProvider.class.isAssignableFrom(heartbeatProviderClass)) {
                    // Needs an accessible no-argument constructor, and a fresh provider is created
                    // on every call.
                    HeartbeatProvider provider = (HeartbeatProvider) heartbeatProviderClass.newInstance();
                    return provider.collect(settings, heartbeatInfo);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Reached when no class is set, when it is not a HeartbeatProvider, or when instantiation
        // failed.
        HeartbeatProvider defaultProvider = new HeartbeatProvider();
        return defaultProvider.collect(settings, heartbeatInfo);
    }

    @Override
    public String getProcessName(Context context) {
        if (processNameProviderClass != null) {
            try {
                if (ContextNameProvider.class.isAssignableFrom(processNameProviderClass)) {
                    ContextNameProvider provider = (ContextNameProvider) processNameProviderClass.newInstance();
                    return provider.collect(context);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Follows the same fallback rule as getHeartbeatInfo, using the stock ContextNameProvider.
        ContextNameProvider defaultProvider = new ContextNameProvider();
        return defaultProvider.collect(context);
    }

    @Override
    public SdkModule getSettings() {
        return settings;
    }

    @Override
    public int getFlags() {
        return flags;
    }
}
