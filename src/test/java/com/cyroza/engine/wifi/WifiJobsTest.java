package com.cyroza.engine.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.adapter.WifiAdapter;
import com.cyroza.engine.codec.Md5Utils;
import com.cyroza.engine.security.TestSdk;
import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.support.PrefsStore;
import com.cyroza.engine.task.WifiScanNotifier;
import com.cyroza.engine.wifi2.WifiInfoCollector;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {

    /**
     * Each test uses a different BSSID, so an attack held for one network does not carry into the
     * next test.
     */
    private static final String GATEWAY_MAC = "00:e0:fc:11:22:33";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private WifiDetector detector;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSdk.start();
        detector = (WifiDetector) ModuleRegistry.getModule("wifi");
    }

    /**
     * Connects the device to a PSK network whose gateway and ARP table are the ones given.
     */
    private void connect(String bssid, String gateway, String arpLines) throws Exception {
        // Both contexts get the same network, so the result does not depend on which one the
        // detector reads its services from.
        for (Context target : new Context[]{context, AvlContext.getInstance()}) {
            WifiManager wifi = (WifiManager) target.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("HomeNet");
            shadowOf(info).setBSSID(bssid);
            // A loopback literal, so getByName needs no name lookup.
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(wifi).setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = info.getIpAddress();
            byte[] address = InetAddress.getByName(gateway).getAddress();
            dhcp.gateway = (address[0] & 0xff) | (address[1] & 0xff) << 8 | (address[2] & 0xff) << 16 | (address[3] & 0xff) << 24;
            shadowOf(wifi).setDhcpInfo(dhcp);
            shadowOf(wifi).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance("HomeNet", bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
            ConnectivityManager connectivity = (ConnectivityManager) target.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        File arp = folder.newFile();
        // The header and columns follow the kernel's ARP table layout that the collector reads.
        Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + arpLines).getBytes(StandardCharsets.UTF_8));
        // arpPath is static and outlives the test, so every connect points it at that test's fresh
        // file.
        Field path = WifiInfoCollector.class.getDeclaredField("arpPath");
        path.setAccessible(true);
        path.set(null, arp.getAbsolutePath());
    }

    private static String arp(String ip, String mac) {
        return ip + "        0x1         0x2         " + mac + "     *        wlan0\n";
    }

    private WifiRecorder scan() throws InterruptedException {
        WifiRecorder recorder = new WifiRecorder();
        assertEquals(0, detector.start(new WifiScanNotifier(recorder)));
        recorder.await("finished");
        return recorder;
    }

    @Test
    public void spoofedGatewayMacIsAnArpAttack() throws Exception {
        // Two IPs share the gateway's MAC, which is reported as arp 2.
        connect("02:00:00:00:00:01", "127.0.0.1", arp("127.0.0.1", GATEWAY_MAC) + arp("127.0.0.5", GATEWAY_MAC));
        WifiRecorder recorder = scan();
        assertEquals("start", recorder.events.get(0));
        assertTrue(recorder.events.contains("state true false 2"));
        assertTrue(recorder.events.contains("arp 2"));
        assertTrue(recorder.events.contains("mitm 0"));
        assertTrue(recorder.events.contains("evil 0"));
        // Exactly start, state, arp, mitm, evil and finished, with none repeated.
        assertEquals(6, recorder.events.size());
        assertEquals("finished", recorder.events.get(5));

        // On the same network the attack is still reported for the hold time.
        connect("02:00:00:00:00:01", "127.0.0.1", arp("127.0.0.1", GATEWAY_MAC));
        assertTrue(scan().events.contains("arp 2"));
    }

    @Test
    public void cleanArpTableIsNoAttackAndLateListenersGetEveryEvent() throws Exception {
        connect("02:00:00:00:00:02", "127.0.0.1", arp("127.0.0.1", GATEWAY_MAC) + arp("127.0.0.5", "00:e0:fc:44:55:66"));
        WifiRecorder first = new WifiRecorder();
        assertEquals(0, detector.start(new WifiScanNotifier(first)));
        // The late listener joins mid-scan, after "evil 0" but before "finished".
        first.await("evil 0");
        WifiRecorder late = new WifiRecorder();
        WifiAdapter.addListener(late);
        first.await("finished");
        assertTrue(first.events.contains("arp 0"));
        // The late listener gets the events so far replayed in lifecycle order, then the rest.
        assertEquals(new HashSet<String>(first.events), new HashSet<String>(late.events));
        // Equal sizes as well as equal sets, so no event is replayed twice.
        assertEquals(first.events.size(), late.events.size());
    }

    @Test
    public void storedFingerprintMarksTheEvilDevice() throws Exception {
        String bssid = "02:00:00:00:00:03";
        connect(bssid, "172.16.42.1", arp("127.0.0.1", GATEWAY_MAC));
        // The stored fingerprint is the MD5 of SSID, BSSID and gateway IP. A match gives evil 2.
        new PrefsStore(AvlContext.getInstance(), "wifi").putString("fp", Md5Utils.md5Hex("HomeNet" + bssid + "172.16.42.1"));
        assertTrue(scan().events.contains("evil 2"));
    }

    @Test
    public void stopWifiScanStopsARunningScan() throws Exception {
        connect("02:00:00:00:00:04", "127.0.0.1", arp("127.0.0.1", GATEWAY_MAC));
        WifiRecorder recorder = new WifiRecorder();
        assertEquals(0, detector.start(new WifiScanNotifier(recorder)));
        recorder.await("start");
        assertEquals(0, AVLEngine.stopWifiScan());
        recorder.await("stop");
        // Waits and idles so that a late "finished" would be delivered. "stop" must still be last.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("stop", recorder.events.get(recorder.events.size() - 1));
    }
}
