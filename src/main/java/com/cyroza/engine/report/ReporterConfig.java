/*
 * Settings that LogStorage, LogSender and LogReporter read when they are built, plus heartbeat
 * text that LogStorage asks for on every new file.
 */
package com.cyroza.engine.report;

import android.content.Context;

import com.cyroza.engine.support.SdkModule;

public interface ReporterConfig {

    String getDefaultTag();

    String getLogTag();

    String getLogDir();

    int getMaxLogFiles();

    FileQuota getFileQuota();

    String getAppName();

    String getLogUrl();

    String getHeartbeatInfo();

    String getProcessName(Context context);

    int getFlags();

    SdkModule getSettings();
}
