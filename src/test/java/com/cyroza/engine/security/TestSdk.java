package com.cyroza.engine.security;

import static org.junit.Assert.assertTrue;

import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.support.RuntimeState;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK behind its licence check: init's steps up to initConfig, then loadModule and the
 * status code that doInitSdk sets after success. Modules register once per test class.
 */
public final class TestSdk {

    public static AbstractSdkModule start() throws Exception {
        SecurityInitializer initializer = new SecurityInitializer();
        AvlContext.initialize(RuntimeEnvironment.getApplication());
        AbstractSdkModule sdk = initializer.createSdk(AvlContext.getInstance());
        if (ModuleRegistry.getModule("av") == null) {
            assertTrue(initializer.verifyEnvironment(sdk) && initializer.initCore(sdk) && initializer.initEngine2(sdk)
                    && initializer.initConfig(sdk) && initializer.loadModule(sdk));
        }
        RuntimeState.setStatusCode(0);
        return sdk;
    }
}
