// Stands in for FastBle's BleScanRuleConfig (com.clj.fastble, not served): what a scan looks for and how long.
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private String deviceMac;
    private boolean autoConnect;
    private long scanTimeOut = 10000;

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceMac(String mac) {
            config.deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        /**
         * build returns the builder's own config, so setters called later still change it;
         * FastBle's build makes a new config on each call.
         */
        public BleScanRuleConfig build() {
            return config;
        }
    }
}
