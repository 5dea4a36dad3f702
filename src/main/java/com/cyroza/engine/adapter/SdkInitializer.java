/*
 * Template for one-time SDK initialization. init serializes callers on a shared lock, and
 * doInitSdk runs the subclass steps in a fixed order: create and, if needed, clean the module,
 * then verify, core, engine, config, modules and load. It stops with -1 at the first failure.
 * Success is remembered in a static flag, so later calls return 0 without repeating the steps and
 * set the runtime status code to 1, while a first success sets it to 0. The persisted
 * AVLA_LAST_INIT_STATE is set to false before the steps and to true only after all of them pass.
 */
package com.cyroza.engine.adapter;

import android.content.Context;

import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.PrefsStore;
import com.cyroza.engine.support.RuntimeState;
import com.cyroza.engine.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SdkInitializer {

    private static Lock sharedLock;
    private static WeakReference lockRef;
    private static boolean sdkInitialized;

    /**
     * Synchronized so only one thread builds the lock. The loop tries up to three times to get a
     * live lock from the weak reference. If none survives, it falls back to a strongly held
     * sharedLock, which is returned on every later call.
     */
    private synchronized static Lock getSharedLock() {
        if (sharedLock != null) {
            return sharedLock;
        }

        Lock lock = null;
        for (int i = 0; i < 3; i++) {
            if (lockRef == null || lockRef.get() == null) {
                lockRef = new WeakReference<>(new ReentrantLock());
            }
            if ((lock = (Lock) lockRef.get()) != null) {
                break;
            }
        }

        if (lock == null) {
            return sharedLock = new ReentrantLock();
        }

        return lock;
    }

    public final int init(Context context) {
        final Lock lock = getSharedLock();
        lock.lock();

        try {
            return doInitSdk(context);
        } finally {
            lock.unlock();
        }
    }

    private AbstractSdkModule preInit(Context context) throws InitException {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        AvlContext.initialize(applicationContext);
        final AbstractSdkModule sdk = createSdk(AvlContext.getInstance());
        if (needsCleanup(sdk)) {
            cleanUp(sdk);
        }
        // Writing false here leaves the stored state false if any later step fails, until a full
        // success rewrites it.
        sdk.getPreferences().putBoolean("AVLA_LAST_INIT_STATE", false);
        return sdk;
    }

    private int doInitSdk(Context context) {
        if (sdkInitialized) {
            RuntimeState.setStatusCode(1);
            return 0;
        }

        boolean result;
        AbstractSdkModule sdk = null;
        try {
            sdk = preInit(context);
        } catch (InitException e) {
            Logger.error(e.getMessage());
        }
        // A failed preInit is logged and reported as -1, the same as any later failed step.
        if (sdk == null) {
            Logger.error("preInit failed!");
            return -1;
        }

        // Each failing step has its own code in the logged message: 1001 verify, 1003 core, 1004
        // engine, 1002 config, 1005 modules. The caller sees only -1.
        try {
            result = verifyEnvironment(sdk);
            if (!result) {
                throw new InitException(1001);
            }

            result = initCore(sdk);
            if (!result) {
                throw new InitException(1003);
            }

            result = initEngine(sdk);
            if (!result) {
                throw new InitException(1004);
            }

            result = initConfig(sdk);
            if (!result) {
                throw new InitException(1002);
            }

            result = initModules(sdk);
            if (!result) {
                throw new InitException(1005);
            }
        } catch (InitException e) {
            Logger.error(e.getMessage());
            result = false;
        }
        if (!result) {
            Logger.error("doInitSdk failed!");
            return -1;
        }

        try {
            result = loadModule(sdk);
        } catch (InitException e) {
            Logger.error(e.getMessage());
            result = false;
        }
        if (!result) {
            Logger.error("doInitModule failed!");
            return -1;
        }

        // The flag is static, so it covers every instance of every subclass in the process.
        sdkInitialized = true;

        final PrefsStore prefsStore = sdk.getPreferences();
        prefsStore.putString("AVLA_DATA_VERSION", sdk.getModuleInfo().getName());
        prefsStore.putBoolean("AVLA_LAST_INIT_STATE", true);

        // normal
        RuntimeState.setStatusCode(0);

        return 0;
    }

    protected abstract AbstractSdkModule createSdk(AvlContext contextWrapper);

    protected abstract boolean needsCleanup(AbstractSdkModule sdk);

    protected abstract void cleanUp(AbstractSdkModule sdk);


    protected abstract boolean verifyEnvironment(AbstractSdkModule sdk);

    protected abstract boolean initCore(AbstractSdkModule sdk);

    protected abstract boolean initEngine(AbstractSdkModule sdk);

    protected abstract boolean initConfig(AbstractSdkModule sdk);

    protected abstract boolean initModules(AbstractSdkModule sdk);

    protected abstract boolean loadModule(AbstractSdkModule sdk) throws InitException;
}
