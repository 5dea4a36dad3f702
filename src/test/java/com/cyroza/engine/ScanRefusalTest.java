package com.cyroza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cyroza.engine.security.TestSdk;
import com.cyroza.engine.task.Recorder;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanRefusalTest {

    @Test
    public void everyPublicScanCallAnswersItsRefusal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Recorder listener = new Recorder();
        // Without TestSdk.start, init gives -1 and every scan call refuses.
        assertEquals(-1, AVLEngine.init(context));
        assertNull(AVLEngine.scan("/data/app/a.apk").getPath());
        assertNull(AVLEngine.scan(context, "com.example.a").getPackageName());
        // A null listener answers -3, while a given listener answers -5.
        assertEquals(-3, AVLEngine.scanAll(context, null, AVLEngine.IGNORE_FLAG_NONE));
        assertEquals(-5, AVLEngine.scanAll(context, listener, AVLEngine.IGNORE_FLAG_NONE));
        AVLEngine.setSDCard(Collections.singletonList("/sdcard"));
        assertEquals(-5, AVLEngine.scanAllEx(context, listener, AVLEngine.IGNORE_FLAG_SYSTEM));
        assertEquals(-5, AVLEngine.scanDir(context, listener, Collections.singletonList("/sdcard")));

        // With the modules loaded, the licence level refuses.
        TestSdk.start();
        assertNull(AVLEngine.scan("/data/app/a.apk").getPath());
        assertEquals(-2, AVLEngine.scanAll(context, listener, AVLEngine.IGNORE_FLAG_NONE));
        AVLEngine.stopScan(context);
        // Neither the refused scans nor stopScan reach the listener.
        assertEquals(0, listener.events.size());
    }
}
