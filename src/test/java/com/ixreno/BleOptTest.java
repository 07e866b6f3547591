/*
 * Drives BleOpt the way the main screen does. It scans, connects to the first amplifier found and
 * hands the link to BleOpt through Initl, then sends AmFunBuild frames and waits for the listener
 * callbacks. Replies and offline reports are collected in two lists, and each test polls them
 * while running the main looper, because the callbacks are delivered through it. The checks read
 * the parsed answers back from CsysMess.Dm.
 */
package com.ixreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.clj.fastble.Amplifier;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.cyvotra.mode.P_Gain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BleOpt over the stand-in link, as MainActivity drives it: scan, connect, Initl, frames from
 * AmFunBuild, replies parsed into CsysMess.Dm.
 */
@RunWith(RobolectricTestRunner.class)
public class BleOptTest {
    /**
     * The first amplifier in range, which is the one the scan below finds; tests switch it on or
     * off to control whether it answers.
     */
    private final Amplifier amp = Amplifier.IN_RANGE.get(0);
    /**
     * Copy-on-write lists, so the listeners can add entries while await polls the size.
     */
    private final List<byte[]> replies = new CopyOnWriteArrayList<>();
    private final List<byte[]> offline = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        // Switched on before the scan; silentAmplifierIsReportedOffline turns it off only after
        // connecting.
        amp.setOn(true);
        CsysMess.Dm = new DevMess();
        CsysMess.Ble = BleManager.getInstance();
        CsysMess.Bo = new BleOpt(RuntimeEnvironment.getApplication());
        // The listeners are registered before scanning so that no early answer is missed.
        CsysMess.Bo.addDeviceCallbackListener((addr, seq, data) -> replies.add(data));
        CsysMess.Bo.addDeviceOffLineListener((addr, data) -> offline.add(data));
        CsysMess.Ble.scan(new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanFinished(List<BleDevice> list) { }
            public void onScanning(BleDevice device) {
                // The scan stops at the first device it reports, and only that device is
                // connected.
                CsysMess.Ble.cancelScan();
                CsysMess.Ble.connect(device, new BleGattCallback() {
                    public void onStartConnect() { }
                    public void onConnectFail(BleDevice d, BleException e) { }
                    public void onDisConnected(boolean active, BleDevice d, BluetoothGatt g, int s) { }
                    public void onConnectSuccess(BleDevice d, BluetoothGatt gatt, int status) {
                        // The link becomes usable for BleOpt only after Initl receives the
                        // connected device and its GATT.
                        CsysMess.Bo.Initl(d, gatt);
                    }
                });
            }
        });
        // Runs the queued scan and connect callbacks, so the link is up before any test sends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void shutDown() {
        // BleOpt is shut down before the BleManager singleton is destroyed, and the looper is then
        // idled to flush callbacks still queued on it.
        CsysMess.Bo.ShutDown();
        CsysMess.Ble.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(List<byte[]> list, int count) throws InterruptedException {
        // A 10-second real-time deadline. Each 5 ms pass idles the main looper so queued callbacks
        // can add to the list.
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count must match exactly: if extra answers arrive, the loop exits at once and this
        // assertion fails.
        assertEquals(count, list.size());
    }

    @Test
    public void broadcastAnswerFillsDevInfo() throws Exception {
        AmFunBuild.SendBroadcast();
        await(replies, 1);
        assertEquals((short) 0xF101, CsysMess.Dm.DevInfo.ProId);
        assertEquals("2024-1-15", CsysMess.Dm.DevInfo.FirDate());
    }

    @Test
    public void gainsSetAndReadBackLandInModel() throws Exception {
        CsysMess.Dm.Online = true;
        for (int i = 0; i < 4; i++) {
            CsysMess.Dm.ChGainList.put("Out" + i, new P_Gain());
        }
        CsysMess.Dm.ChGainList.get("Out2").Gain = -125;
        // The true flag sends the frame; the first reply is the amplifier's answer to this set.
        AmFunBuild.ChGainMultiSet((short) 0xF101, (byte) 0, CsysMess.Dm.ChGainList, true);
        await(replies, 1);
        // Cleared so the -125 checked below can only come from the amplifier's answer.
        CsysMess.Dm.ChGainList.get("Out2").Gain = 0;
        // the 28-byte answer comes in two notifications that BleOpt joins
        AmFunBuild.ChGainMultiGet((short) 0xF101, (byte) 0, (byte) 4, true);
        // Only one more reply is expected, so the two notifications must be delivered as a single
        // joined answer.
        await(replies, 2);
        assertEquals(-125, CsysMess.Dm.ChGainList.get("Out2").Gain);
    }

    @Test
    public void silentAmplifierIsReportedOffline() throws Exception {
        CsysMess.Dm.Online = true;
        amp.setOn(false);
        AmFunBuild.SendOnlineTest((short) 0xF101);
        await(offline, 1);
        // The offline listener's data carries 2 at index 4 for a failed online test, and the model
        // is also marked offline.
        assertEquals(2, offline.get(0)[4]);
        assertFalse(CsysMess.Dm.Online);
    }
}
