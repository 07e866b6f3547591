package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for FastBle's BleManager (FastBle is not available and the host has no radio). The
 * link is simulated: a scan finds the switched-on amplifiers of Amplifier.IN_RANGE, write() hands
 * each frame to the connected amplifier, and its answer comes back through the notify callback in
 * pieces of at most 20 bytes, as with the default MTU. Every callback is posted to the main looper.
 * The service and characteristic UUIDs are not checked.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    private static final int PACKET = 20;
    private static BleManager instance = new BleManager();
    private final Object scanToken = new Object();
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanCallback scanCallback;
    private List<BleDevice> scanResult;
    private long connectOverTime = 10000;
    private boolean log = false;

    private static class Link {
        BleDevice device;
        Amplifier amp;
        BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;
    }

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * Nothing to set up without a radio; may be called again.
     */
    public void init(Application app) {
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /**
     * A simulated link never drops by itself, so there is nothing to reconnect.
     */
    public BleManager setReConnectCount(int count, long interval) {
        // The count and interval are ignored here. FastBle retries a failed connection that many
        // times at that interval.
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /**
     * Operations complete at once, so they never time out.
     */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(final BleScanCallback callback) {
        if (scanCallback != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final List<BleDevice> result = new ArrayList<>();
        scanCallback = callback;
        scanResult = result;
        post(() -> callback.onScanStarted(true));
        for (Amplifier amp : Amplifier.IN_RANGE) {
            if (!amp.isOn()) {
                continue;
            }
            final BleDevice device = amp.getDevice();
            handler().postDelayed(() -> {
                result.add(device);
                callback.onLeScan(device);
                callback.onScanning(device);
            }, scanToken, 0);
        }
        handler().postDelayed(this::cancelScan, scanToken, scanRule.getScanTimeOut());
    }

    /**
     * Stops the scan; onScanFinished follows with the devices found so far.
     */
    public void cancelScan() {
        handler().removeCallbacksAndMessages(scanToken);
        final BleScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        final List<BleDevice> result = scanResult;
        scanCallback = null;
        post(() -> callback.onScanFinished(result));
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        post(callback::onStartConnect);
        Amplifier amp = Amplifier.find(device.getMac());
        if (amp == null || !amp.isOn()) {
            handler().postDelayed(() -> callback.onConnectFail(device, new BleException("connect time out")), connectOverTime);
            return;
        }
        final Link link = new Link();
        link.device = device;
        link.amp = amp;
        link.gattCallback = callback;
        post(() -> {
            links.put(device.getMac(), link);
            try {
                // No radio, so there is no BluetoothGatt to hand over.
                callback.onConnectSuccess(device, null, 0);
            } catch (Exception e) {
                Log.e(TAG, "onConnectSuccess", e);
            }
        });
    }

    public boolean isConnected(String mac) {
        return links.containsKey(mac);
    }

    public boolean isConnected(BleDevice device) {
        return device != null && isConnected(device.getMac());
    }

    public void disconnect(BleDevice device) {
        final Link link = links.remove(device.getMac());
        if (link != null) {
            post(() -> link.gattCallback.onDisConnected(true, link.device, null, 0));
        }
    }

    public void disconnectAllDevice() {
        for (Link link : links.values()) {
            disconnect(link.device);
        }
    }

    /**
     * Ends the scan and all links; the manager can be used again afterwards.
     */
    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        Link link = links.get(device.getMac());
        if (link == null) {
            post(() -> callback.onNotifyFailure(new BleException("device not connected")));
            return;
        }
        link.notifyCallback = callback;
        post(callback::onNotifySuccess);
    }

    public void stopNotify(BleDevice device, String uuidService, String uuidNotify) {
        Link link = links.get(device.getMac());
        if (link != null) {
            link.notifyCallback = null;
        }
    }

    /**
     * Sends data in 20-byte packets (one onWriteSuccess each); the amplifier's answer, if any, is
     * notified in pieces of at most 20 bytes.
     */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        final Link link = links.get(device.getMac());
        if (link == null) {
            post(() -> callback.onWriteFailure(new BleException("device not connected")));
            return;
        }
        if (log) {
            Log.d(TAG, "write " + HexUtil.formatHexString(data));
        }
        final int total = (data.length + PACKET - 1) / PACKET;
        for (int i = 0; i < total; i++) {
            final int current = i + 1;
            // The packets are only reported to the write callback. The whole frame reaches the
            // amplifier at once, whereas FastBle writes each 20-byte packet to the characteristic
            // separately.
            final byte[] packet = Arrays.copyOfRange(data, i * PACKET, Math.min(data.length, current * PACKET));
            post(() -> callback.onWriteSuccess(current, total, packet));
        }
        // The answer is computed synchronously on the caller's thread, and only its delivery is
        // posted to the main looper.
        byte[] answer = link.amp.answer(data);
        if (answer == null) {
            return;
        }
        for (int i = 0; i < answer.length; i += PACKET) {
            final byte[] piece = Arrays.copyOfRange(answer, i, Math.min(answer.length, i + PACKET));
            post(() -> {
                if (link.notifyCallback != null) {
                    link.notifyCallback.onCharacteristicChanged(piece);
                }
            });
        }
    }

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    private static void post(Runnable r) {
        handler().post(r);
    }
}
