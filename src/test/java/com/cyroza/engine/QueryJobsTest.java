package com.cyroza.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.cyroza.engine.scan.AvScanner;
import com.cyroza.engine.security.TestSdk;
import com.cyroza.engine.stubs.StandInServer;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.urldetector.UrlDetector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies the Android classes the SDK calls.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Loads the modules, so the ModuleRegistry lookups below find "url" and "av".
        TestSdk.start();
    }

    @Test
    public void urlCheckGivesTheLevelOfTheShippedRules() {
        UrlDetector detector = (UrlDetector) ModuleRegistry.getModule("url");
        assertEquals(0, detector.checkUrl("https://www.example.org/index.html"));
        // A host in mixed case still matches its rule.
        assertEquals(2, detector.checkUrl("http://Malware.test.example/get"));
        assertEquals(1, detector.checkUrl("http://risky.test.example/"));
        // An empty URL gives -1, not a level.
        assertEquals(-1, detector.checkUrl(""));
        // The public scanURL answers -2 here rather than the detector's level 2.
        assertEquals(-2, AVLEngine.scanURL("http://malware.test.example/get"));
    }

    @Test
    public void descriptionsComeInTheChosenLanguage() throws Exception {
        AVLEngine.setLanguage(context, AVLEngine.LANGUAGE_ENGLISH);
        // Parts come in the order pay, prv, behavior, each still carrying its key prefix.
        String[] en = AVLEngine.getDescriptionByVirusName(context, "Trojan/Android.SmsPay.a[pay]");
        assertEquals("pay:Sends premium SMS without asking", en[0]);
        assertEquals("prv:Reads the contact list", en[1]);
        assertEquals("behavior:Hides its icon after install", en[2]);
        AVLEngine.setLanguage(context, AVLEngine.LANGUAGE_CHINESE);
        // The language set last applies to later lookups of the same name.
        assertEquals("pay:未经允许发送付费短信", AVLEngine.getDescriptionByVirusName(context, "Trojan/Android.SmsPay.a[pay]")[0]);
        AVLEngine.setLanguage(context, AVLEngine.LANGUAGE_INDONESIAN);
        assertEquals("prv:Membaca daftar kontak", AVLEngine.getDescriptionByVirusName(context, "Trojan/Android.SmsPay.a[pay]")[1]);

        // "none" in a family file, with no common file for the class, gives empty parts.
        File white = new File(((AvScanner) ModuleRegistry.getModule("av")).getSubDir("kw"), "white/android.tool.a.json");
        // The class dir and file name come from the virus name in lower case, without the "[safe]"
        // suffix.
        white.getParentFile().mkdirs();
        Files.write(white.toPath(), "{\"en\":\"none\",\"zh\":\"none\",\"in\":\"none\"}".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(new String[]{"", "", ""}, AVLEngine.getDescriptionByVirusName(context, "White/Android.Tool.a[safe]"));
    }

    @Test
    public void unknownFamilyFallsBackToItsClassAndKeepsWhatTheServerSends() throws Exception {
        AVLEngine.setLanguage(context, AVLEngine.LANGUAGE_ENGLISH);
        // Served from the server's virdes/worm folder, not from the local data dir.
        File description = folder.newFolder("virdes", "worm");
        Files.write(new File(description, "android.spread.b[net].json").toPath(),
                "{\"en\":\"pay:none&&&prv:Uploads SMS&&&behavior:Spreads by SMS\",\"zh\":\"-\",\"in\":\"-\"}"
                        .getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(folder.getRoot());
        server.start();
        try {
            String name = "Worm/Android.Spread.b[net]";
            // Before any fetch the class-level text is returned.
            assertEquals("prv:May leak your private data", AVLEngine.getDescriptionByVirusName(context, name)[1]);
            String fetched = null;
            // Polls up to 100 × 50 ms = 5 s for the fetched text to replace the class text.
            for (int i = 0; i < 100 && !"prv:Uploads SMS".equals(fetched); i++) {
                Thread.sleep(50);
                fetched = AVLEngine.getDescriptionByVirusName(context, name)[1];
            }
            assertEquals("prv:Uploads SMS", fetched);
        } finally {
            server.stop();
        }
        // Still answered after the server stops, so the fetched text was kept locally.
        assertEquals("behavior:Spreads by SMS", AVLEngine.getDescriptionByVirusName(context, "Worm/Android.Spread.b[net]")[2]);
    }

    @Test
    public void versionGettersEachReturnTheirOwnValue() {
        // Each getter expects a different value, so two getters returning each other's values
        // would fail.
        assertEquals("1.0.0 (Build 100)", AVLEngine.getEngineVersion());
        assertEquals("1.0.0", AVLEngine.getVirusDatabaseVersion());
        assertEquals("1.0.0 (Build 10)", AVLEngine.getURLEngineVersion());
        assertEquals("1.0.0", AVLEngine.getURLDatabaseVersion());
        assertEquals("2.0.0", AVLEngine.getSDKVersion());
    }

    @Test
    public void logOutputFollowsSetLogEnable() {
        // scanWifi with a null listener logs the warning that hasSdkLog looks for.
        AVLDebug.setLogEnable(true);
        AVLEngine.scanWifi(context, null);
        assertTrue(hasSdkLog());
        // Cleared so the check below only sees output from the disabled run.
        ShadowLog.clear();
        AVLDebug.setLogEnable(false);
        AVLEngine.scanWifi(context, null);
        assertFalse(hasSdkLog());
    }

    private static boolean hasSdkLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Tag, WARN priority and message must all match.
            if ("AVLSDK".equals(item.tag) && item.type == Log.WARN && item.msg.contains("scanWifi fail")) {
                return true;
            }
        }
        return false;
    }
}
