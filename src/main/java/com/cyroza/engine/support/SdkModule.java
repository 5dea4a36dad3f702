/*
 * Contract that every SDK module meets: directory paths, context, configuration, preferences and
 * module metadata. AbstractSdkModule fixes the directory layout and preference access.
 * SdkModuleDelegate forwards the rest of its calls to one such module.
 */
package com.cyroza.engine.support;

public abstract interface SdkModule {
    
    public abstract String getModuleName();
    
    public abstract String getBaseDir();
    
    public abstract String getSubDir(String name);
    
    public abstract String getLibsDir();
    
    public abstract String getLogDir();
    
    public abstract String getTempDir();
    
    public abstract ModuleInfo getModuleInfo();
    
    public abstract AvlContext getContext();
    
    public abstract String getDataDir();
    
    public abstract ConfigReader getConfigReader();
    
    public abstract PrefsStore getPreferences();
    
    public abstract PrefsStore getNamedPreferences(String name);
    
    public abstract int getLevel();
    
}
