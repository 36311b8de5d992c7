// Stands in for FastBle's BleBluetooth (com.clj.fastble, not served): one device's GATT link through
// android.bluetooth. Connects (with the manager's timeout and retries), discovers services before
// onConnectSuccess, enables indications (notification flag and CCC descriptor), sets the MTU and writes.
// GATT callbacks are handed to the main thread, as FastBle does.
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleBluetooth {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleDevice bleDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BleGattCallback gattCallback;
    private boolean autoConnect, connected, activeDisconnect;
    private int attempt, mtu = 23;
    private Runnable connectTimeout;
    private final Map<UUID, BleIndicateCallback> indicates = new HashMap<>();
    private final Map<UUID, Runnable> indicateTimeouts = new HashMap<>();
    private final Map<UUID, Write> writes = new HashMap<>();
    private BleMtuChangedCallback mtuCallback;
    private Runnable mtuTimeout;

    public BleBluetooth(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public BleDevice getDevice() {
        return bleDevice;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized BluetoothGatt connect(BleDevice bleDevice, boolean autoConnect, BleGattCallback callback) {
        this.gattCallback = callback;
        this.autoConnect = autoConnect;
        attempt = 0;
        activeDisconnect = false;
        BleManager.getInstance().addBleBluetooth(this);
        callback.onStartConnect();
        return connectGatt();
    }

    private BluetoothGatt connectGatt() {
        BleManager manager = BleManager.getInstance();
        connectTimeout = () -> connectFailed(timedOut());
        handler.postDelayed(connectTimeout, manager.getConnectOverTime());
        gatt = bleDevice.getDevice().connectGatt(manager.getContext(), autoConnect, coreGattCallback,
                BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            connectFailed(new BleException(BleException.ERROR_CODE_OTHER, "GATT connect exception occurred!"));
        }
        return gatt;
    }

    /** Closes the link and tries again while retries remain; then reports the failure. */
    private void connectFailed(BleException exception) {
        handler.removeCallbacks(connectTimeout);
        closeGatt();
        BleManager manager = BleManager.getInstance();
        if (attempt < manager.getReConnectCount()) {
            attempt++;
            handler.postDelayed(this::connectGatt, manager.getReConnectInterval());
            return;
        }
        manager.removeBleBluetooth(this);
        gattCallback.onConnectFail(bleDevice, exception);
    }

    private void closeGatt() {
        if (gatt != null) {
            BluetoothGatt g = gatt;
            gatt = null;
            g.disconnect();
            g.close();
        }
    }

    public synchronized void disconnect() {
        activeDisconnect = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Drops the link and every pending callback. */
    public synchronized void destroy() {
        handler.removeCallbacksAndMessages(null);
        activeDisconnect = true;
        connected = false;
        closeGatt();
        indicates.clear();
        indicateTimeouts.clear();
        writes.clear();
        mtuCallback = null;
    }

    private BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    private Runnable timeout(Runnable onTimeout) {
        handler.postDelayed(onTimeout, BleManager.getInstance().getOperateTimeout());
        return onTimeout;
    }

    public synchronized void indicate(String serviceUuid, String indicateUuid, BleIndicateCallback callback) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, indicateUuid);
        if (characteristic == null) {
            callback.onIndicateFailure(other("this characteristic not support indicate!"));
            return;
        }
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onIndicateFailure(other("gatt setCharacteristicNotification fail"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC);
        if (descriptor == null) {
            callback.onIndicateFailure(other("descriptor equals null"));
            return;
        }
        UUID uuid = characteristic.getUuid();
        indicates.put(uuid, callback);
        indicateTimeouts.put(uuid, timeout(() -> {
            indicateTimeouts.remove(uuid);
            callback.onIndicateFailure(timedOut());
        }));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            handler.removeCallbacks(indicateTimeouts.remove(uuid));
            callback.onIndicateFailure(other("gatt writeDescriptor fail"));
        }
    }

    public synchronized void setMtu(int requiredMtu, BleMtuChangedCallback callback) {
        handler.post(() -> {
            if (gatt == null) {
                callback.onSetMTUFailure(other("This device not connect!"));
                return;
            }
            mtuCallback = callback;
            mtuTimeout = timeout(() -> {
                mtuCallback = null;
                callback.onSetMTUFailure(timedOut());
            });
            if (!gatt.requestMtu(requiredMtu)) {
                handler.removeCallbacks(mtuTimeout);
                mtuCallback = null;
                callback.onSetMTUFailure(other("gatt requestMtu fail"));
            }
        });
    }

    /** Writes data, split into MTU-sized packets when split is set; onWriteSuccess follows each packet. */
    public synchronized void write(String serviceUuid, String writeUuid, byte[] data, boolean split,
                                   BleWriteCallback callback) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, writeUuid);
        if (characteristic == null || (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            callback.onWriteFailure(other("this characteristic not support write!"));
            return;
        }
        if (data == null || data.length == 0) {
            callback.onWriteFailure(other("the data to be written is empty"));
            return;
        }
        // Each packet is the MTU minus 3 bytes, which is 20 until setMtu succeeds. FastBle instead
        // splits by its own split size, 20 bytes by default, whatever MTU was negotiated.
        int size = split ? mtu - 3 : data.length;
        Write write = new Write(characteristic, callback);
        for (int at = 0; at < data.length; at += size) {
            write.packets.add(Arrays.copyOfRange(data, at, Math.min(data.length, at + size)));
        }
        writes.put(characteristic.getUuid(), write);
        writeNext(write);
    }

    private void writeNext(Write write) {
        write.timeout = timeout(() -> {
            writes.remove(write.characteristic.getUuid());
            write.callback.onWriteFailure(timedOut());
        });
        write.characteristic.setValue(write.packets.get(write.current));
        if (!gatt.writeCharacteristic(write.characteristic)) {
            handler.removeCallbacks(write.timeout);
            writes.remove(write.characteristic.getUuid());
            write.callback.onWriteFailure(other("gatt writeCharacteristic fail"));
        }
    }

    private static BleException other(String description) {
        return new BleException(BleException.ERROR_CODE_OTHER, description);
    }

    private static BleException timedOut() {
        return new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
    }

    private static BleException gattError(int status) {
        return new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status);
    }

    /** One write in progress on a characteristic: its packets and the next one to send. */
    private static class Write {
        final BluetoothGattCharacteristic characteristic;
        final BleWriteCallback callback;
        final List<byte[]> packets = new ArrayList<>();
        int current;
        Runnable timeout;

        Write(BluetoothGattCharacteristic characteristic, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.callback = callback;
        }
    }

    private final BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        connectFailed(other("GATT discover services exception occurred!"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (!connected) {
                        connectFailed(gattError(status));
                        return;
                    }
                    connected = false;
                    closeGatt();
                    BleManager.getInstance().removeBleBluetooth(BleBluetooth.this);
                    gattCallback.onDisConnected(activeDisconnect, bleDevice, g, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt || connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed(gattError(status));
                    return;
                }
                handler.removeCallbacks(connectTimeout);
                connected = true;
                gattCallback.onConnectSuccess(bleDevice, g, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            handler.post(() -> {
                Runnable pending = indicateTimeouts.remove(uuid);
                BleIndicateCallback callback = indicates.get(uuid);
                if (pending == null || callback == null) return;
                handler.removeCallbacks(pending);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onIndicateSuccess();
                } else {
                    indicates.remove(uuid);
                    callback.onIndicateFailure(gattError(status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] data = value.clone();
            handler.post(() -> {
                BleIndicateCallback callback = indicates.get(characteristic.getUuid());
                if (callback != null) callback.onCharacteristicChanged(data);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            handler.post(() -> {
                BleMtuChangedCallback callback = mtuCallback;
                if (callback == null) return;
                mtuCallback = null;
                handler.removeCallbacks(mtuTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mtu = newMtu;
                    callback.onMtuChanged(newMtu);
                } else {
                    callback.onSetMTUFailure(gattError(status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                Write write = writes.get(characteristic.getUuid());
                if (write == null) return;
                handler.removeCallbacks(write.timeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writes.remove(characteristic.getUuid());
                    write.callback.onWriteFailure(gattError(status));
                    return;
                }
                byte[] justWrite = write.packets.get(write.current++);
                if (write.current < write.packets.size()) {
                    writeNext(write);
                } else {
                    writes.remove(characteristic.getUuid());
                }
                write.callback.onWriteSuccess(write.current, write.packets.size(), justWrite);
            });
        }
    };
}
