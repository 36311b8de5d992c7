// Stands in for FastBle's BleManager (com.clj.fastble, not served): the members the Bluetooth plugin calls,
// working through android.bluetooth. Scans with BluetoothLeScanner for the scan rule's MAC until the rule's
// timeout or cancelScan, connects through BleBluetooth and routes indicate, MTU and write to the connected
// device's BleBluetooth. Callbacks run on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean log = true;
    private int reConnectCount;
    private long reConnectInterval = 5000;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private final Map<String, BleBluetooth> bleBluetooths = new ConcurrentHashMap<>();

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
        handler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public Context getContext() {
        return context;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, interval);
        return this;
    }

    public int getReConnectCount() {
        return reConnectCount;
    }

    public long getReConnectInterval() {
        return reConnectInterval;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public long getConnectOverTime() {
        return connectOverTime;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public boolean isSupportBle() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner leScanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (leScanner == null || scanCallback != null) {
            log("scan not started: Bluetooth off or a scan running");
            callback.onScanStarted(false);
            return;
        }
        scanner = leScanner;
        bleScanCallback = callback;
        scanResults = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> onScanResultMain(this, new BleDevice(result.getDevice())));
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed " + errorCode);
                handler.post(BleManager.this::cancelScan);
            }
        };
        if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
        callback.onScanStarted(true);
        scanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
    }

    private void onScanResultMain(ScanCallback from, BleDevice device) {
        // Results are filtered by the rule's MAC alone, compared without regard to case. FastBle's
        // scan rule can also filter by service UUIDs and device names.
        String mac = scanRule.getDeviceMac();
        if (from != scanCallback || (mac != null && !mac.equalsIgnoreCase(device.getMac()))) {
            return;
        }
        BleScanCallback callback = bleScanCallback;
        callback.onLeScan(device);
        for (BleDevice known : scanResults) {
            if (known.getMac().equals(device.getMac())) return;
        }
        scanResults.add(device);
        callback.onScanning(device);
    }

    /** Stops the scan; onScanFinished follows with the devices found. */
    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        scanner.stopScan(scanCallback);
        scanCallback = null;
        BleScanCallback callback = bleScanCallback;
        List<BleDevice> results = scanResults;
        handler.post(() -> callback.onScanFinished(results));
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (!isBlueEnable()) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
            return null;
        }
        return new BleBluetooth(bleDevice).connect(bleDevice, scanRule.isAutoConnect(), callback);
    }

    /** Registers a link from its start, so that disconnect and destroy reach it while it connects. */
    public void addBleBluetooth(BleBluetooth bleBluetooth) {
        BleBluetooth old = bleBluetooths.put(bleBluetooth.getDevice().getMac(), bleBluetooth);
        if (old != null && old != bleBluetooth) old.destroy();
    }

    public void removeBleBluetooth(BleBluetooth bleBluetooth) {
        bleBluetooths.remove(bleBluetooth.getDevice().getMac(), bleBluetooth);
    }

    private BleBluetooth connected(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = bleDevice == null ? null : bleBluetooths.get(bleDevice.getMac());
        return bleBluetooth != null && bleBluetooth.isConnected() ? bleBluetooth : null;
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
    }

    public void indicate(BleDevice bleDevice, String uuidService, String uuidIndicate, BleIndicateCallback callback) {
        BleBluetooth bleBluetooth = connected(bleDevice);
        if (bleBluetooth == null) {
            callback.onIndicateFailure(notConnected());
        } else {
            bleBluetooth.indicate(uuidService, uuidIndicate, callback);
        }
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        BleBluetooth bleBluetooth = connected(bleDevice);
        if (mtu > 512 || mtu < 23) {
            callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "requiredMtu should be 23 to 512"));
        } else if (bleBluetooth == null) {
            callback.onSetMTUFailure(notConnected());
        } else {
            bleBluetooth.setMtu(mtu, callback);
        }
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      BleWriteCallback callback) {
        BleBluetooth bleBluetooth = connected(bleDevice);
        if (bleBluetooth == null) {
            callback.onWriteFailure(notConnected());
        } else {
            bleBluetooth.write(uuidService, uuidWrite, data, split, callback);
        }
    }

    public void disconnect(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = bleDevice == null ? null : bleBluetooths.get(bleDevice.getMac());
        if (bleBluetooth != null) {
            bleBluetooth.disconnect();
        }
    }

    /** Drops every link, connected or connecting, with its pending callbacks. */
    public void destroy() {
        for (BleBluetooth bleBluetooth : bleBluetooths.values()) {
            bleBluetooth.destroy();
        }
        bleBluetooths.clear();
    }

    private void log(String message) {
        if (log) Log.d(TAG, message);
    }
}
