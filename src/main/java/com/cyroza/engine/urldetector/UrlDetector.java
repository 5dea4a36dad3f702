/*
 * Wraps a native URL-matching engine as an SDK module. initialize loads the native library and its
 * data by one of two routes chosen by state. A successful load sets the shared loaded flag, which
 * checkUrl requires before matching. Loading runs under the object lock and the flag is volatile,
 * so checkUrl can read it without locking. Update, version and log calls pass straight through to
 * native methods, and getUpdater lazily builds an UpdateManager around a UrlUpdater for this
 * detector.
 */
package com.cyroza.engine.urldetector;

import android.text.TextUtils;

import com.cyroza.engine.dispatch.UpdateManager;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.SdkModuleDelegate;
import com.cyroza.engine.urldetector.update.UrlUpdater;
import com.cyroza.engine.util.Logger;

import java.io.File;

public class UrlDetector extends SdkModuleDelegate {
    /**
     * Selects the load route in initialize; reset puts it back to 1.
     */
    private int state = 1;
    /**
     * Set only when native data loads with code 0 or 1; once true, later init attempts return 1
     * without reloading.
     */
    private volatile boolean loaded;
    private UpdateManager updater;

    public UrlDetector(AbstractSdkModule sdkModule) {
        super(sdkModule);
    }

    /**
     * Created on the first call and reused afterwards; synchronized so concurrent first calls
     * share one instance.
     */
    public final synchronized UpdateManager getUpdater() {
        if (this.updater == null) {
            this.updater = new UpdateManager(new UrlUpdater(this));
        }
        return this.updater;
    }

    @Override
    public final String getModuleName() {
        return "url";
    }

