/*
 * Name, version and options of a module, returned by SdkModule.getModuleInfo.
 */
package com.cyroza.engine.support;

public abstract interface ModuleInfo {
    public abstract String getName();
    
    public abstract String getVersion();
    
    public abstract ModuleOptions getOptions();
}
