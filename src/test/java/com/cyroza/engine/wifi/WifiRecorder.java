package com.cyroza.engine.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyroza.engine.AVLScanWifiListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the Wi-Fi scan events that reach an app's listener, one line each.
 */
public final class WifiRecorder implements AVLScanWifiListener {

    /**
     * Copy-on-write lets contains read while scan threads add events.
     */
    public final List<String> events = new CopyOnWriteArrayList<String>();

    public void onScanStart() {
        events.add("start");
    }

    /**
     * All three values go into one line, so tests match them as a single string.
     */
    public void onWifiStateResult(boolean available, boolean settings, int state) {
        events.add("state " + available + " " + settings + " " + state);
    }

    public void onARPResult(int ret) {
        events.add("arp " + ret);
    }

    public void onMITMAttackpResult(int ret) {
        events.add("mitm " + ret);
    }

    public void onEvilDeviceResult(int ret) {
        events.add("evil " + ret);
    }

    public void onScanFinished() {
        events.add("finished");
    }

    public void onScanStop() {
        events.add("stop");
    }

    /**
     * Runs the main looper until the event arrives (15 s at most).
     */
    public void await(String event) throws InterruptedException {
        // 750 rounds of 20 ms give the 15 s. Unlike Recorder, this needs an exact match, not a
        // prefix.
        for (int i = 0; i < 750 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
