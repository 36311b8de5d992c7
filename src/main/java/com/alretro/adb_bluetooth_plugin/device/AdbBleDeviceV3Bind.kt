/*
 * Runs the bind handshake with one BLE device and hands everything else to a wrapped
 * AdbBleDeviceV2. firstSend writes the bind packet that AdbBle builds from the user id, bluetooth
 * key and serial number. Incoming notifications reach onCharacteristicChanged, which checks an
 * HMAC, decrypts the payload, and then either completes the bind or passes the decoded bytes to
 * the V2 device. Each command method is forwarded unchanged to the V2 device, and the private
 * write reports results to its callbacks and can report CONNECTED to the manager.
 */
package com.alretro.adb_bluetooth_plugin.device

import android.bluetooth.BluetoothAdapter
import com.alretro.adb_bluetooth_plugin.adbUtils.Constant
import com.alretro.adb_bluetooth_plugin.adbUtils.Utils
import com.alretro.adb_bluetooth_plugin.bridge.CallbackHelper
import com.alretro.adb_bluetooth_plugin.bridge.ErrorStatus
import com.alretro.adb_bluetooth_plugin.bridge.FailedCallback
import com.alretro.adb_bluetooth_plugin.bridge.SuccessCallback
import com.alretro.adb_bluetooth_plugin.manager.BleStatus
import com.alretro.adb_bluetooth_plugin.manager.IAdbBleManager
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.example.btInteraction.AESUtils
import com.example.btInteraction.AdbBle

/**
 * BLE绑定邦车
 */
