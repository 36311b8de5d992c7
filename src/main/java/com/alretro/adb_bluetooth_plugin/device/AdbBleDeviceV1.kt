/*
 * Runs an encrypted command session with a first-generation BLE vehicle module. The calls must
 * come in order. firstSend sends the phone random. The vehicle's type 0x01 reply reaches
 * onCharacteristicChanged, which calls check. check derives mapSecret and answers the challenge.
 * Once mapSecret is set, inquireFromTbox and command can send encrypted requests. Every outgoing
 * packet goes through write, which advances ivPhoneNumber only on a confirmed write. The request
 * methods advance serialNumber themselves. Incoming notifications are reassembled into frames,
 * decrypted with ivBikeNumber, and routed to the cached status-query callbacks or to the
 * per-command callback maps.
 */
package com.alretro.adb_bluetooth_plugin.device

import android.text.TextUtils
import com.alretro.adb_bluetooth_plugin.adbUtils.BluetoothProtocol
import com.alretro.adb_bluetooth_plugin.adbUtils.Constant
import com.alretro.adb_bluetooth_plugin.adbUtils.EncryptUtils
import com.alretro.adb_bluetooth_plugin.adbUtils.Utils
import com.alretro.adb_bluetooth_plugin.bridge.CallbackHelper
import com.alretro.adb_bluetooth_plugin.bridge.ErrorStatus
import com.alretro.adb_bluetooth_plugin.manager.BleStatus
import com.alretro.adb_bluetooth_plugin.manager.IAdbBleManager
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.example.btInteraction.AdbBle
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Calendar

/**
 * One instance holds the whole session state for one device. keyBluetooth is cut to its first 16
 * bytes and used as the key for both the first packet and the challenge check. userId is sent as
 * bytes in the first packet.
 */
