package com.cyroza.engine.task;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyroza.engine.AVLAppInfo;
import com.cyroza.engine.AVLScanListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the scan events that reach an app's listener, one line each.
 */
public final class Recorder implements AVLScanListener {

    /**
     * Copy-on-write lets find walk the list while scan threads add events.
     */
    public final List<String> events = new CopyOnWriteArrayList<String>();

    public void scanStart() {
        events.add("start");
    }

    public void scanCount(int count) {
        events.add("count " + count);
    }

    public void scanSingleIng(String packageName, String appName, String path) {
        events.add("ing " + packageName + " " + appName + " " + path);
    }

    public void scanSingleEnd(AVLAppInfo info) {
        events.add("end " + info.getPath() + " " + info.getVirusName() + " " + info.getDangerLevel());
    }

    public void scanStop() {
        events.add("stop");
    }

    public void scanFinished() {
        events.add("finished");
    }

    public void onCrash() {
        events.add("crash");
    }

    /**
     * Runs the main looper until an event starting with the prefix arrives (10 s at most).
     */
    public void await(String prefix) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s. Events posted to the main looper arrive only when
        // Robolectric idles it.
        for (int i = 0; i < 500 && find(prefix) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The index of the first match, or -1. Tests compare indexes to check order.
     */
    public int find(String prefix) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
