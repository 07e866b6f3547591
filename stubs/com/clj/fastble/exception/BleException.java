package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's BleException: describes why a link operation failed.
 */
public class BleException {
    /**
     * Not a Throwable, unlike FastBle's.
     */
    private final String reason;

    public BleException(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "BLE link failed: " + reason;
    }
}
