/*
 * Gives an SdkModule its shared directory layout and preference access on top of an AvlContext.
 * Every path hangs off the app-private directory that getDir creates under the name avlsdk.
 * getSubDir makes the named folder on first use, and the libs, log and temp getters go through it.
 * Each preference getter builds a new PrefsStore on every call.
 */
package com.cyroza.engine.support;

import android.content.Context;

import java.io.File;

public abstract class AbstractSdkModule implements SdkModule {
    private final AvlContext context;
    
    public AbstractSdkModule(AvlContext context) {
        // Failing here lets every later getter use the context without a null check.
        if (context == null)
            throw new NullPointerException("avlContext is null");
        this.context = context;
    }
    
    public final String getModuleName() {
        return "avlsdk";
    }
    
    public final String getBaseDir() {
        return this.context.getDir("avlsdk", Context.MODE_PRIVATE).getAbsolutePath();
    }
    
    /**
     * E.g. name sdk_log resolves to the avlsdk directory plus /sdk_log, created with any missing
     * parents.
     */
    public final String getSubDir(String name) {
        File file = new File(getBaseDir(), name);
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }
    
    public final String getLibsDir() {
        return getSubDir("sdk_libs");
    }
    
    public final String getLogDir() {
        return getSubDir("sdk_log");
    }
    
    public final String getTempDir() {
        return getSubDir("sdk_temp");
    }
    
    public final AvlContext getContext() {
        return this.context;
    }
    
    public final PrefsStore getPreferences() {
        return new PrefsStore(this.context);
    }
    
    public final PrefsStore getNamedPreferences(String name) {
        return new PrefsStore(this.context, name);
    }
}
