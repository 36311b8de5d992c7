// Stands in for FastBle's BleScanCallback (com.clj.fastble, not served). Called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Every result that matches the scan rule. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** The first result of each matching device. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
