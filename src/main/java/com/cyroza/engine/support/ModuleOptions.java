package com.cyroza.engine.support;

public abstract interface ModuleOptions {
    /**
     * Per-module options exposed through ModuleInfo.
     */
    public abstract boolean isEnabled();
    
    public abstract String getLabel();
    
    public abstract int getCode();
}