    @Override
    public final String getDataDir() {
        // A non-empty "url.channel" setting replaces the default data directory, so channel "abc"
        // gives "abc" instead of the parent's value.
        String channel = new ChannelConfig(getConfigReader()).getChannel();
        return TextUtils.isEmpty(channel) ? super.getDataDir() : channel;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void reset() {
        this.state = 1;
    }

    public final synchronized int initialize() {
        int result;
        File file;
        File logDir = null;
        // state 1 loads the bundled .so from the libs dir, state 2 the system library
        switch (this.state) {
            case 1:
                file = new File(getLibsDir(), "liburldetector.so");
                String subDir = getSubDir(getModuleName());
                // getSubDir(getModuleName()) supplies the path later passed to loadURL.
                result = initFromSoFile(file.getPath(), subDir);
                if (result >= 0) {
                    logDir = new File(getLogDir(), getModuleName());
                    break;
                }
                break;
            case 2:
                result = initFromDataPath(getSubDir(getModuleName()));
                if (result >= 0) {
                    logDir = new File(getLogDir(), getModuleName());
                    break;
                }
                break;
            default:
                result = -1;
                break;
        }
        // Only a successful load sets logDir. The log directory is created if missing, and the
        // method then returns setLogPath's result instead of the load code.
        if (!(result == -1 || logDir == null)) {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            result = setLogPath(logDir.getAbsolutePath());
        }
        return result;
    }

    private synchronized int initFromDataPath(String str) {
        int i;
        if (this.loaded) {
            i = 1;
        } else {
            try {
                // System-library route: both an Exception and an UnsatisfiedLinkError while
                // loading end the attempt with -1.
                System.loadLibrary("urldetectorsys");
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } catch (UnsatisfiedLinkError e2) {
                e2.printStackTrace();
                return -1;
            }
            if (TextUtils.isEmpty(str)) {
                Logger.log("empty urlDatePath");
                return -1;
            }
            // setLibPath must return 0 before any data is loaded; any other value ends with -1.
            int libPath = setLibPath("libavlurl.so");
            if (libPath != 0) {
                Logger.log("set libPath fail %s", Integer.valueOf(libPath));
                return -1;
            }
            int loadURL = loadURL(str);
            Object[] objArr = new Object[]{str, Integer.valueOf(loadURL)};
            // Code 2 is unloaded at once and returned without marking the detector loaded, so a
            // later initialize can try again.
            if (loadURL == 2) {
                unLoadURL();
            }
            switch (loadURL) {
                case 0:
                    this.loaded = true;
                    i = 0;
                    break;
                case 1:
                    this.loaded = true;
                    i = 1;
                    break;
                case 2:
                    i = 2;
                    break;
                default:
                    i = -1;
                    break;
            }
        }
        return i;
    }

    private synchronized int initFromSoFile(String soPath, String dataPath) {
        int i;
        if (this.loaded) {
            i = 1;
        } else {
            File file = new File(soPath);
            // The .so must exist on disk before System.load is attempted; otherwise the result is
            // -1.
            if (!file.exists()) {
                new Exception("so file not found!").printStackTrace();
                i = -1;
            } else if (loadSoFile(soPath)) {
                if (TextUtils.isEmpty(dataPath)) {
                    Logger.log("urlDatePath is empty");
                    i = -1;
                } else {
                    // liburl.so is expected beside the loaded library, so
                    // .../libs/liburldetector.so pairs with .../libs/liburl.so; its path is used
                    // for both the lib path and the engine module path.
                    File urlLib = new File(file.getParent(), "liburl.so");
                    if (urlLib.exists()) {
                        int libPath = setLibPath(urlLib.getAbsolutePath());
                        if (libPath != 0) {
                            Logger.log("set lib path fail");
                            i = -1;
                        } else {
                            int loadURL = loadURL(dataPath);
                            // The engine module path is set even when loadURL failed. A nonzero
                            // result here gives -1 whatever the load code was, and loadURL codes
                            // other than 0 or 1, including 2, also give -1 on this route.
                            int engineModulePath = setEngineModulePath(urlLib.getAbsolutePath());
                            if (engineModulePath != 0) {
                                Logger.log("setEngineModulePath ret = %s", Integer.valueOf(engineModulePath));
                                i = -1;
                            } else {
                                switch (loadURL) {
                                    case 0:
                                        this.loaded = true;
                                        i = 0;
                                        break;
                                    case 1:
                                        this.loaded = true;
                                        i = 1;
                                        break;
                                    default:
                                        i = -1;
                                        break;
                                }
                            }
                        }
                    } else {
                        Logger.log("create urlLibFile file");
                        i = -1;
                    }
                }
            } else {
                Logger.log("load so fail");
                i = -1;
            }
        }
        return i;
    }

    /**
     * Loads by absolute path and returns false instead of throwing on an Exception or
     * UnsatisfiedLinkError.
     */
    private static boolean loadSoFile(String str) {
        try {
            System.load(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (UnsatisfiedLinkError e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 for null or empty input or before a successful initialize; otherwise it passes
     * matchURL results -1 to 2 through and maps any other native code to -1.
     */
    public final int checkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            new Exception("url is null or empty!").printStackTrace();
            return -1;
        }
        if (!this.loaded) {
            new Exception("is not call init(String soPath,String urlDatePath) or init failed!").printStackTrace();
            return -1;
        }
        switch (matchURL(url, false)) {
            case -1:
                return -1;
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Arguments go straight to the native updateURL; UrlUpdater passes the package root, the
     * signature file path and a type code (1 zip, 2 tar, 3 other).
     */
    public final int updateUrlLib(String str, String str2, int i) {
        return updateURL(str, str2, i);
    }

    public final String getEngineVersion() {
        return getURLEngineVersion();
    }

    public final String getSiglibVersion() {
        return getURLSigLibVersion();
    }

    private native int computeAPPToken(String str, String str2);

    private native int checkAPPToken();

    private native int loadURL(String str);

    private native int matchSpUrl(String str, String str2, int i, int i2, int i3);

    private native int matchURL(String str, boolean z);

    private native int setURLLibPath(String str, String str2);

    private native int updateURL(String str, String str2, int i);

    private native void unLoadURL();

    private native int setLibPath(String str);

    private native int setLogPath(String str);

    private native String getURLEngineVersion();

    private native String getURLSigLibVersion();

    private native int setEngineModulePath(String str);

    public native void setLogOpt(int i);

    public native void setNetworkEnabled(boolean z);

    private native byte[] matchUrlForTag(String str);
}
