package com.cyroza.engine.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.assetdata.DataConfig;
import com.cyroza.engine.assetdata.DataInitializer;
import com.cyroza.engine.assetdata.LibrarySelector;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.urldetector.UrlDetector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the application context and the Android classes that init and the modules
 * call.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void initRunsTheStepsBeforeTheLicenceCheckAndStopsThere() {
        Context context = RuntimeEnvironment.getApplication();
        // init answers -1 here. The assertions below check what it left on disk and in memory up
        // to that point.
        assertEquals(-1, AVLEngine.init(context));

        // Built on the same AvlContext that init used, so this sdk sees the directories and
        // preferences init wrote.
        AbstractSdkModule sdk = new SecurityInitializer().createSdk(AvlContext.getInstance());
        assertTrue(new File(sdk.getLibsDir(), "libavla.so").isFile());
        assertTrue(new File(sdk.getLibsDir(), "liburl.so").isFile());
        assertTrue(new File(sdk.getLibsDir(), "liburldetector.so").isFile());
        assertEquals("avl_sdk", sdk.getConfigReader().get("av.channel"));
        // The bundled siglib is 1.0.0. The next test relies on this and writes a newer version
        // over it.
        assertEquals("1.0.0", AVLA.getInstance().getSigLibVersion());
        assertTrue(new File(sdk.getBaseDir(), "url/url/conf/url.rules").isFile());
        // No version.conf and no stored init state show that no step after the licence check ran.
        assertFalse(new File(sdk.getBaseDir(), "sdk_conf/version.conf").exists());
        assertFalse(sdk.getPreferences().getBoolean("AVLA_LAST_INIT_STATE"));
    }

    @Test
    public void reextractionKeepsAnInstalledSiglibNewerThanTheBundledOne() throws Exception {
        AbstractSdkModule sdk = TestSdk.start();
        File version = new File(sdk.getBaseDir(), "av/avl/conf/avllib.conf");
        File siglib = new File(sdk.getBaseDir(), "av/avl/avl.sig");
        File description = new File(sdk.getBaseDir(), "av/kw/common/risk.json");
        // 1.0.5 is newer than the bundled 1.0.0, so re-extraction must keep this siglib and its
        // content.
        Files.write(version.toPath(), "1.0.5".getBytes(StandardCharsets.UTF_8));
        Files.write(siglib.toPath(), "Virus/Android.New.a[x]\tNEW".getBytes(StandardCharsets.UTF_8));
        // The deleted file must come back, which shows extraction did run.
        description.delete();
        // Without a stored data version, initConfig extracts the data again.
        sdk.getPreferences().remove("AVLA_DATA_VERSION");
        assertTrue(new SecurityInitializer().initConfig(sdk));
        assertEquals("1.0.5", AVLA.getInstance().getSigLibVersion());
        assertEquals("Virus/Android.New.a[x]\tNEW", new String(Files.readAllBytes(siglib.toPath()), StandardCharsets.UTF_8));
        assertTrue(description.isFile());
    }

    @Test
    public void dataExtractsWithNoIncludeListAndLibrariesFallBackToACompatibleAbi() throws Exception {
        AbstractSdkModule sdk = TestSdk.start();
        DataConfig config = new DataConfig();
        config.setAssetsFile(sdk.getModuleName());
        config.setOutputDir(folder.getRoot().getAbsolutePath());
        // The bundled siglib is newer than this one, so no path is left out.
        config.setVersionInfo(Collections.singletonMap("av", "0.0.1"));
        sdk.getPreferences().remove("AVLA_DATA_VERSION");
        assertTrue(DataInitializer.initData(sdk, new PlatformAdapter(), config));
        assertTrue(new File(folder.getRoot(), "sdk_conf/version.conf").isFile());

        // Only armeabi-v7a holds the library. Asking for x86 must fall back to it.
        File lib = new File(folder.getRoot(), "abi/armeabi-v7a/libx.so");
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), new byte[]{1});
        File target = folder.newFolder("target");
        assertTrue(LibrarySelector.selectLibraryFrom("x86", new File(folder.getRoot(), "abi").getAbsolutePath(), target.getAbsolutePath()));
        assertTrue(new File(target, "libx.so").isFile());
    }

    @Test
    public void behindTheCheckLoadModuleRegistersTheModules() throws Exception {
        TestSdk.start();
        // These modules come from the first start in this class, not from this test's own call.
        assertEquals("av", ((com.cyroza.engine.support.SdkModule) ModuleRegistry.getModule("av")).getModuleName());
        assertTrue(((UrlDetector) ModuleRegistry.getModule("url")).isLoaded());
        assertTrue(ModuleRegistry.getModule("wifi") != null);
    }
}
