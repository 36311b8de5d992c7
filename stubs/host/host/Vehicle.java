// Stands in for the vehicle: its BLE module as a peripheral on Robolectric's Bluetooth shadows (the module's
// protocol is described at the top of stubs/java/com/example/btInteraction/AdbBle.java). It is found by a scan
// for its MAC and name, offers the adb1 (notify) and adb2 (write) characteristics, answers each frame after the
// write completes (posted to the main looper) and holds the state that the commands change.
// Directive: `@vehicle GEN MAC NAME KEY` (GEN 1, 2 or 3).
package host;

import static com.alretro.adb_bluetooth_plugin.adbUtils.BluetoothProtocol.concatAll;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.*;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alretro.adb_bluetooth_plugin.adbUtils.Constant;
import com.alretro.adb_bluetooth_plugin.adbUtils.EncryptUtils;
import com.alretro.adb_bluetooth_plugin.adbUtils.Utils;
import com.example.btInteraction.AESUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

public class Vehicle {
    static final UUID SERVICE = UUID.fromString("0000adb0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000adb1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000adb2-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // The module's HMAC keys (generation 2 signs with the one AdbBleDeviceV2 checks).
    static final String HMAC_KEY = "01234567890123456789012345678912";

    public final int generation;
    public final String mac, name, key;
    /** search, lock, power, seat, boot (commands 1, 2, 3, 4 and 16). */
    public final byte[] state = new byte[5];
    /** settings by number; sensing: direction 1..4 and autosensing (5). */
    public final short[] settings = new short[5];
    public final byte[] sensing = new byte[6];
    public final Set<String> shared = new HashSet<>();
    /** refuse: the link is never made (as out of reach); mute: frames are taken but never answered. */
    public boolean refuse, mute;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean authed;
    private Map<String, byte[]> secret;
    private byte[] checkRandom;
    private int received, sent;

    public static void run(DartSide side, String args) {
        String[] a = args.trim().split("\\s+");
        start(side.app, Integer.parseInt(a[0]), a[1], a[2], a[3]);
    }

    /** Turns Bluetooth on and puts a vehicle in reach of the scanner. */
    public static Vehicle start(Application context, int generation, String mac, String name, String key) {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Vehicle v = new Vehicle(generation, mac, name, key);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(v::connected);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = concatAll(new byte[]{(byte) (n.length + 1), 0x09}, n);
        // Each scan reports this one result with a fixed RSSI of -50 and a timestamp of 0. Its
        // advertisement holds only the complete local name. A real radio reports a signal strength
        // that varies, and the time each packet arrived.
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        return v;
    }

    Vehicle(int generation, String mac, String name, String key) {
        this.generation = generation;
        this.mac = mac;
        this.name = name;
        this.key = key;
    }

    private void connected(BluetoothGatt gatt) {
        // A refused link gets no callback at all. On Android, a failed connection attempt is
        // reported to onConnectionStateChange once the stack gives up.
        if (refuse) return;
        this.gatt = gatt;
        authed = false;
        received = sent = 0;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** Passes every callback on to the app's and takes each frame written to adb2. */
    private class Relay extends BluetoothGattCallback {
        /**
         * Only these five callbacks and onCharacteristicWrite reach the app. onCharacteristicRead,
         * onDescriptorRead, onReadRemoteRssi, onPhyUpdate, onPhyRead, onReliableWriteCompleted and
         * onServiceChanged keep BluetoothGattCallback's empty bodies, so the app never hears of
         * them here as it would over a real Android GATT connection.
         */
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) { app.onCharacteristicChanged(g, c, v); }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(WRITE)) main.post(() -> receive(frame));
        }
    }

    private void receive(byte[] f) {
        if (mute || shadowOf(gatt).isClosed() || !shadowOf(gatt).isConnected()) return;
        byte[] payload = Arrays.copyOfRange(f, 9, 9 + (ByteBuffer.wrap(f, 7, 2).getShort() & 0xffff));
        if (generation == 1) receiveV1(f[4], payload); else receiveV2(payload);
        received++;
    }

    // ---- generation 1: challenge and answer, keys from EncryptUtils.prf (the app's derivation) ----

    private void receiveV1(byte type, byte[] p) {
        byte[] key16 = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        if (type == 1 && p[0] == 1) {
            int n = p[33];
            byte[] rndPhone = AESUtils.decrypt(Arrays.copyOfRange(p, 34, 34 + n), key16, new byte[16]);
            byte[] rndBike = random(32);
            checkRandom = random(16);
            secret = EncryptUtils.prf(key.getBytes(StandardCharsets.UTF_8), rndPhone, rndBike);
            byte[] check = AESUtils.encrypt(checkRandom, secret.get("WriteKeyBike"), secret.get("IVBike"));
            send(v1Frame(1, concatAll(new byte[]{32}, AESUtils.encrypt(rndBike, key16, new byte[16]),
                    Arrays.copyOf(AESUtils.sha256_HMAC(rndBike, key16), 8), new byte[]{(byte) check.length}, check)));
        } else if (type == 1 && p[0] == 2 && secret != null) {
            byte[] enc = Arrays.copyOfRange(p, 2, 2 + p[1]);
            authed = Arrays.equals(AESUtils.sha256_HMAC(enc, secret.get("HMACKeyPhone")), Arrays.copyOfRange(p, 2 + p[1], 34 + p[1]))
                    && Arrays.equals(AESUtils.decrypt(enc, secret.get("WriteKeyPhone"), secret.get("IVPhone")), checkRandom);
        } else if (type == 3 && authed) {
            byte[] enc = Arrays.copyOf(p, p.length - 32);
            if (!Arrays.equals(AESUtils.sha256_HMAC(enc, secret.get("HMACKeyPhone")), Arrays.copyOfRange(p, p.length - 32, p.length))) return;
            byte[] d = AESUtils.decrypt(enc, secret.get("WriteKeyPhone"), counterIv(received));
            byte result = d[2] == 1 ? command(d[20], d[21]) : 0;
            byte[] answer = concatAll(Arrays.copyOf(d, 21), new byte[]{result}, state);
            send(v1Frame(3, AESUtils.encrypt(answer, secret.get("WriteKeyBike"), counterIv(sent++))));
        }
    }

    private static byte[] v1Frame(int type, byte[] payload) {
        return concatAll(new byte[]{0x26, 0x26, 1, 0, (byte) type, 1, 2}, ByteBuffer.allocate(2).putShort((short) payload.length).array(), payload);
    }

    private static byte[] counterIv(int counter) {
        return ByteBuffer.allocate(16).putInt(counter).array();
    }

    // ---- generations 2 and 3: fixed key, HMAC over the hex of the cipher ----

    private void receiveV2(byte[] p) {
        byte[] enc = Arrays.copyOf(p, p.length - 32);
        if (!Arrays.equals(AESUtils.sha256_HMAC_String(Utils.bytes2HexString(enc), HMAC_KEY), Arrays.copyOfRange(p, p.length - 32, p.length))) return;
        byte[] plain = AESUtils.decrypt(enc, Constant.aesKey, Constant.aesIv);
        byte code = plain[9];
        String user = new String(Arrays.copyOfRange(plain, 10, 42), StandardCharsets.UTF_8).replace("\0", "");
        boolean ok;
        if (code == 1 || code == 2) {
            byte[] proof = AESUtils.sha256_HMAC(concatAll(Arrays.copyOfRange(plain, 10, 42), Arrays.copyOf(plain, 2)),
                    key.getBytes(StandardCharsets.UTF_8));
            ok = authed = Arrays.equals(proof, Arrays.copyOfRange(plain, 42, 74));
        } else if (code == 3) {
            if (authed) shared.add(user);
            ok = authed;
        } else if (code == 4) {
            ok = authed && shared.remove(user);
        } else {
            sendV2(concatAll(Arrays.copyOf(plain, 9), new byte[]{0x40, 0, plain[11], plain[12]}, application(plain)));
            return;
        }
        sendV2(concatAll(Arrays.copyOf(plain, 9), new byte[]{code, (byte) (ok ? 1 : 0)}));
    }

    /** result byte and data for an application request: 40 | 00 | kind | id | parameter... */
    private byte[] application(byte[] plain) {
        int kind = plain[11], id = plain[12];
        byte[] parameter = Arrays.copyOfRange(plain, 13, plain.length);
        byte result = authed ? 0 : (byte) 1;
        if (authed && kind == 1) result = command((byte) id, parameter[0]);
        if (authed && kind == 2 && id >= 0 && id < 5)
            settings[id] = parameter.length == 2 ? ByteBuffer.wrap(parameter).getShort() : parameter[0];
        if (authed && kind == 4 && id > 0 && id < 6) sensing[id] = parameter[0];
        byte[] data = kind == 1 || kind == 3 ? state : ByteBuffer.allocate(10).putShort(settings[1]).putShort(settings[2])
                .put((byte) settings[4]).put(Arrays.copyOfRange(sensing, 1, 6)).array();
        return concatAll(new byte[]{result}, data);
    }

    private void sendV2(byte[] plain) {
        byte[] enc = AESUtils.encrypt(plain, Constant.aesKey, Constant.aesIv);
        send(concatAll(new byte[]{0x26, 0x26}, enc, AESUtils.sha256_HMAC_String(Utils.bytes2HexString(enc), generation == 2 ? "YOUR_HMAC_KEY" : HMAC_KEY)));
    }

    // ---- both ----

    /** Sets a state byte: 0 when done, 2 for an unknown command. */
    private byte command(byte id, byte value) {
        int i = id == 16 ? 4 : id - 1;
        if (i < 0 || i > 4) return 2;
        state[i] = value;
        return 0;
    }

    private void send(byte[] frame) {
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify, frame);
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }
}