class AdbBleDeviceV3Bind(
    var adbBleDeviceV2: AdbBleDeviceV2,
    private val manager: IAdbBleManager,
    val adbBle: AdbBle,
    val bleDevice: BleDevice,
    private var keyBluetooth: String?,
    private var userId: String?,
    private var type: String?
) : IAdbBleDevice {


    /**
     * 指令计数器
     * 每发送一次指令加1，超过最大值后再设置为0
     */
    private var ivPhoneNumber = 0

    private val TAG = "AdbBleDeviceV3Bind"

    fun getKeyBluetooth(): String? {
        return keyBluetooth
    }

    fun getManager(): IAdbBleManager {
        return manager
    }

    fun getType(): String? {
        return type
    }

    fun getUserId(): String? {
        return userId
    }

    fun setKeyBluetooth(keyBluetooth: String?) {
        this.keyBluetooth = keyBluetooth
    }

    fun setType(type: String?) {
        this.type = type
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }


    /**
     * Counts successful writes; at Int.MAX_VALUE it wraps to 0 rather than overflowing to a
     * negative value.
     */
    private fun ivPhoneNumberAdd() {
        if (ivPhoneNumber < Int.MAX_VALUE) {
            ivPhoneNumber++
        } else {
            ivPhoneNumber = 0
        }
    }

    /**
     * Keeps the serial number within 1..Short.MAX_VALUE: past the maximum it restarts at 1, never
     * 0.
     */
    private fun serialNumberAdd() {
        if (serialNumber < Short.MAX_VALUE) {
            serialNumber++
        } else {
            serialNumber = 1
        }
    }

    /**
     * 包序号
     */
    private var serialNumber: Short = 1

    override fun onCharacteristicChanged(data: ByteArray) {
        Utils.log(
            TAG,
            "onCharacteristicChanged: " + Utils.bytes2HexString(data)
        )
        // Drops the first two bytes (four hex characters), which are the header compared below;
        // what remains is ciphertext hex followed by HMAC hex.
        val payloadHex =
            Utils.intercept(
                Utils.bytes2HexString(data),
                4,
                Utils.bytes2HexString(data).length
            )
        // Only notifications with this two-byte header are processed; any other is ignored and
        // nothing is reported.
        if ((Utils.bytes2HexString(byteArrayOf(data[0], data[1])) == "2626")) {
            try {
                // 最后64个十六进制字符为HMAC
                val hmac = Utils.intercept(payloadHex, payloadHex.length - 64, payloadHex.length)
                Utils.log("HMAC", hmac)
                val strForHmac = Utils.intercept(payloadHex, 0, payloadHex.length - 64)
                Utils.log("result", strForHmac)
                // The HMAC is recomputed over the ciphertext's hex text rather than its raw bytes,
                // and the two are compared as hex strings, so a mismatch returns quietly with no
                // status upload.
                val hmacStr = Utils.bytes2HexString(
                    AESUtils.sha256_HMAC_String(strForHmac, "01234567890123456789012345678912")
                )
                if (hmacStr != hmac) {
                    //校验错误
                    return
                }

                // Only the ciphertext part, without the HMAC, is decrypted, using the AES key and
                // IV from Constant.
                val decrypt =
                    AESUtils.decrypt(Utils.hexStrToByteArray(strForHmac), Constant.aesKey, Constant.aesIv)
                Utils.log("解密后的数据", Utils.bytes2HexString(decrypt))
                // Plaintext byte 9 selects the handling and byte 10 carries the result; a
                // plaintext shorter than 11 bytes throws here and lands in the catch.
                val realControl = byteArrayOf(decrypt[10])
                val realKey = Utils.bytes2HexString(byteArrayOf(decrypt[9]))
                // Key 01 is the bind reply: control 01 completes the bind, and any other value
                // goes to manager.onDestroy with a failure message.
                if (realKey == "01") {
                    if (Utils.bytes2HexString(realControl) == "01") {
                        Utils.log("------------", "onCharacteristicChanged: 绑定握手成功");
                        //蓝牙配对
                        val remoteDevice = BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(bleDevice.mac)
                        // getRemoteDevice looks the device up by its MAC, and createBond only
                        // starts pairing asynchronously; CONNECTED is reported and scanning is
                        // cancelled without waiting for the bond.
                        remoteDevice?.createBond()
                        manager.uploadBleStatus(BleStatus.CONNECTED)
                        BleManager.getInstance().cancelScan()
                    } else {
                        Utils.log("------------", "onCharacteristicChanged: 绑定握手失败")
                        manager.onDestroy("绑定握手失败")
                    }
                } else {
                    // Every other key goes to the V2 device together with the control byte and the
                    // full plaintext.
                    adbBleDeviceV2.realOnCharacteristicChanged(realKey, realControl, decrypt);
                }

            } catch (ex: Exception) {
                // Parse and decryption errors are only logged; no status or callback follows.
                ex.printStackTrace()
                Utils.log("解密数据异常", ex.message)
            }


        }
    }


    /**
     * Success needs no action here, because write itself reports CONNECTED when the written bytes
     * start with the prefix it checks; a failed write ends the session through onDestroy.
     */
    override fun firstSend() {
        /**
         * 手机发送绑定数据
         */
         val data = adbBle.bleBindData(
            userId, keyBluetooth,
            serialNumber.toInt()
        )
        write(data,
            { }, { _, _ ->
                manager.onDestroy("第一次写入绑定数据失败")
            })

    }

    /**
     * Logged as unsupported for this device type, yet still forwarded to the V2 device, which then
     * drives the callbacks.
     */
    override fun command(
        commandId: Int,
        commandParameter: Int,
        success: SuccessCallback,
        failed: FailedCallback
    ) {
        Utils.log(TAG, "command 邦车不支持的指令")
        adbBleDeviceV2.command(commandId, commandParameter, success, failed)
    }

    override fun inquireFromTbox(success: SuccessCallback, failed: FailedCallback) {
        adbBleDeviceV2.inquireFromTbox(success, failed)

        Utils.log(TAG, "inquireFromTbox 邦车不支持的指令")
    }

    override fun bluetoothSeetingQuery(success: SuccessCallback, failed: FailedCallback) {
        Utils.log(TAG, "bluetoothSeetingQuery 邦车不支持的指令")
        adbBleDeviceV2.bluetoothSeetingQuery(success, failed)
    }

    override fun autoSeeting(
        commandId: Int,
        commandParameter: Int,
        success: SuccessCallback,
        failed: FailedCallback
    ) {
        Utils.log(TAG, "autoSeeting 邦车不支持的指令")
        adbBleDeviceV2.autoSeeting(commandId, commandParameter, success, failed)
    }

    override fun autosensing(
        commandId: Int,
        commandParameter: Int,
        success: SuccessCallback,
        failed: FailedCallback
    ) {
        Utils.log(TAG, "autosensing 邦车不支持的指令")
        adbBleDeviceV2.autosensing(commandId, commandParameter, success, failed)
    }

    override fun usershare(
        uuid: String,
        success: SuccessCallback,
        failed: FailedCallback
    ) {
        Utils.log(TAG, "usershare 邦车不支持的指令")
        adbBleDeviceV2.usershare(uuid, success, failed)
    }

    override fun unshare(
        uuid: String,
        success: SuccessCallback,
        failed: FailedCallback
    ) {
        Utils.log(TAG, "unshare 邦车不支持的指令")
        adbBleDeviceV2.unshare(uuid, success, failed)
    }


    //特征写入
    private fun write(
        data: ByteArray,
        success: SuccessCallback,
        failed: FailedCallback
    ) {
        try {
            // Targets the manager's write service and characteristic; the false argument asks
            // FastBle not to split data into packets.
            BleManager.getInstance().write(
                bleDevice,
                manager.writeServiceUUid,
                manager.writeUUid, data, false, object : BleWriteCallback() {

                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        Utils.log(
                            TAG,
                            "onWriteSuccess: " + Utils.bytes2HexString(justWrite)
                        )

                        // The 18-character hex literal below covers nine bytes, the length taken
                        // from the start of the written data here.
                        Utils.log(
                            TAG,
                            "onWriteSuccess123: " + Utils.bytes2HexString(
                                Utils.subByteArray(
                                    justWrite,
                                    0,
                                    9
                                )
                            )
                        )

                        //绑定数据写入成功后直接上报已连接
                        if (Utils.bytes2HexString(
                                Utils.subByteArray(
                                    justWrite,
                                    0,
                                    9
                                )
                            ) == "25250100010101008E"
                        ) {
                            manager.uploadBleStatus(BleStatus.CONNECTED)
                        }

                        // The counter advances only on a successful write, and before the success
                        // callback runs.
                        ivPhoneNumberAdd()
                        CallbackHelper.invokeSuccess(success)
                    }

                    // A failure reported by FastBle and an exception thrown while starting the
                    // write both reach the caller as IO_EXCEPTION.
                    override fun onWriteFailure(exception: BleException) {
                        Utils.log(TAG, "onWriteFailure: $exception")
                        CallbackHelper.invokeFailed(failed, ErrorStatus.IO_EXCEPTION)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            CallbackHelper.invokeFailed(failed, ErrorStatus.IO_EXCEPTION)
        }
    }


}
