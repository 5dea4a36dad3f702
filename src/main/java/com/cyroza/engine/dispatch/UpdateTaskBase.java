/*
 * Joins the installer, environment and observer roles in one abstract type and holds the SdkModule
 * that subclasses such as DefaultUpdateConfig read config, context and directories from.
 */
package com.cyroza.engine.dispatch;

import com.cyroza.engine.support.SdkModule;

public abstract class UpdateTaskBase implements PackageInstaller, UpdateEnvironment,
        UpdateObserver {

    private final SdkModule config;

    public UpdateTaskBase(SdkModule config) {
        this.config = config;
    }

    public final SdkModule getConfig() {
        return config;
    }
}
