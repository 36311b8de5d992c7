// Stands in for AdbBle of the vehicle BLE module's protocol library (com.example.btInteraction), which is not
// served. Written from its callers (the plugin's devices V1, V2, V3Bind): it builds the frames the phone writes
// and turns the vehicle's answers into the JSON the devices parse ({commandId|command, result, dataresult}).
//
// Frames the phone writes: 25 25 | 01 00 | type | 01 | 01 | length (2 bytes) | payload (length bytes).
// type 01 = handshake (connection, bind and check frames; payload always 142 bytes, so these frames start with
// 25250100010101008E), type 03 = application data. Integers are big-endian; texts are UTF-8, zero padded to 32.
// Generation 1 (keys from EncryptUtils.prf; the counters are the devices' ivPhoneNumber / ivBikeNumber):
//   connection payload: 01 | userId(32) | n | AES(key16, zero IV, RNDPhone)(n) | zeros to 142.
//   vehicle's answer (type 01, its own tag, direction 02): n | AES(key16, zero IV, RNDBike)(n)
//     | HMAC(key16, RNDBike)(first 8) | m | AES(WriteKeyBike, IVBike, check random)(m).
//   check payload: 02 | m | AES(WriteKeyPhone, IVPhone, check random)(m) | HMAC(HMACKeyPhone, that)(32) | zeros.
//   application frame: AES(WriteKey, counter IV, data) | HMAC(HMACKeyPhone, cipher)(32) from the phone; the
//     vehicle's application frames (type 03, direction 02) carry the cipher only. Counter IV: the counter
//     (4 bytes) then 12 zero bytes.
//   data: serial(2) | kind(1: 01 command, 02 query) | seconds(4) | zeros to 20 | command(1) | parameter...;
//     the vehicle answers with the same kind and command, then result(1: 0 = success) and its state.
// Generations 2 and 3 (the module's fixed AES key and IV, as adbUtils.Constant holds them; HMAC over the
// upper-case hex of the cipher):
//   frame payload: AES(key, iv, plain) | HMAC(HMAC_KEY, hex(cipher))(32); the vehicle answers 26 26 | cipher | HMAC.
//   plain: serial(2) | seconds(4) | zeros(3) | code(1) | body. Codes: 01 bind, 02 connection (body: userId(32)
//   | HMAC(bluetooth key, userId(32) | serial)(32), zeros to 110 bytes of plain), 03 share, 04 unshare (body:
//   uuid(32)), 40 application (body: 00 | kind | id | parameter...; kinds 1 command, 2 setting, 3 query,
//   4 induction, 5 setting query). Answers: code | 01 success / 00 failure, or 40 | 00 | kind | id | result | data.
// Vehicle state data: search, lock, power, seat, boot (a byte each). Setting data: setting1(2), setting2(2),
// setting4(1), direction1..4 (a byte each), autosensing(1).
package com.example.btInteraction;

import static com.alretro.adb_bluetooth_plugin.adbUtils.BluetoothProtocol.concatAll;

import android.content.Context;

