/*
 * Base SDK module that pairs an SdkInfoProvider describing it with a configuration file in its
 * sdk_conf subdirectory, and serves both through the module accessors.
 */
package com.cyroza.engine.adapter;

import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.ConfigReader;
import com.cyroza.engine.support.ModuleInfo;
import com.cyroza.engine.support.SdkConfigFile;

public abstract class SdkEnvironment extends AbstractSdkModule {

    private final SdkInfoProvider infoProvider = new SdkInfoProvider(this);
    /**
     * Field initializers run after the AbstractSdkModule constructor returns, so getSubDir can use
     * state that constructor set.
     */
    private final SdkConfigFile sdkConfig = new SdkConfigFile(getSubDir("sdk_conf"));

    public SdkEnvironment(AvlContext context) {
        super(context);
    }

    @Override
    public final ModuleInfo getModuleInfo() {
        return infoProvider;
    }

    @Override
    public final String getDataDir() {
        return sdkConfig.get("av.channel");
    }

    @Override
    public final ConfigReader getConfigReader() {
        return sdkConfig;
    }

    /**
     * Each call triggers a reload of the config file and returns whatever that reload reports.
     */
    public final boolean isEnabled() {
        return sdkConfig.reload();
    }

}
