/*
 * Lets a sub-module reuse a parent AbstractSdkModule. Only its base directory is its own: a folder
 * named after getModuleName inside the parent's base directory. Libs, log, temp, context, config,
 * preferences, level and metadata all come straight from the parent. Subclasses must supply
 * getModuleName.
 */
package com.cyroza.engine.support;

import java.io.File;

public abstract class SdkModuleDelegate implements SdkModule {
    private final AbstractSdkModule module;
    
    public SdkModuleDelegate(AbstractSdkModule delegateModule) {
        if (delegateModule == null)
            throw new NullPointerException("avlSdkModule is null");
        this.module = delegateModule;
    }
    
    public final String getBaseDir() {
        // E.g. a subclass named scan gets the parent base plus /scan, created on first call by the
        // parent's getSubDir.
        return this.module.getSubDir(getModuleName());
    }

    /**
     * Nests under the module's own folder, so scan plus cache gives the parent base plus
     * /scan/cache; each call also reruns getBaseDir's creation check.
     */
    public final String getSubDir(String subDirName) {
        File file = new File(getBaseDir(), subDirName);
        if(!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public final String getLibsDir() {
        return this.module.getLibsDir();
    }

    public final String getLogDir() {
        return this.module.getLogDir();
    }

    public final String getTempDir() {
        return this.module.getTempDir();
    }

    public final ModuleInfo getModuleInfo() {
        return this.module.getModuleInfo();
    }

    public final AvlContext getContext() {
        return this.module.getContext();
    }

    /**
     * Unlike the other forwarders this one is not final, so a subclass can override it with its
     * own data folder.
     */
    public String getDataDir() {
        return this.module.getDataDir();
    }

    public final ConfigReader getConfigReader() {
        return this.module.getConfigReader();
    }

    public final PrefsStore getPreferences() {
        return this.module.getPreferences();
    }

    public final PrefsStore getNamedPreferences(String name) {
        return this.module.getNamedPreferences(name);
    }

    public final int getLevel() {
        return this.module.getLevel();
    }
}
