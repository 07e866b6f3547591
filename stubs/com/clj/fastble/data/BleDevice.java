package com.clj.fastble.data;

/**
 * Stand-in for FastBle's BleDevice (FastBle is not available here): a scanned device, known by
 * its advertised name and MAC.
 */
public class BleDevice {
    private String name;
    private String mac;

    /**
     * Unlike FastBle, wraps no BluetoothDevice.
     */
    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