import com.alretro.adb_bluetooth_plugin.adbUtils.Constant;
import com.alretro.adb_bluetooth_plugin.adbUtils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AdbBle {
    private static final String HMAC_KEY = "01234567890123456789012345678912";
    private static final byte KIND_COMMAND = 0x01, KIND_QUERY = 0x02, INQUIRE_STATUS = 0x30;
    private static final String[] STATE = {"search", "lock", "power", "seat", "boot"};
    private static final int HANDSHAKE_LENGTH = 142;

    // ---- generation 1 ----

    public byte[] firstSendData(byte[] userId, byte[] rndPhone, byte[] key16) {
        byte[] enc = AESUtils.encrypt(rndPhone, key16, new byte[16]);
        return frame(0x01, pad(concatAll(new byte[]{0x01}, text32(userId), new byte[]{(byte) enc.length}, enc),
                HANDSHAKE_LENGTH));
    }

    /** RNDBike from the vehicle's handshake answer, or null when it was not made with this key. */
    public byte[] getRNDBike(byte[] data, byte[] key16) {
        int n = data[9] & 0xff;
        if (data.length < 10 + n + 8) return null;
        byte[] rnd = AESUtils.decrypt(Arrays.copyOfRange(data, 10, 10 + n), key16, new byte[16]);
        byte[] mac = Arrays.copyOf(AESUtils.sha256_HMAC(rnd, key16), 8);
        return Arrays.equals(mac, Arrays.copyOfRange(data, 10 + n, 18 + n)) ? rnd : null;
    }

    public byte[] getCheckRNDbike(byte[] data, byte[] writeKeyBike, byte[] ivBike) {
        int at = 18 + (data[9] & 0xff);
        int m = data[at] & 0xff;
        return AESUtils.decrypt(Arrays.copyOfRange(data, at + 1, at + 1 + m), writeKeyBike, ivBike);
    }

    public byte[] check(byte[] rndBike, byte[] writeKeyPhone, byte[] ivPhone, byte[] hmacKeyPhone) {
        byte[] enc = AESUtils.encrypt(rndBike, writeKeyPhone, ivPhone);
        return frame(0x01, pad(concatAll(new byte[]{0x02, (byte) enc.length}, enc,
                AESUtils.sha256_HMAC(enc, hmacKeyPhone)), HANDSHAKE_LENGTH));
    }

    /** The state query; the context is not needed by this replacement. */
    public byte[] inquireFromTbox(Context context, byte[] writeKey, byte[] hmacKey, int iv, short serial) {
        return applicationFrame(writeKey, hmacKey, iv, v1Data(serial, KIND_QUERY, INQUIRE_STATUS, new byte[0]));
    }

    public byte[] sendCommand(byte[] writeKey, byte[] hmacKey, int iv, short serial, byte command, byte[] data) {
        return applicationFrame(writeKey, hmacKey, iv, v1Data(serial, KIND_COMMAND, command, data));
    }

    /** Counter IV of the generation 1 application frames. */
    private static byte[] counterIv(int counter) {
        return ByteBuffer.allocate(16).putInt(counter).array();
    }

    public String getEncryptBikeStatusResult(byte[] data) {
        return result(null, null, data[21], STATE, data, 22);
    }

    public String getEncryptCommandResult(byte[] data) {
        return result("command", (int) data[20], data[21], STATE, data, 22);
    }

    // ---- generations 2 and 3 ----

    public byte[] bleConnectData(String userId, String keyBluetooth, short serial) {
        return handshake(0x02, userId, keyBluetooth, serial);
    }

    public byte[] bleBindData(String userId, String keyBluetooth, int serial) {
        return handshake(0x01, userId, keyBluetooth, (short) serial);
    }

    public byte[] registUser(String uuid, short serial) {
        return v2Frame(0x03, v2Plain(serial, 0x03, text32(bytes(uuid))));
    }

    public byte[] unRegistUser(String uuid, short serial) {
        return v2Frame(0x03, v2Plain(serial, 0x04, text32(bytes(uuid))));
    }

    public byte[] sencommandSprite(short serial, byte command, byte[] parameter) {
        return application(serial, 1, command, parameter);
    }

    public byte[] blueSeeting(short serial, byte setting, byte[] parameter) {
        return application(serial, 2, setting, parameter);
    }

    public byte[] carQuery(short serial) {
        return application(serial, 3, (byte) 0, new byte[0]);
    }

    public byte[] inductionLock(short serial, byte direction, byte[] parameter) {
        return application(serial, 4, direction, parameter);
    }

    public byte[] blueseetingSeetingQuery(short serial) {
        return application(serial, 5, (byte) 0, new byte[0]);
    }

    /** The answers below take the hex of the vehicle's application data, from its code byte 40 on. */
    public String getcommandResult(String hex) {
        byte[] r = Utils.hexStrToByteArray(hex);
        return result("commandId", (int) r[3], r[4], STATE, r, 5);
    }

    /** Settings are answered as one group: commandId is the kind, 2. */
    public String getseetingResult(String hex) {
        byte[] r = Utils.hexStrToByteArray(hex);
        return result("commandId", (int) r[2], r[4], null, r, 5);
    }

    public String getQueryResult(String hex) {
        byte[] r = Utils.hexStrToByteArray(hex);
        return result("commandId", (int) r[2], r[4], STATE, r, 5);
    }

    public String getAutoSensingResult(String hex) {
        byte[] r = Utils.hexStrToByteArray(hex);
        return result("commandId", (int) r[3], r[4], null, r, 5);
    }

    public String getSeetingQueryResult(String hex) {
        byte[] r = Utils.hexStrToByteArray(hex);
        return result("commandId", (int) r[2], r[4], null, r, 5);
    }

    // ---- helpers ----

    private static String result(String idKey, Integer id, byte code, String[] names, byte[] d, int at) {
        try {
            JSONObject o = new JSONObject();
            if (idKey != null) o.put(idKey, id);
            o.put("result", code == 0 ? "success" : "fail");
            if (code != 0) {
                o.put("dataresult", "error " + code);
                return o.toString();
            }
            JSONObject data = new JSONObject();
            if (names != null) {
                for (int i = 0; i < names.length; i++) data.put(names[i], d[at + i]);
            } else {
                ByteBuffer b = ByteBuffer.wrap(d, at, 10);
                data.put("setting1", b.getShort()).put("setting2", b.getShort()).put("setting4", b.get());
                for (int i = 1; i <= 4; i++) data.put("direction" + i, b.get());
                data.put("autosensing", b.get());
            }
            o.put("dataresult", data.toString());
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] handshake(int code, String userId, String key, short serial) {
        byte[] user = text32(bytes(userId));
        byte[] proof = AESUtils.sha256_HMAC(concatAll(user, ByteBuffer.allocate(2).putShort(serial).array()),
                bytes(key));
        return v2Frame(0x01, pad(v2Plain(serial, code, concatAll(user, proof)), HANDSHAKE_LENGTH - 32));
    }

    private static byte[] application(short serial, int kind, byte id, byte[] parameter) {
        return v2Frame(0x03, v2Plain(serial, 0x40, concatAll(new byte[]{0, (byte) kind, id}, parameter)));
    }

    private static byte[] v2Plain(short serial, int code, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(10 + body.length);
        b.putShort(serial).putInt(seconds()).put(new byte[3]).put((byte) code).put(body);
        return b.array();
    }

    private static byte[] v2Frame(int type, byte[] plain) {
        byte[] enc = AESUtils.encrypt(plain, Constant.aesKey, Constant.aesIv);
        return frame(type, concatAll(enc, AESUtils.sha256_HMAC_String(Utils.bytes2HexString(enc), HMAC_KEY)));
    }

    private static byte[] v1Data(short serial, byte kind, byte command, byte[] parameter) {
        ByteBuffer b = ByteBuffer.allocate(21 + parameter.length);
        b.putShort(serial).put(kind).putInt(seconds()).put(new byte[13]).put(command).put(parameter);
        return b.array();
    }

    private static byte[] applicationFrame(byte[] writeKey, byte[] hmacKey, int iv, byte[] data) {
        byte[] enc = AESUtils.encrypt(data, writeKey, counterIv(iv));
        return frame(0x03, concatAll(enc, AESUtils.sha256_HMAC(enc, hmacKey)));
    }

    private static byte[] frame(int type, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(9 + payload.length);
        b.put(new byte[]{0x25, 0x25, 0x01, 0x00, (byte) type, 0x01, 0x01}).putShort((short) payload.length).put(payload);
        return b.array();
    }

    private static int seconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] text32(byte[] text) {
        return pad(text == null ? new byte[0] : Arrays.copyOf(text, Math.min(text.length, 32)), 32);
    }

    private static byte[] pad(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }
}
