package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's BleException: describes why a link operation failed.
 */
public class BleException {
    private String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { description='" + description + "' }";
    }
}