class AdbBleDeviceV1(
    val manager: IAdbBleManager,
    val adbBle: AdbBle,
    val bleDevice: BleDevice, var keyBluetooth: String?, var userId: String?, var type: String?) : IAdbBleDevice {

    private val TAG = "AdbBleDeviceV1"

    // 接收数据包缓冲区
    private var byteBuffer: ByteArray? = null

    //协议计算参数中与蓝牙模块通信的指令序列号
    private var serialNumber: Short = 1
    //协议计算参数中与蓝牙模块通信的IV内容
    private var ivPhoneNumber = 0

    //协议计算参数中与车辆端通信的IV内容
    private var ivBikeNumber = -1

    //协议计算参数中共享密钥计算随机数
    private var RNDPhone = byteArrayOf(
        0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x10, 0x11, 0x12, 0x13, 0x14,
        0x15, 0x16, 0x17, 0x18, 0x19, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28
    )

    //协议计算参数中共享密钥计算随机数
    private var RNDBike: ByteArray? = null

    //协议计算参数中共享密钥
    private var mapSecret: Map<String, ByteArray>? = null

    private val commandSerialNumbers: MutableMap<Int, Short> = LinkedHashMap()

    //缓存状态查询及车控命令Callback
    private var statusQuerySuccessCallback: ((Map<String, Any>) -> Unit)? = null
    private var statusQueryFailedCallback: ((String, String) -> Unit)? = null
    /**
     * Pending command callbacks are keyed by commandId. Sending the same id again before its
     * result arrives replaces the earlier pair. Both maps are cleared for an id only when a
     * matching result is handled.
     */
    private var mCommandSuccessCallbackMap: MutableMap<Int, (Map<String, Any>) -> Unit> =
            LinkedHashMap()
    private var mCommandFailedCallbackMap: MutableMap<Int, (String, String) -> Unit> =
            LinkedHashMap()

    /**
     * The fresh RNDPhone stored here is reused later by check as an input to prf. So this must run
     * before the vehicle's 0x01 reply arrives, and it must not run again between that reply and
     * check. The outcome of the write is ignored.
     */
    override fun firstSend() {
        Utils.log("onMtuChanged","after onMtuChanged ,first send " +
                "userId is $userId")
        // The random buffer takes its length from the current RNDPhone, which starts at 28 bytes.
        // handleProtocolParam then combines it with the current epoch time in seconds.
        val randomBytes = ByteArray(RNDPhone.size)
        SecureRandom().nextBytes(randomBytes)
        RNDPhone =
                BluetoothProtocol.handleProtocolParam((Calendar.getInstance().timeInMillis / 1000).toInt(), randomBytes)
        val firstSend: ByteArray = adbBle.firstSendData(
                userId?.toByteArray(),
                RNDPhone,
                Utils.subByteArray(keyBluetooth?.toByteArray(), 0, 16)
        )
        write(firstSend, {}, { _, _ -> })
    }

    override fun inquireFromTbox(
            success: ((Map<String, Any>) -> Unit),
            failed: ((String, String) -> Unit)
    ) {

        // If no challenge has completed, mapSecret is null. The method then fails with
        // BLUETOOTH_DISCONNECT and returns before serialNumber is advanced.
        mapSecret?.let { encryptprotocolMap ->
            val byteStatus = adbBle.inquireFromTbox(
                    manager.application,
                    encryptprotocolMap["WriteKeyPhone"],
                    encryptprotocolMap["HMACKeyPhone"],
                    ivPhoneNumber, serialNumber
            )
            // The callbacks are cached only after the write succeeds. A later query overwrites
            // them. They stay cached after a result arrives, so later status frames reuse them.
            write(byteStatus, {
                //缓存状态查询Callback
                statusQuerySuccessCallback = success
                statusQueryFailedCallback = failed
            }, failed)
        } ?: return CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISCONNECT)

        //递增序列号
        serialNumberAdd()
    }

    /**
     * The first-generation module has no such instruction. This method, and the similar ones
     * below, fail at once with INVALID_ACTION and write nothing.
     */
    override fun bluetoothSeetingQuery(
            success: ((Map<String, Any>) -> Unit),
            failed: ((String, String) -> Unit)
    ) {
        Utils.log(TAG, "bluetoothSeetingQuery 一代模块不支持的指令")
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun autoSeeting(
            commandId: Int,
            commandParameter: Int,
            success: ((Map<String, Any>) -> Unit),
            failed: ((String, String) -> Unit)
    ) {
        Utils.log(TAG, "autoSeeting 一代模块不支持的指令")
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun autosensing(
            commandId: Int,
            commandParameter: Int,
            success: ((Map<String, Any>) -> Unit),
            failed: ((String, String) -> Unit)
    ) {
        Utils.log(TAG, "autosensing 一代模块不支持的指令")
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun usershare(
            uuid: String,
            success: ((Map<String, Any>) -> Unit),
            failed: ((String, String) -> Unit)
    ) {
        Utils.log(TAG, "usershare 一代模块不支持的指令")
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun unshare(
            uuid: String,
            success: ((Map<String, Any>) -> Unit),
            failed: ((String, String) -> Unit)
    ) {
        Utils.log(TAG, "unshare 一代模块不支持的指令")
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    /**
     * Maps commandId to a protocol byte: 1 is search, 2 lock, 3 power, 4 seat lock and 16 boot
     * lock. Any other id falls back to commandCarLock. For example, commandId 3 with parameter 5
     * sends commandCarPower with data 0x01.
     */
    override fun command(
            commandId: Int,
            commandParameter: Int,
            success: ((Map<String, Any>) -> Unit),
            failed: ((String, String) -> Unit)
    ) {
        try {
            var command: Byte = Constant.commandCarLock
            Utils.log(TAG, "一代车控制， command is $commandId , param is $commandParameter")
            commandSerialNumbers[commandId] = serialNumber
            when (commandId) {
                1 -> {
                    command = Constant.commandCarSearch
                }
                2 -> {
                    command = Constant.commandCarLock
                }
                3 -> {
                    command = Constant.commandCarPower
                }
                4 -> {
                    command = Constant.commandSeatLock
                }
                16 -> {
                    command = Constant.commandBootLock
                }
            }
            var data = byteArrayOf(0x00)
            // Any nonzero parameter is sent as 0x01 and zero as 0x00. For commandId -2 the data is
            // 0x00 whatever the parameter.
            if (commandId != -2 && commandParameter == 0) {
                data = byteArrayOf(0x00)
            } else if (commandId != -2) {
                data = byteArrayOf(0x01)
            } else {
                data = byteArrayOf(0x00)
            }
            // The packet is built with the phone write and HMAC keys, the current ivPhoneNumber
            // and the current serialNumber. The write itself is asynchronous, so serialNumber
            // advances on every attempt. ivPhoneNumber advances only when write confirms.
            val send = adbBle.sendCommand(
                    mapSecret?.get("WriteKeyPhone"),
                    mapSecret?.get("HMACKeyPhone"),
                    ivPhoneNumber,
                    serialNumber,
                    command,
                    data
            )
            write(send, {
                mCommandSuccessCallbackMap[commandId] = success
                mCommandFailedCallbackMap[commandId] = failed
            }, failed)
            //递增序列号
            serialNumberAdd()
        } catch (e: Exception) {
            // Any exception thrown while building or sending is reported as a generic ERROR.
            CallbackHelper.invokeFailed(failed, ErrorStatus.ERROR)
        }
    }

    /**
     * 读一代通道的原始数据
     * @param data ByteArray
     */
    override fun onCharacteristicChanged(data: ByteArray) {
        Utils.log(TAG, "onCharacteristicChanged: " + Utils.bytes2HexString(data))
        var decipherResult = data
        // A notification that starts with appTag begins a new frame, so any partial frame still
        // buffered is discarded. Otherwise the notification is appended to the buffer.
        if (byteArrayOf(data[0], data[1]).contentEquals(Constant.appTag)) {
            byteBuffer = null
        }
        byteBuffer = if (byteBuffer == null) {
            data
        } else {
            BluetoothProtocol.concatAll(byteBuffer!!, data)
        }
        byteBuffer?.let {
            decipherResult = it
        }
        // Bytes 7 and 8 hold the payload length, and the full frame is that length plus a 9-byte
        // header. For example, if they decode to 20, the method waits until at least 29 bytes are
        // buffered.
        val lengthData: ByteArray =
                byteArrayOf(decipherResult[7], decipherResult[8])
        val length: Int = Utils.bytes2Int(lengthData) + 9
        if (length > decipherResult.size) {
            return
        }
        // The frame is complete, so the buffer is cleared. Any bytes beyond the declared length
        // are dropped with it.
        byteBuffer = null
        // Byte 4 is the frame type: 0x01 carries the vehicle challenge and 0x03 carries encrypted
        // application data. Other types are ignored.
        when (decipherResult[4]) {
            0x01.toByte() -> {
                //获取车端随机数结果 ，校验（挑战应答）
                check(decipherResult)
            }
            0x03.toByte() -> {
                // ivBikeNumber starts at -1, so the first encrypted frame is decrypted with 0. It
                // is incremented before decryption, so a frame that fails to decrypt still uses up
                // one counter value.
                try {
                    //函数执行时，让其序列号+1
                    ivBikeNumber++
                    Utils.log(
                            "接收序列号：",
                    "$ivBikeNumber"
                    )
                    //蓝牙解密应用层数据，data : bikeStatus或command结果
                    val data = BluetoothProtocol.getApplicationData(
                            decipherResult,
                            mapSecret!!["WriteKeyBike"],
                            ivBikeNumber
                    )
                    val dataString = Utils.bytes2HexString(data)
                    Utils.log(TAG, "解密后的应用层数据: $dataString")
                    // Byte 2 separates query results from command results. A query result counts
                    // as a status reply only when byte 20 equals commandInquireStatus.
                    when (data[2]) {
                        Constant.dataQuery -> {
                            if (data[20] == Constant.commandInquireStatus) {
                                //获取车辆状态查询结果
                                getEncryptBikeStatusResult(
                                        data, {
                                    // The decoded dataresult string goes to the cached query
                                    // callback, if there is one. It is always uploaded to the
                                    // manager, including status that arrives with no pending
                                    // query.
                                    statusQuerySuccessCallback?.let { success ->
                                        CallbackHelper.invokeSuccess(success, null, it)
                                    }
                                    //业务回传车辆状态
                                    manager.uploadBleIndicateData(it)
                                }, failed = { code, msg ->
                                    statusQueryFailedCallback?.invoke(code, msg)
                                })
                            }
                        }
                        Constant.command -> {
                            //一代设备通道读取的车控回调
                            getEncryptCommandResult(data)
                        }
                    }
                } catch (e: Exception) {
                    // Decryption or parsing errors, including a missing mapSecret, are only
                    // logged. No callback is invoked.
                    Utils.log("解析发生错误", e.message)
                }
            }
        }
    }

    /**
     * 车辆端随机数校验
     */
    private fun check(data: ByteArray) {
        // Parses the vehicle random with the 16-byte key. If that fails, the manager tears the
        // session down through onDestroy.
        try {
            RNDBike = adbBle.getRNDBike(data, Utils.subByteArray(keyBluetooth?.toByteArray(), 0, 16))
            if (RNDBike == null) {
                Utils.log(
                        "connectFail",
                "check: 车辆端随机数解析失败"
                )
                manager.onDestroy("车辆端随机数解析失败")
                return
            }
            // prf combines the key, RNDPhone and RNDBike into named keys and IVs. The phone-side
            // and bike-side keys below are looked up from this map.
            mapSecret = EncryptUtils.prf(keyBluetooth?.toByteArray(), RNDPhone, RNDBike)
            mapSecret?.let { encryptprotocolMap ->
                val rndbike = adbBle.getCheckRNDbike(
                        data,
                        encryptprotocolMap["WriteKeyBike"],
                        encryptprotocolMap["IVBike"]
                )
                // The vehicle's random is decrypted with the bike key and IV, then sent back
                // encrypted with the phone keys. This completes the challenge-response. The result
                // of that write is ignored.
                val checkData = adbBle.check(

                    rndbike,
                        encryptprotocolMap["WriteKeyPhone"],
                        encryptprotocolMap["IVPhone"],
                        encryptprotocolMap["HMACKeyPhone"]
                )
                write(checkData, {}, { _, _ -> })
            }
        } catch (e: Exception) {
            Utils.log(
                    "connectFail",
            "车辆端随机数解析异常: " + e.message
            )
            manager.onDestroy("车辆端随机数解析异常")
        }
    }

    /**
     * 车辆状态查询结果
     * @param data ByteArray
     * @param failed Function2<String, String, Unit>
     * @param success Function1<String, Unit>
     */
    private fun getEncryptBikeStatusResult(
            data: ByteArray,
            success: (String) -> Unit,
            failed: (String, String) -> Unit
    ) {
        // Expects JSON with "result" and "dataresult". "success" calls success with dataresult.
        // Any other or empty result calls failed with code "10".
        val encryptProtocolMap = adbBle.getEncryptBikeStatusResult(data)
        try {
            val obj = JSONObject(encryptProtocolMap)

            if (!TextUtils.isEmpty(obj.getString("result"))) {
                if (obj.getString("result") == "success") {
                    success(obj.getString("dataresult"))
                    Utils.log(
                            TAG,
                            "查询SUCCESS         : " + obj.getString("dataresult")
                    )
                } else {
                    failed("10", obj.getString("dataresult"))
                    Utils.log(
                            TAG,
                            "查询ERROR         : " + obj.getString("dataresult")
                    )
                }
            } else {
                failed("10", obj.getString("dataresult"))
                Utils.log(
                        TAG,
                        "查询失败         : " + obj.getString("dataresult")
                )
            }
        } catch (ex: JSONException) {
            // A JSONException, such as a missing key, is only printed. Neither callback runs, so
            // the caller gets no reply for that frame.
            ex.printStackTrace()
        }
    }

    /**
     * The reply's "command" field, or -100 when it is absent, selects which pending callbacks
     * answer. After one callback runs, both map entries for that id are removed, so each command
     * is answered at most once.
     */
    private fun getEncryptCommandResult(data: ByteArray) {
        val encryptProtocolMap = adbBle.getEncryptCommandResult(data)
        try {
            val obj = JSONObject(encryptProtocolMap)
            if (!TextUtils.isEmpty(obj.getString("result"))) {
                val command = obj.optInt("command", -100)
                if (obj.getString("result") == "success") {
                    Utils.log(
                            TAG,
                            "控制SUCCESS         : " + obj.getString("dataresult")
                    )
                    mCommandSuccessCallbackMap[command]?.let {
                        CallbackHelper.invokeSuccess(it, null, obj.getString("dataresult"))
                        mCommandSuccessCallbackMap.remove(command)
                        mCommandFailedCallbackMap.remove(command)
                    }
                } else {
                    Utils.log(
                            TAG,
                            "控制ERROR         : " + obj.getString("dataresult")
                    )
                    // A failed result reports ErrorStatus.ERROR rather than passing on dataresult.
                    // A result with no pending callback is only logged.
                    mCommandFailedCallbackMap[command]?.let { failed ->
                        CallbackHelper.invokeFailed(failed, ErrorStatus.ERROR)
                        mCommandSuccessCallbackMap.remove(command)
                        mCommandFailedCallbackMap.remove(command)
                    }

                }
            } else {
                Utils.log(
                        TAG,
                        "控制失败"
                )
            }
        } catch (ex: JSONException) {
            Utils.log(
                TAG,
                "控制异常"
            )
            ex.printStackTrace()
        }
    }

    /**
     * 写特征值封装
     * @param data ByteArray
     */
    private fun write(data: ByteArray, success: (Map<String, Any?>) -> Unit, failed: (String, String) -> Unit) {
        // Writes the whole packet in one call to the manager's write service and characteristic.
        // On success it reports CONNECTED when the first nine bytes equal the fixed header checked
        // below. It then advances the IV counter and runs the caller's success callback.
        BleManager.getInstance().write(bleDevice,
                manager.writeServiceUUid,
                manager.writeUUid,data , false,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                        Utils.log(TAG, "onWriteSuccess: " + Utils.bytes2HexString(justWrite))
                        Utils.log(TAG, "onWriteSuccess123: " + Utils.bytes2HexString(Utils.subByteArray(justWrite, 0, 9)))
                        //写入的包头匹配时上报已连接
                        if(Utils.bytes2HexString(Utils.subByteArray(justWrite, 0, 9)).equals("25250100010101008E")){
                            manager.uploadBleStatus(BleStatus.CONNECTED)
                        }
                        // The IV counter advances only on confirmed writes. After a failed write,
                        // the next packet is built with the same ivPhoneNumber.
                        ivPhoneNumberAdd()
                        CallbackHelper.invokeSuccess(success)
                    }

                    override fun onWriteFailure(exception: BleException) {
                        Utils.log(TAG, "onWriteFailure: $exception")
                        // Write failures are reported as IO_EXCEPTION. Neither ivPhoneNumber nor
                        // any cached callback changes.
                        CallbackHelper.invokeFailed(failed, ErrorStatus.IO_EXCEPTION)
                    }
                })
    }

    private fun ivPhoneNumberAdd() {
        // When the counter reaches Int.MAX_VALUE it wraps to 0 rather than overflowing to a
        // negative value.
        if (ivPhoneNumber < Int.MAX_VALUE) {
            ivPhoneNumber++
        } else {
            ivPhoneNumber = 0
        }
    }

    //递增序列号
    private fun serialNumberAdd() {
        // The serial counter runs from 1 to Short.MAX_VALUE (32767) and then wraps back to 1, so
        // it is never 0 or negative.
        if (serialNumber < Short.MAX_VALUE) {
            serialNumber++
        } else {
            serialNumber = 1
        }
    }
}
