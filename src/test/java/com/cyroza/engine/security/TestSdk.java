package com.cyroza.engine.security;

import static org.junit.Assert.assertTrue;

import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.support.RuntimeState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    /**
     * The first file below dir whose bytes contain the text, or null.
     */
    public static File find(File dir, String text) throws IOException {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File found = file.isDirectory() ? find(file, text) : null;
            if (found != null) {
                return found;
            }
            if (file.isFile() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(text)) {
                return file;
            }
        }
        return null;
    }
}
