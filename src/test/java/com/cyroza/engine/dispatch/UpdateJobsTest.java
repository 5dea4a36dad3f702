package com.cyroza.engine.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.report.crash.CrashHandler;
import com.cyroza.engine.report.message.ErrorRecord;
import com.cyroza.engine.scan.AvScanner;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.security.TestSdk;
import com.cyroza.engine.stubs.StandInServer;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.task.UpdateCallbackHandler;
import com.cyroza.engine.urldetector.UrlDetector;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Updates run against a local server serving the files under folder; tearDown restores the shipped
 * 1.0.0 state.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AbstractSdkModule sdk;
    private AvScanner engine;
    private File siglib;
    private byte[] signatures;
    private StandInServer server;

    /**
     * Records what reaches an app's update callbacks.
     */
    static final class Calls implements AVLUpdateCallback, AVLUpdateCheckCallBack {
        /**
         * Copy-on-write so the test can read events while an update thread may still be adding
         * them.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();
        AVLCheckUpdate check;

        public void updateCheckStart() {
            events.add("checkStart");
        }

        public void updateCheckEnd(AVLCheckUpdate result) {
            check = result;
            events.add("checkEnd");
        }

        public void updateStart() {
            events.add("start");
        }

        public void updateProgress(int status) {
            events.add("progress " + status);
        }

        public void updateEnd(int ret) {
            events.add("end " + ret);
        }

        UpdateCallbackHandler handler() {
            return new UpdateCallbackHandler(this, this);
        }

        void deliver() {
            // Callbacks reach this object only when the main looper runs, so assertions come after
            // deliver().
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        sdk = TestSdk.start();
        engine = (AvScanner) ModuleRegistry.getModule("av");
        siglib = new File(engine.getSubDir("avl"), "avl.sig");
        // Kept so tearDown can put back avl.sig after an update replaces it.
        signatures = Files.readAllBytes(siglib.toPath());
    }

    @After
    public void tearDown() throws IOException {
        // Null in tests that never start the server.
        if (server != null) {
            server.stop();
        }
        // Restores the signatures, the siglib version "1.0.0" and the network switch, and drops
        // libavlm.ver, so every test starts from the same state.
        Files.write(siglib.toPath(), signatures);
        Files.write(new File(engine.getSubDir("avl"), "conf/avllib.conf").toPath(), "1.0.0".getBytes(StandardCharsets.UTF_8));
        new File(sdk.getLibsDir(), "libavlm.ver").delete();
        AVLEngine.setNetworkEnabled(true);
    }

    private File put(String path, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] zip(String entry, String content) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void startServer() throws IOException {
        // Serves folder by path, as in av/siglib/<version>.zip and av/engine/<version>_<build>.so.
        server = new StandInServer(folder.getRoot());
        server.start();
    }

    private String scan(String content) throws IOException {
        AvAppInfo info = new AvAppInfo();
        info.setPath(put("probe.apk", content.getBytes(StandardCharsets.UTF_8)).getAbsolutePath());
        return engine.process(info, new AVLScanOption()).getVirusName();
    }

    @Test
    public void checkReportsANewerSiglibAndNothingWhenCurrent() throws Exception {
        // 1.0.1 is newer than the installed 1.0.0; the engine file matches the installed "1.0.0
        // (Build 100)", so no engine update is offered.
        File newer = put("av/siglib/1.0.1.zip", zip("avl.sig", "x\ty"));
        put("av/engine/1.0.0_100.so", new byte[]{1});
        startServer();
        Calls calls = new Calls();
        engine.getUpdateManager(null).worker.checkEngine(calls.handler());
        calls.deliver();
        assertEquals("checkStart", calls.events.get(0));
        assertEquals(1, calls.check.virusLibUpdate);
        assertEquals("1.0.1", calls.check.virusLibVersion);
        // The reported size is the package's length in bytes.
        assertEquals(newer.length(), calls.check.virusLibSize);
        assertEquals(0, calls.check.engineUpdate);

        // With only the installed version on offer, neither update is reported.
        newer.delete();
        put("av/siglib/1.0.0.zip", zip("avl.sig", "x\ty"));
        engine.getUpdateManager(null).worker.checkEngine(calls.handler());
        calls.deliver();
        assertEquals(0, calls.check.virusLibUpdate);
        assertEquals(0, calls.check.engineUpdate);
    }

    @Test
    public void updateInstallsTheNewSiglib() throws Exception {
        // A "name\tpattern" line; scanning content that holds the pattern proves the package was
        // installed.
        File newer = put("av/siglib/1.0.1.zip", zip("avl.sig", "Worm/Android.Crawl.c[net]\tAVL-TEST-CRAWL-C\n"));
        startServer();
        Calls calls = new Calls();
        int bytes = engine.getUpdateManager(null).worker.update(calls.handler());
        calls.deliver();
        // update returns the bytes installed, and updateEnd carries the same number.
        assertEquals(newer.length(), bytes);
        assertEquals("start", calls.events.get(0));
        // Progress reaches 100 just before the end callback.
        assertEquals("progress 100", calls.events.get(calls.events.size() - 2));
        assertEquals("end " + newer.length(), calls.events.get(calls.events.size() - 1));
        assertEquals("1.0.1", AVLA.getInstance().getSigLibVersion());
        assertEquals("Worm/Android.Crawl.c[net]", scan("data AVL-TEST-CRAWL-C data"));
    }

    @Test
    public void packageWithAWrongChecksumIsNotInstalled() throws Exception {
        // A server whose descriptor names a digest the package does not have.
        final byte[] pkg = zip("avl.sig", "Worm/Android.Crawl.c[net]\tAVL-TEST-CRAWL-C\n");
        // Same port as the usual server, so the updater reaches this one instead.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.PORT), 0);
        bad.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // .zip paths get the package, engine paths a descriptor, others a siglib descriptor
            // whose file_md5 "00" doesn't match the package.
            byte[] body = path.endsWith(".zip") ? pkg : (path.contains("/engine/") ? "is_new=1\nversion=100\n"
                    : "is_new=0\nversion=1.0.2\nfile_size=" + pkg.length + "\nfile_md5=00\nfile_type=zip\n"
                    + "real_update_url=http://127.0.0.1:" + StandInServer.PORT + "/p.zip\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        bad.start();
        try {
            Calls calls = new Calls();
            // A digest mismatch gives -1 and keeps version 1.0.0.
            assertEquals(-1, engine.getUpdateManager(null).worker.update(calls.handler()));
            calls.deliver();
            assertEquals("end -1", calls.events.get(calls.events.size() - 1));
            assertEquals("1.0.0", AVLA.getInstance().getSigLibVersion());
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void stopUpdateCancelsARunningUpdate() throws Exception {
        // 16 << 20 = 16,777,216 bytes, so the download lasts long enough to be stopped.
        put("av/engine/1.0.1_101.so", new byte[16 << 20]);
        startServer();
        final UpdateManager manager = engine.getUpdateManager(null);
        final Calls calls = new Calls();
        Thread update = new Thread(() -> manager.worker.update(calls.handler()));
        update.start();
        // Waits until the worker is checking, or the thread has ended, so stopUpdate meets a
        // running update.
        while (!manager.worker.isChecking() && update.isAlive()) {
            Thread.yield();
        }
        assertEquals(0, AVLEngine.stopUpdate());
        // Bounded so a stuck update thread fails the test instead of hanging it.
        update.join(20000);
        calls.deliver();
        assertEquals("end -1", calls.events.get(calls.events.size() - 1));
        // A cancelled update leaves the installed engine version unchanged.
        assertEquals("1.0.0 (Build 100)", AVLA.getInstance().getEngineVersion());
    }

    @Test
    public void urlRuleUpdateInstallsRulesTheUrlCheckUses() throws Exception {
        put("url/siglib/1.0.1.zip", zip("url.rules", "2 newbad.test.example\n"));
        startServer();
        UrlDetector detector = (UrlDetector) ModuleRegistry.getModule("url");
        // The host is unknown before the update and rated 2 after it.
        assertEquals(0, detector.checkUrl("http://newbad.test.example/x"));
        Calls calls = new Calls();
        assertTrue(detector.getUpdater().worker.update(calls.handler()) > 0);
        assertEquals(2, detector.checkUrl("http://newbad.test.example/x"));
        assertEquals("1.0.1", detector.getSiglibVersion());
    }

    @Test
    public void reportedRecordsAreUploadedOnFlushAndRemoved() throws Exception {
        startServer();
        ErrorRecord record = new ErrorRecord();
        record.setTag("upload-probe");
        LogManager.report(record);
        File logs = new File(sdk.getLogDir());
        File written = null;
        // Reports are written in the background; polls up to 5 s for the file.
        for (int i = 0; i < 100 && written == null; i++) {
            Thread.sleep(50);
            written = TestSdk.find(logs, "upload-probe");
        }
        assertTrue(written != null);
        LogManager.flush();
        File received = null;
        for (int i = 0; i < 100 && received == null; i++) {
            Thread.sleep(50);
            received = TestSdk.find(new File(folder.getRoot(), "logs"), "upload-probe");
        }
        assertTrue(received != null);
        String body = new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8);
        // Multipart with a "******" boundary and CRLF lines; the part content starts with "0002".
        assertTrue(body.startsWith("--******\r\n") && body.contains("\r\n\r\n0002"));
        // The sent file is removed; the upload's own status record may start a new one.
        for (int i = 0; i < 100 && TestSdk.find(logs, "upload-probe") != null; i++) {
            Thread.sleep(50);
        }
        assertEquals(null, TestSdk.find(logs, "upload-probe"));
    }

    @Test
    public void aFailedCheckAndACrashLeaveErrorRecords() throws Exception {
        File logs = new File(sdk.getLogDir());
        // Counted first, since earlier work may already have left records.
        int before = TestSdk.count(logs, "#EXCEPTION;");
        // No server answers, so the check fails with an I/O error.
        assertEquals(null, engine.getUpdateManager(null).worker.checkEngine(null));
        for (int i = 0; i < 100 && TestSdk.count(logs, "#EXCEPTION;") == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, TestSdk.count(logs, "#EXCEPTION;"));

        final List<Throwable> passedOn = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records what CrashHandler passes on; restored in finally so later tests get the old
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            RuntimeException crash = new RuntimeException("crash-probe");
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            // The crash is handed on to the default handler unchanged.
            assertEquals(crash, passedOn.get(0));
            ErrorRecord expected = new ErrorRecord();
            expected.setThrowable(crash);
            String record = expected.serialize();
            // The last ';' field of a record built from the same throwable finds the crash record
            // without depending on its time field.
            assertTrue(TestSdk.await(logs, record.substring(record.lastIndexOf(';') + 1)) != null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void withTheNetworkOffEveryNetworkCallAnswersMinusFour() throws Exception {
        startServer();
        Calls calls = new Calls();
        // From here on every network call answers -4, scanWifi included.
        AVLEngine.setNetworkEnabled(false);
        assertEquals(-4, AVLEngine.checkUpdate(calls));
        assertEquals(-4, AVLEngine.checkUrlUpdate(calls));
        assertEquals(-4, AVLEngine.update(calls));
        assertEquals(-4, AVLEngine.updateURLRule());
        assertEquals(-4, AVLEngine.updateURLRule(calls));
        assertEquals(-4, AVLEngine.scanWifi(RuntimeEnvironment.getApplication(), new com.cyroza.engine.wifi.WifiRecorder()));
        // Reported and flushed with the network off; the sleeps give background work time to run.
        LogManager.report(new ErrorRecord());
        Thread.sleep(300);
        LogManager.flush();
        Thread.sleep(300);
        calls.deliver();
        // No logs folder on the server means nothing was uploaded.
        assertFalse(new File(folder.getRoot(), "logs").exists());
        // Refused calls send no callbacks at all, not even a start.
        assertTrue(calls.events.isEmpty());
    }
}
