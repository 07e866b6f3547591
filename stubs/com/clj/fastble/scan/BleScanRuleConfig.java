/*
 * Holds only the scan time-out, unlike FastBle's, which also filters devices.
 */
package com.clj.fastble.scan;

/**
 * Stand-in for FastBle's BleScanRuleConfig: only the scan time-out (default 10 s).
 */
public class BleScanRuleConfig {
    private long scanMillis = 10000;

    public long getScanTimeOut() {
        return scanMillis;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setScanTimeOut(long millis) {
            config.scanMillis = millis;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
