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
import java.nio.file.NoSuchFileException;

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
        // When "av" is already registered the whole chain is skipped, so the modules load only
        // once per class.
        if (ModuleRegistry.getModule("av") == null) {
            // && stops at the first step that fails. The assertion then fails without naming which
            // step it was.
            assertTrue(initializer.verifyEnvironment(sdk) && initializer.initCore(sdk) && initializer.initEngine(sdk)
                    && initializer.initConfig(sdk) && initializer.loadModule(sdk));
        }
        // Set on every call, including when the chain was skipped, so each test begins with the
        // success code.
        RuntimeState.setStatusCode(0);
        return sdk;
    }

    /**
     * The first file below dir whose bytes contain the text, waiting up to 5 s for it, or null.
     */
    public static File await(File dir, String text) throws Exception {
        File found = find(dir, text);
        // 100 polls of 50 ms give the 5 s. The first check comes before any sleep, so a file
        // already present is returned at once.
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(50);
            found = find(dir, text);
        }
        return found;
    }

    /**
     * The first file below dir whose bytes contain the text, or null.
     */
    public static File find(File dir, String text) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory. That is treated as empty.
        for (File file : files == null ? new File[0] : files) {
            // Depth first: a match inside a subdirectory wins over a later sibling file.
            File found = file.isDirectory() ? find(file, text) : null;
            if (found != null) {
                return found;
            }
            if (file.isFile() && read(file).contains(text)) {
                return file;
            }
        }
        return null;
    }

    /**
     * How often the text stands in the files below dir.
     */
    public static int count(File dir, String text) throws IOException {
        int count = 0;
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                count += count(file, text);
                continue;
            }
            String content = read(file);
            // Stepping by at + 1 counts overlapping hits, so "aa" in "aaa" counts 2.
            for (int at = content.indexOf(text); at >= 0; at = content.indexOf(text, at + 1)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The file's bytes as text; "" for one the log sender removed while the tree was read.
     */
    private static String read(File file) throws IOException {
        try {
            // ISO-8859-1 maps each byte to one char, so binary files never fail to decode.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (NoSuchFileException removed) {
            return "";
        }
    }
}
