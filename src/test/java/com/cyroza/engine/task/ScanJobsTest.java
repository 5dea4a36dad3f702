package com.cyroza.engine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.db.DbHelper;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.security.TestSdk;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.support.ProviderUris;
import com.cyroza.engine.threadpool.ReusableThreadPool;
import com.cyroza.engine.whitelist.ScanPreloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /**
     * A file holding this text gets THREAT at danger level 1, as the first test shows.
     */
    private static final String INFECTED = "header AVL-TEST-SMSPAY-A trailer";
    private static final String THREAT = "Trojan/Android.SmsPay.a[pay]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private AbstractSdkModule sdk;
    private ScanEngine engine;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        sdk = TestSdk.start();
        engine = (ScanEngine) ModuleRegistry.getModule("av");
    }

    private File file(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void install(String packageName, String label, File file, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = file.getAbsolutePath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Sets up a scan as ScanManager.startScanTasks does once its licence check has passed.
     */
    private ScanManager prepare(Recorder recorder, long delay) {
        ScanManager manager = new ScanManager(engine, engine);
        manager.executor = new ReusableThreadPool(2, 500L, "AVLScanManager");
        manager.pendingCount = new AtomicInteger(0);
        manager.session = new ScanSession(context);
        manager.session.setScanDelay(delay);
        ScanEventDispatcher dispatcher = new ScanEventDispatcher(recorder);
        manager.session.setEventHandler(dispatcher);
        // Ties the end of the scan back to the manager, as startScanTasks does.
        dispatcher.setCompletionCallback(new ScanDoneCallback(manager));
        manager.session.setScanCache(new ScanCacheImpl(context));
        return manager;
    }

    private static AVLScanOption option(int range) {
        AVLScanOption option = new AVLScanOption();
        option.setScanMode(16785523);
        option.setScanCategoryOption(4863);
        option.setScanRange(range);
        return option;
    }

    /**
     * delay goes to the session's scan delay. The stop test uses 300 ms to keep items pending.
     */
    private ScanManager start(Recorder recorder, int range, List<String> paths, int ignoreFlag, long delay) {
        ScanManager manager = prepare(recorder, delay);
        manager.submitTask(new ScanTask(manager, option(range), paths, ignoreFlag));
        return manager;
    }

    private Recorder scan(int range, List<String> paths, int ignoreFlag) throws InterruptedException {
        Recorder recorder = new Recorder();
        start(recorder, range, paths, ignoreFlag, 0);
        // If "finished" never arrives, this returns after 10 s and the caller's assertions see a
        // short event list.
        recorder.await("finished");
        return recorder;
    }

    @Test
    public void oneFileGetsTheThreatOfTheSignatureItHolds() throws Exception {
        AvAppInfo infected = new AvAppInfo();
        infected.setPath(file("infected.apk", INFECTED).getAbsolutePath());
        // process is called straight on the engine, with no manager, task or listener.
        engine.process(infected, new AVLScanOption());
        assertEquals(THREAT, infected.getVirusName());
        assertEquals(1, infected.getDangerLevel());

        AvAppInfo clean = new AvAppInfo();
        clean.setPath(file("clean.apk", "nothing to see").getAbsolutePath());
        engine.process(clean, new AVLScanOption());
        // A clean result is an empty name. A whitelisted one reaches the listener as "null".
        assertTrue(clean.getVirusName().isEmpty());
        assertEquals(0, clean.getDangerLevel());
    }

    @Test
    public void installedAppsReachTheListenerAndSystemAppsCanBeLeftOut() throws Exception {
        File infected = file("app/sms.apk", INFECTED);
        install("com.example.sms", "Sms Pay", infected, false);
        install("com.example.system", "System", file("app/system.apk", INFECTED), true);

        // With ignore flag 1 the system package is never reported, as the last check shows.
        Recorder recorder = scan(1, null, 1);
        assertEquals("start", recorder.events.get(0));
        assertTrue(recorder.events.get(1).startsWith("count "));
        int ing = recorder.find("ing com.example.sms Sms Pay " + infected.getAbsolutePath());
        int end = recorder.find("end " + infected.getAbsolutePath() + " " + THREAT + " 1");
        // Both index checks run after index 1 ("count"), and each app's "ing" must come before its
        // "end".
        assertTrue(ing > 1 && end > ing);
        assertEquals(-1, recorder.find("ing com.example.system"));
        // "finished" must be the last event, with nothing after it.
        assertEquals(recorder.events.size() - 1, recorder.find("finished"));
    }

    @Test
    public void sdCardScanTakesTheApkFilesBelowTheDirectoriesAndAllApps() throws Exception {
        File top = file("sd/top.apk", INFECTED);
        File nested = file("sd/a/b/nested.apk", "clean");
        // Holds the signature but is not an .apk, so it must not be scanned at all.
        file("sd/notes.txt", INFECTED);
        // Installed as a system app, yet with ignore flag 0 it is still scanned.
        install("com.example.system", "System", file("app/system.apk", "clean"), true);

        Recorder recorder = scan(17, Collections.singletonList(new File(folder.getRoot(), "sd").getAbsolutePath()), 0);
        assertTrue(recorder.find("end " + top.getAbsolutePath() + " " + THREAT) >= 0);
        assertTrue(recorder.find("end " + nested.getAbsolutePath() + " ") >= 0);
        assertEquals(-1, recorder.find("end " + new File(folder.getRoot(), "sd/notes.txt").getAbsolutePath()));
        assertTrue(recorder.find("ing com.example.system") >= 0);
    }

    @Test
    public void stopScanEndsTheScanWithNoItemAfterIt() throws Exception {
        String[] names = {"1.apk", "2.apk", "3.apk", "4.apk", "5.apk", "6.apk"};
        for (String name : names) {
            file("many/" + name, "clean");
        }
        Recorder recorder = new Recorder();
        ScanManager manager = start(recorder, 16, Collections.singletonList(new File(folder.getRoot(), "many").getAbsolutePath()), 0, 300);
        recorder.await("end ");
        assertEquals(0, manager.stopScanTasks());
        recorder.await("stop");
        int stop = recorder.find("stop");
        // Gives an item that was already running time to report. "finished" is not expected, so
        // the following await waits its full 10 s.
        Thread.sleep(1000);
        recorder.await("finished");
        // "stop" must stay the last event.
        assertEquals(recorder.events.size() - 1, stop);
    }

    @Test
    public void aStopBeforeTheListingBeginsIsTheOnlyEvent() throws Exception {
        Recorder recorder = new Recorder();
        ScanManager manager = prepare(recorder, 0);
        // The stop comes before the task runs. The task then reports only "stop", with no "start"
        // or "count".
        assertEquals(0, manager.stopScanTasks());
        // run() is called on the test thread, not submitted to the pool.
        new ScanTask(manager, option(16), Collections.singletonList(file("early/1.apk", "clean").getAbsolutePath()), 0).run();
        recorder.await("stop");
        assertEquals(Collections.singletonList("stop"), recorder.events);
    }

    @Test
    public void whitelistedPackageIsSkippedAndReported() throws Exception {
        File trusted = file("app/trusted.apk", INFECTED);
        // The entry pairs the package with the apk's byte length. preload must read it before the
        // scan.
        try (FileOutputStream out = new FileOutputStream(new File(engine.getSubDir(""), "whitelist.conf"), true)) {
            out.write(("com.example.trusted " + trusted.length() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        new ScanPreloader(engine).preload();
        install("com.example.trusted", "Trusted", trusted, false);

        Recorder recorder = scan(1, null, 0);
        // A skipped package still reaches the listener, with virus name null and level 0.
        assertTrue(recorder.find("end " + trusted.getAbsolutePath() + " null 0") >= 0);
        File logs = new File(sdk.getLogDir());
        boolean reported = false;
        // The skip record is written asynchronously; this polls for up to 5 s.
        for (int i = 0; i < 100 && !reported; i++) {
            Thread.sleep(50);
            reported = TestSdk.find(logs, "#SCANSKIP;") != null;
        }
        assertTrue(reported);
        // The record's time is in whole seconds, as hex.
        String log = new String(Files.readAllBytes(TestSdk.find(logs, "#SCANSKIP;").toPath()), StandardCharsets.ISO_8859_1);
        // "#SCANSKIP;" is 10 characters long, so the time field starts right after it and runs to
        // the next ';'.
        String time = log.substring(log.indexOf("#SCANSKIP;") + 10);
        long seconds = Long.parseLong(time.substring(0, time.indexOf(';')), 16);
        // A hex field of "3c" is 60 seconds. Up to 3 s of drift between writing and reading is
        // allowed.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) <= 3);
    }

    @Test
    public void unchangedFilesTakeTheCachedVerdictUntilTheSiglibVersionChanges() throws Exception {
        File apk = file("cache/app.apk", INFECTED);
        List<String> paths = Collections.singletonList(apk.getAbsolutePath());
        String expected = "end " + apk.getAbsolutePath() + " " + THREAT + " 1";
        assertTrue(scan(16, paths, 0).find(expected) >= 0);

        // The engine would now call the file clean; the cache still holds the verdict.
        File siglib = new File(engine.getSubDir("avl"), "avl.sig");
        File version = new File(engine.getSubDir("avl"), "conf/avllib.conf");
        byte[] signatures = Files.readAllBytes(siglib.toPath());
        try {
            // An empty siglib holds no signature, so a real engine run would find no threat.
            Files.write(siglib.toPath(), new byte[0]);
            assertTrue(scan(16, paths, 0).find(expected) >= 0);

            // A new siglib version makes the cached verdict stale, so the empty siglib decides.
            Files.write(version.toPath(), "1.0.1".getBytes(StandardCharsets.UTF_8));
            assertFalse(scan(16, paths, 0).find(expected) >= 0);
        } finally {
            // The engine is shared by every test in the class, so the siglib and version are
            // restored even on failure.
            Files.write(siglib.toPath(), signatures);
            Files.write(version.toPath(), "1.0.0".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aRowUriReadsChangesAndDeletesOnlyThatRow() {
        ContentResolver resolver = context.getContentResolver();
        Uri table = ProviderUris.appendPath(ProviderUris.getBaseUri(context), DbHelper.TABLE_SCAN_RESULT);
        ContentValues values = new ContentValues();
        values.put("virus_name", "row-a");
        // insert answers with a URI for the new row. The second row lets the test check that
        // operations on it leave other rows alone.
        Uri first = resolver.insert(table, values);
        values.put("virus_name", "row-b");
        resolver.insert(table, values);
        try (Cursor row = resolver.query(first, null, null, null, null)) {
            assertEquals(1, row.getCount());
        }
        values.put("virus_name", "row-c");
        assertEquals(1, resolver.update(first, values, null, null));
        assertEquals(1, resolver.delete(first, null, null));
        // Only row-b is left after row-a was changed and deleted.
        try (Cursor rest = resolver.query(table, null, "virus_name = ?", new String[]{"row-b"}, null)) {
            assertEquals(1, rest.getCount());
        }
    }
}
