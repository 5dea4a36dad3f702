package com.cyroza.engine.example;

import android.content.Context;

import com.cyroza.engine.AVLAppInfo;
import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.AVLScanWifiListener;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the SDK, run under Robolectric as its host; it prints what each call answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // The temporary directory is the server's root and also holds the sample file written
        // below.
        File root = Files.createTempDirectory("standin").toFile();
        StandInServer server = new StandInServer(root);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        try {
            // init's answer is printed, not checked, so the calls below run whatever it returns.
            print("init", AVLEngine.init(context));
            AVLEngine.setLanguage(context, AVLEngine.LANGUAGE_ENGLISH);
            AVLEngine.setNetworkEnabled(true);
            print("getSDKVersion", AVLEngine.getSDKVersion());
            print("getEngineVersion", AVLEngine.getEngineVersion());
            print("getVirusDatabaseVersion", AVLEngine.getVirusDatabaseVersion());
            print("getURLEngineVersion", AVLEngine.getURLEngineVersion());
            print("getURLDatabaseVersion", AVLEngine.getURLDatabaseVersion());
            File apk = new File(root, "sample.apk");
            // The sample's bytes are this fixed UTF-8 text, and scan reads the file by its
            // absolute path.
            Files.write(apk.toPath(), "AVL-TEST-SMSPAY-A".getBytes("UTF-8"));
            AVLAppInfo info = AVLEngine.scan(apk.getAbsolutePath());
            print("scan", info.getPath() + " " + info.getVirusName() + " " + info.getDangerLevel());
            // Each listener method only prints its event; nothing here asserts on the callbacks or
            // their order.
            print("scanAll", AVLEngine.scanAll(context, new AVLScanListener() {
                public void scanStart() { print("scanStart", ""); }
                public void scanCount(int count) { print("scanCount", count); }
                public void scanSingleIng(String packageName, String appName, String path) { print("scanSingleIng", packageName); }
                public void scanSingleEnd(AVLAppInfo app) { print("scanSingleEnd", app.getVirusName()); }
                public void scanStop() { print("scanStop", ""); }
                public void scanFinished() { print("scanFinished", ""); }
                public void onCrash() { print("onCrash", ""); }
            }, AVLEngine.IGNORE_FLAG_SYSTEM));
            print("scanURL", AVLEngine.scanURL("http://malware.test.example/"));
            print("checkUpdate", AVLEngine.checkUpdate(new AVLUpdateCheckCallBack() {
                public void updateCheckStart() { print("updateCheckStart", ""); }
                // Only the virusLibUpdate field of the result is printed.
                public void updateCheckEnd(AVLCheckUpdate result) { print("updateCheckEnd", result.virusLibUpdate); }
            }));
            print("scanWifi", AVLEngine.scanWifi(context, new AVLScanWifiListener() {
                public void onScanStart() { print("onScanStart", ""); }
                public void onWifiStateResult(boolean available, boolean settings, int state) { print("onWifiStateResult", state); }
                public void onARPResult(int ret) { print("onARPResult", ret); }
                public void onMITMAttackpResult(int ret) { print("onMITMAttackpResult", ret); }
                public void onEvilDeviceResult(int ret) { print("onEvilDeviceResult", ret); }
                public void onScanFinished() { print("onScanFinished", ""); }
                public void onScanStop() { print("onScanStop", ""); }
            }));
            // The result is an array, so Arrays.toString prints its elements rather than the
            // array's identity.
            print("getDescriptionByVirusName", Arrays.toString(
                    AVLEngine.getDescriptionByVirusName(context, "Trojan/Android.SmsPay.a[pay]")));
        } finally {
            // Runs even when a call above throws, so the server does not outlive the test.
            server.stop();
        }
    }

    private static void print(String call, Object answer) {
        // The "[example]" prefix lets these lines be picked out of the test runner's output.
        System.out.println("[example] " + call + " -> " + answer);
    }
}
