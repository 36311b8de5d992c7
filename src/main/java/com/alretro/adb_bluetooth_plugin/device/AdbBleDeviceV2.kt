/*
 * Drives one BLE device through FastBle by pairing outgoing request frames with the encrypted
 * replies that come back later. Each public request builds a frame with AdbBle and sends it
 * through write. Once FastBle acknowledges the write, the caller's callbacks are parked in a
 * single field or in an Int-keyed map. Replies arrive in onCharacteristicChanged, which checks the
 * 2626 header and the HMAC and then decrypts the frame. realOnCharacteristicChanged routes each
 * reply by type to handshake handling, share results or one of five result parsers, and these
 * complete the parked callback. serialNumber goes into every frame, but only the control, setting
 * and autosensing requests advance it.
 */
package com.alretro.adb_bluetooth_plugin.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.text.TextUtils
import com.alretro.adb_bluetooth_plugin.adbUtils.Constant
import com.alretro.adb_bluetooth_plugin.adbUtils.Utils
import com.alretro.adb_bluetooth_plugin.bridge.CallbackHelper
import com.alretro.adb_bluetooth_plugin.bridge.ErrorStatus
import com.alretro.adb_bluetooth_plugin.manager.BleStatus
import com.alretro.adb_bluetooth_plugin.manager.IAdbBleManager
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.example.btInteraction.AESUtils
import com.example.btInteraction.AdbBle
import org.json.JSONException
import org.json.JSONObject

/**
 * 二代设备控制类
 */
class AdbBleDeviceV2(
    val manager: IAdbBleManager,
    val adbBle: AdbBle,
    val bleDevice: BleDevice,
    var keyBluetooth: String?,
    var userId: String?,
    var type: String?,
) : IAdbBleDevice {

    private val TAG = "AdbBleDeviceV2"

    // 序列号
    private var serialNumber: Short = 1

    /**
     * Counts acknowledged writes. ivPhoneNumberAdd raises it on each onWriteSuccess and wraps it
     * back to 0.
     */
    private var ivPhoneNumber = 0

    // 蓝牙连接状态
    private var ConnectStatus: Int = 0

    /**
     * Pending control callbacks, keyed by the caller's commandId. An entry is added after the
     * write is acknowledged and removed by resultCallback. A second command with the same id, sent
     * before the reply, replaces the earlier pair.
     */
    private val mCommandSuccessCallbackMap = mutableMapOf<Int, (Map<String, Any>) -> Unit>()
    private val mCommandFailedCallbackMap = mutableMapOf<Int, (String, String) -> Unit>()

    /**
     * autoSeeting always stores its callbacks under key 2, whatever commandId it was given.
     * resultCallback therefore completes them only for a reply whose commandId is 2.
     */
    private val mSeetingSuccessCallbackMap = mutableMapOf<Int, (Map<String, Any>) -> Unit>()
    private val mSeetingFailedCallbackMap = mutableMapOf<Int, (String, String) -> Unit>()

    /**
     * Pending autosensing callbacks, keyed by the caller's commandId (1 to 5, or any other id).
     */
    private val mAutosenseSuccessCallbackMap = mutableMapOf<Int, (Map<String, Any>) -> Unit>()
    private val mAutosenseFailedCallbackMap = mutableMapOf<Int, (String, String) -> Unit>()

    /**
     * These four single slots hold the pending share and unshare callbacks. Each new request
     * overwrites the previous one. Reply types "03" and "04" in realOnCharacteristicChanged read
     * them.
     */
    private var userShareSuccessCallback: ((Map<String, Any>) -> Unit)? = null

    private var userShareFailedCallback: ((String, String) -> Unit)? = null

    private var userUnShareSuccessCallback: ((Map<String, Any>) -> Unit)? = null

    private var userUnShareFailedCallback: ((String, String) -> Unit)? = null

    /**
     * The query callbacks are never cleared after a reply. Every later query reply completes them
     * again, including replies nobody asked for.
     */
    private var statusQueryFailedCallback: ((String, String) -> Unit)? = null
    private var statusQuerySuccessCallback: ((Map<String, Any>) -> Unit)? = null


    /**
     * Settings query callbacks, completed by reply type 40 with selector 5. Like the status query
     * slots, they stay set after use.
     */
    private var mBluetoothSeetingQuerySuccessCallback: ((Map<String, Any>) -> Unit)? = null
    private var mBluetoothSeetingQueryFailedCallback: ((String, String) -> Unit)? = null

    /**
     * 发送指令
     */
    private fun write(
        data: ByteArray, success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit,
    ) {
        // Every request goes through here. Passing false turns off FastBle's packet splitting, so
        // the whole frame is sent as one write.
        BleManager.getInstance().write(bleDevice, manager.writeServiceUUid,
            manager.writeUUid, data, false,
            object : BleWriteCallback() {


                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                    Utils.log(TAG, "onWriteSuccess: " + Utils.bytes2HexString(justWrite))

                    // Only a frame whose first nine bytes, as hex, equal the fixed pattern below
                    // makes the write report CONNECTED to the manager.
                    Utils.log(TAG,"onWriteSuccess123: " + Utils.bytes2HexString(Utils.subByteArray(justWrite, 0, 9)))
                    //上传连接状态
                    if (Utils.bytes2HexString(
                            Utils.subByteArray(
                                justWrite,
                                0,
                                9
                            )
                        ) == "25250100010101008E"
                    )
                        manager.uploadBleStatus(BleStatus.CONNECTED)
                    ivPhoneNumberAdd()
                    // The success lambda is handed to CallbackHelper. The callers pass lambdas
                    // that park their callbacks, so nothing is parked unless the write succeeds.
                    // The caller's real success callback waits for the device's reply.
                    CallbackHelper.invokeSuccess(success)
                }

                override fun onWriteFailure(exception: BleException) {
                    Utils.log(TAG, "onWriteFailure: $exception")
                    // On a failed write, the caller's failed callback gets IO_EXCEPTION straight
                    // away and nothing is parked.
                    CallbackHelper.invokeFailed(failed, ErrorStatus.IO_EXCEPTION)
                }

            })
    }

    /**
     * 序列号累加
     */
    private fun serialNumberAdd() {
        // Wraps from 32767 back to 1, so the serial never becomes 0 or negative. It is advanced
        // right after a write is started, not when the write is acknowledged.
        if (serialNumber < Short.MAX_VALUE) {
            serialNumber = (serialNumber + 1).toShort()
        } else {
            serialNumber = 1
        }
    }


    override fun firstSend() {
        // Sends the connection frame built from userId and keyBluetooth. Both callbacks are empty,
        // so the outcome shows only through the write-success pattern check and the type "02"
        // handshake reply.
        val writeBytes = adbBle.bleConnectData(userId, keyBluetooth, serialNumber)
        write(writeBytes, { }, { _, _ -> })
    }

    /**
     * 用车分享
     * @param uuid 用户标识
     * @param success 成功回调
     * @param failed 失败回调
     *
     */
    override fun usershare(
        uuid: String,
        success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit,
    ) {
        // Uses the current serialNumber without advancing it. The share result arrives later as
        // reply type "03".
        val data: ByteArray = adbBle.registUser(uuid, serialNumber);
        write(data,
            {
                userShareSuccessCallback = success
                userShareFailedCallback = failed
            },
            failed)
    }

    /**
     * 用车分享--解除
     * @param uuid 用户标识
     * @param success 成功回调
     * @param failed 失败回调
     *
     */
    override fun unshare(
        uuid: String,
        success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit,
    ) {
        // The unshare result arrives later as reply type "04". The serial is not advanced here
        // either.
        val data: ByteArray = adbBle.unRegistUser(uuid, serialNumber)
        write(data,
            {
                userUnShareSuccessCallback = success
                userUnShareFailedCallback = failed
            },
            failed)

    }

    override fun autoSeeting(
        commandId: Int, commandParameter: Int, success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit,
    ) {
        try {
            Utils.log(
                TAG,
                "autoSeeting commandId is " + commandId + " commmand paramter is " + commandParameter
            )
            var commPt: Int = 0
            // Chooses the setting type byte and the parameter bytes that blueSeeting packs into
            // the frame.
            val commmandPt: ByteArray = when (commandId) {
                1 -> {
                    commPt = 1
                    // For ids 1 and 2 the parameter becomes a Short, keeping its low 16 bits. For
                    // example, 70000 becomes 70000 - 65536 = 4464 before Utils.short2byte encodes
                    // it.
                    Utils.short2byte(commandParameter.toShort())
                }
                2 -> {
                    commPt = 2
                    Utils.short2byte(commandParameter.toShort())
                }
                4 -> {
                    commPt = 4
                    // For id 4 the parameter is sent as one byte. The values 0, 1 and 2 pass
                    // through unchanged; any other value, such as 7 or -1, becomes 0x03.
                    when (commandParameter) {
                        0 -> byteArrayOf(0x00)
                        1 -> byteArrayOf(0x01)
                        2 -> byteArrayOf(0x02)
                        else -> byteArrayOf(0x03)
                    }
                }
                else -> {
                    // For any other id, commPt stays 0. A zero parameter is sent as one zero byte;
                    // any other parameter goes through short2byte.
                    if (commandParameter == 0) byteArrayOf(
                        0x00
                    ) else Utils.short2byte(commandParameter.toShort())
                }

            }
            Utils.log(TAG, "blueSeeting commPt is " + commPt + " commmand commPt is " + commmandPt)
            val writeBytes: ByteArray =
                adbBle.blueSeeting(serialNumber, commPt.toByte(), commmandPt)
            write(writeBytes,
                {
                    mSeetingSuccessCallbackMap.put(2, success)
                    mSeetingFailedCallbackMap.put(2, failed)
                },
                failed)
            serialNumberAdd()
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception while building the frame or starting the write sets ConnectStatus to 6,
            // which also marks failed handshakes, and fails the caller with ERROR.
            ConnectStatus = 6
            CallbackHelper.invokeFailed(failed, ErrorStatus.ERROR)
        }
    }

    /**
     * 发送车辆控制指令
     * @param commandId 指令编号
     * @param commandParameter 指令参数
     * @param success 成功回调
     * @param failed 失败回调
     */
    override fun command(
        commandId: Int,
        commandParameter: Int,
        success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit,
    ) {
        try {
            Utils.log(TAG, "二代车控制， command is " + commandId + " , param is " + commandParameter)
            // An unknown id sends type byte 0. Its callbacks are still parked under the caller's
            // own commandId.
            val commPt: Byte = when (commandId) {
                1 -> Constant.commandCarSearch
                2 -> Constant.commandCarLock
                3 -> Constant.commandCarPower
                4 -> Constant.commandSeatLock
                16 -> Constant.commandBootLock
                else -> 0
            }
            // Only zero maps to 0x00; any other value, for example 5, is sent as 0x01.
            val commmandPt: ByteArray = if (commandParameter == 0) byteArrayOf(
                0x00
            ) else byteArrayOf(
                0x01
            )
            val writeBytes = adbBle.sencommandSprite(serialNumber, commPt, commmandPt)
            //发送控制指令
            write(writeBytes,
                {
                    mCommandSuccessCallbackMap.put(commandId, success)
                    mCommandFailedCallbackMap.put(commandId, failed)
                },
                failed)
            serialNumberAdd()
        } catch (e: Exception) {
            ConnectStatus = 6
            CallbackHelper.invokeFailed(failed, ErrorStatus.ERROR)
        }

    }

    override fun autosensing(
        commandId: Int, commandParameter: Int, success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit,
    ) {
        try {
            // Ids 1 to 5 pick a Constant byte; anything else sends 0. The parameter is reduced to
            // 0x00 or 0x01 the same way as in command.
            val commPt: Byte = when (commandId) {
                1 -> Constant.direction1
                2 -> Constant.direction2
                3 -> Constant.direction3
                4 -> Constant.direction4
                5 -> Constant.openautoSensing
                else -> 0
            }
            val commmandPt: ByteArray = if (commandParameter == 0) byteArrayOf(
                0x00
            ) else byteArrayOf(
                0x01
            )
            val data: ByteArray = adbBle.inductionLock(serialNumber, commPt, commmandPt);
            write(data,
                {
                    mAutosenseSuccessCallbackMap.put(commandId, success)
                    mAutosenseFailedCallbackMap.put(commandId, failed)
                },
                failed)
            serialNumberAdd()
        } catch (e: Exception) {
            e.printStackTrace()
            // Unlike autoSeeting and command, a failure here leaves ConnectStatus unchanged.
            CallbackHelper.invokeFailed(failed, ErrorStatus.ERROR)
        }

    }

    /**
     * 从Tbox 中查询数据
     * @param success 成功回调
     * @param failed 失败回调
     */
    override fun inquireFromTbox(
        success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit
    ) {
        // The status reply comes back as type 40 with selector 3 and is handled by getQueryResult.
        val data: ByteArray = adbBle.carQuery(serialNumber);
        write(data,
            {
                statusQuerySuccessCallback = success
                statusQueryFailedCallback = failed
            },
            failed)
    }

    override fun onCharacteristicChanged(data: ByteArray) {
        Utils.log(TAG, "onCharacteristicChanged: " + Utils.bytes2HexString(data))
        // Drops the first four hex characters, which are the two header bytes.
        val payloadHex = Utils.intercept(Utils.bytes2HexString(data), 4, Utils.bytes2HexString(data).length)
        // data[0] and data[1] are read outside the try block, so a frame shorter than two bytes
        // throws out of this method.
        val headerStr =
            Utils.bytes2HexString(byteArrayOf(data[0], data[1]))
        // Frames with any other header are ignored without a log entry.
        if (headerStr == "2626") {
            try {
                // The last 64 hex characters are 32 bytes, the size of an HMAC-SHA256 digest. For
                // example, a 50-byte frame gives 96 payload hex characters: the first 32 are the
                // ciphertext and the last 64 are the HMAC.
                val HMACData = Utils.intercept(payloadHex, payloadHex.length - 64, payloadHex.length)
                Utils.log("HMAC", HMACData)
                val result = Utils.intercept(payloadHex, 0, payloadHex.length - 64)
                Utils.log("result", result)
                // The HMAC is computed over the ciphertext hex string and compared as hex text. On
                // a mismatch the frame is dropped silently.
                if (Utils.bytes2HexString(
                        AESUtils.sha256_HMAC_String(
                            result,
                            "YOUR_HMAC_KEY"
                        )
                    ) == HMACData
                ) {
                    val decryptData: ByteArray =
                        AESUtils.decrypt(Utils.hexStrToByteArray(result), Constant.aesKey, Constant.aesIv)
                    Utils.log("解密后的数据", Utils.bytes2HexString(decryptData))
                    // Byte 9 of the decrypted data is the message type and byte 10 is the status.
                    // If the decrypted data is shorter than 11 bytes, an exception is thrown and
                    // caught below.
                    val firstMake: ByteArray = byteArrayOf(decryptData[10])
                    val firstdata =
                        Utils.bytes2HexString(byteArrayOf(decryptData[9]))
                    realOnCharacteristicChanged(firstdata, firstMake, decryptData)
                }
            } catch (e: Exception) {
                // A bad decrypt or a short frame is only logged. No parked callback is failed.
                e.printStackTrace()
                Utils.log("解密数据异常", e.message)
            }
        }
    }


    /**
     * 实际进行处理接收的数据
     * @param firstdata
     * @param firstMake
     * @param decryptData
     */
    fun realOnCharacteristicChanged(
        firstdata: String,
        firstMake: ByteArray,
        decryptData: ByteArray,
    ) {
        // In every branch a status byte of "01" means success and any other value means failure.
        if (firstdata == "01") { //绑定
            if (Utils.bytes2HexString(firstMake) == "01") {
                //成功
                Utils.log("------------", "onCharacteristicChanged: 绑定握手成功")
                // After a successful binding handshake: report CONNECTED, request OS bonding, and
                // stop any running FastBle scan.
                manager.uploadBleStatus(BleStatus.CONNECTED)
                val device: BluetoothDevice? = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(bleDevice.mac)
                if (device != null) {
                    device.createBond()
                }
                BleManager.getInstance().cancelScan()
            } else {
                Utils.log("------------", "onCharacteristicChanged: 绑定握手失败")
                ConnectStatus = 6
                // A failed handshake hands the reason to manager.onDestroy.
                manager.onDestroy("绑定握手失败")
            }
        } else if (firstdata == "02") { //连接握手
            Utils.log("------------", "onCharacteristicChanged: 连接握手判断")
            if (Utils.bytes2HexString(firstMake) == "01") {
                //成功
                Utils.log("------------", "onCharacteristicChanged: 连接握手成功")
                val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(bleDevice.mac)
                device.createBond()
                // 7 marks a successful connection handshake; 6 marks the failure paths.
                ConnectStatus = 7
                manager.uploadBleStatus(BleStatus.CONNECTED)
            } else {
                //不成功
                Utils.log("------------", "onCharacteristicChanged: 连接握手失败")
                ConnectStatus = 6
                manager.onDestroy("连接握手失败")
            }
        } else if (firstdata == "03") {
            if (Utils.bytes2HexString(firstMake) == "01") {
                //成功
                Utils.log("------------",
                    "onCharacteristicChanged: registSuccess 车辆分享成功")
                // On success the failed slot is cleared but the success slot stays set. The
                // failure branch does the opposite.
                if (userShareSuccessCallback != null)
                    CallbackHelper.invokeSuccess(userShareSuccessCallback!!)
                userShareFailedCallback = null
            } else {
                Utils.log("------------", "onCharacteristicChanged: registError 车辆分享失败")
                if (userShareFailedCallback != null)
                    CallbackHelper.invokeFailed(userShareFailedCallback!!, ErrorStatus.ERROR)
                userShareSuccessCallback = null
            }
        } else if (firstdata == "04") { //回复解绑
            if (Utils.bytes2HexString(firstMake) == "01") {
                //成功
                Utils.log("------------", "解除车辆分享成功 onCharacteristicChanged: unregistSuccess")
                // Same pattern for unsharing: the slot opposite to the one invoked is cleared.
                if (userUnShareSuccessCallback != null)
                    CallbackHelper.invokeSuccess(userUnShareSuccessCallback!!)
                userUnShareFailedCallback = null
            } else {
                //不成功
                Utils.log("------------",
                    "解除分享失败回掉 onCharacteristicChanged: unregistError")
                if (userUnShareFailedCallback != null)
                    CallbackHelper.invokeFailed(userUnShareFailedCallback!!, ErrorStatus.ERROR)
                userUnShareSuccessCallback = null
            }
        } else if (firstdata == "40") {
            // Type 40 replies carry application data. The first 18 hex characters (9 bytes) are
            // dropped, and byte 2 of the rest picks the parser. For example, a remainder starting
            // "AABB03" selects 3, getQueryResult. Values outside 1 to 5 are ignored.
            val result = Utils.intercept(
                Utils.bytes2HexString(decryptData),
                18,
                Utils.bytes2HexString(decryptData).length
            )
            when (Utils.hexStrToByteArray(result)[2].toInt()) {
                1 -> getcommandResult(result)

                2 -> getseetingResult(result)

                3 -> getQueryResult(result)

                4 -> getAutoSensingResult(result)

                5 -> getSeetingQueryResult(result)
            }
        }
    }

    /**
     * 车辆控制流程
     * @param json
     */
    private fun getcommandResult(json: String) {
        val result = adbBle.getcommandResult(json)
        // Completes the pending control request whose commandId matches the parsed reply.
        resultCallback("控制指令信息", result, mCommandSuccessCallbackMap, mCommandFailedCallbackMap)
    }

    /**
     * 设置控制流程
     * @param json
     */
    private fun getseetingResult(json: String) {
        val result = adbBle.getseetingResult(json)
        // Settings replies look up the key-2 entries stored by autoSeeting.
        resultCallback("getseetingResult 自动上下电等 设置指令信息", result, mSeetingSuccessCallbackMap, mSeetingFailedCallbackMap)
    }

    /**
     * 自动感应流程
     * @param json
     */
    private fun getAutoSensingResult(json: String) {
        Utils.log("接收到的应用层感应解锁数据", json)
        val result = adbBle.getAutoSensingResult(json)
        // Autosensing replies are matched by their commandId against the keys autosensing stored.
        resultCallback("自动感应的设置指令回调", result, mAutosenseSuccessCallbackMap, mAutosenseFailedCallbackMap)
    }

    /**
     * callback回调流程
     * @param tag Logutil打印tag标记
     * @param json 返回数据
     * @param successMap 成功回调
     * @param failedMap 失败回调
     */
    fun resultCallback(
        tag: String, json: String, successMap: MutableMap<Int, (Map<String, Any>) -> Unit>,
        failedMap: MutableMap<Int, (String, String) -> Unit>,
    ) {
        try {
            Utils.log(TAG, "$tag 获取到的数据结果: $json")
            val jsonObject = JSONObject(json)
            // A reply without commandId gets -100, which matches no parked entry.
            val commandId = jsonObject.optInt("commandId", -100)
            // A missing "result" makes getString throw a JSONException, which is caught below. An
            // empty result completes nothing.
            if (!TextUtils.isEmpty(jsonObject.getString("result"))) {
                if (jsonObject.getString("result") == "success") {
                    val success = successMap.get(commandId)
                    if (success != null) {
                        val dataResult = jsonObject.getString("dataresult")
                        // The dataresult string is passed on. Both entries are then removed, so
                        // one reply completes a request only once.
                        CallbackHelper.invokeSuccess(success, dataMap = dataResult)
                        successMap.remove(commandId)
                        failedMap.remove(commandId)
                    }
                } else {
                    // Any result other than "success" counts as failure.
                    val fail = failedMap.get(commandId)
                    // If nothing is parked for this commandId, both maps are left untouched.
                    if (fail != null) {
                        CallbackHelper.invokeFailed(fail, ErrorStatus.ERROR)
                        successMap.remove(commandId)
                        failedMap.remove(commandId)
                    }
                }
            }

        } catch (e: JSONException) {
            Utils.log(TAG, "json解析异常")
            e.printStackTrace()
        }
    }

    /**
     * 一键查询
     * @param json
     */
    private fun getQueryResult(json: String) {
        Utils.log("接收到的应用层查询数据", json)
        val result = adbBle.getQueryResult(json)
        try {
            val jsonObject = JSONObject(result)
            if (!TextUtils.isEmpty(jsonObject.getString("result"))) {
                if (jsonObject.getString("result") == "success") {
                    val dataResult = jsonObject.getString("dataresult")
                    // The manager gets the data even when no query callback is waiting.
                    manager.uploadBleIndicateData(dataResult)
                    if (statusQuerySuccessCallback != null)
                        CallbackHelper.invokeSuccess(statusQuerySuccessCallback!!, dataMap = dataResult)
                    return
                }
                Utils.log(TAG, "getQueryResulterror: " + jsonObject.getString("dataresult"))
            }

        } catch (e: JSONException) {
            Utils.log(TAG, "getQueryResulterror: 查询失败")
            e.printStackTrace()
        }
        // Reached on a JSON error, on an empty result, or on any result other than "success".
        if (statusQueryFailedCallback != null)
            CallbackHelper.invokeFailed(statusQueryFailedCallback!!, ErrorStatus.ERROR)
    }

    /**
     * 设置查询流程
     * @param result
     */
    fun getSeetingQueryResult(result: String?) {
        // Same flow as getQueryResult, except that nothing is uploaded to the manager.
        val seetingQueryResult = adbBle.getSeetingQueryResult(result)
        try {
            Utils.log(TAG, "车辆设置 查询指令回调 获取到的数据结果: $seetingQueryResult")
            val jsonObject = JSONObject(seetingQueryResult)
            if (!TextUtils.isEmpty(jsonObject.getString("result"))) {
                if (jsonObject.getString("result") == "success") {
                    val dataResult = jsonObject.getString("dataresult")
                    if (mBluetoothSeetingQuerySuccessCallback != null)
                        CallbackHelper.invokeSuccess(mBluetoothSeetingQuerySuccessCallback!!,
                            dataMap = dataResult)
                    return
                }
                Utils.log(TAG, "getQueryResulterror: " + jsonObject.getString("dataresult"))
            }

        } catch (e: JSONException) {
            Utils.log(TAG, "json解析异常")
            e.printStackTrace()
        }
        if (mBluetoothSeetingQueryFailedCallback != null)
            CallbackHelper.invokeFailed(mBluetoothSeetingQueryFailedCallback!!, ErrorStatus.ERROR)

    }

    /**
     * 写入成功计数+1
     */
    private fun ivPhoneNumberAdd() {
        // Wraps to 0 once Int.MAX_VALUE is reached.
        if (ivPhoneNumber < Int.MAX_VALUE) {
            ivPhoneNumber++
        } else {
            ivPhoneNumber = 0
        }
    }

    override fun bluetoothSeetingQuery(
        success: (Map<String, Any>) -> Unit,
        failed: (String, String) -> Unit,
    ) {
        //查询。
        val data: ByteArray = adbBle.blueseetingSeetingQuery(serialNumber)
        // The reply arrives as type 40 with selector 5 and is handled by getSeetingQueryResult.
        write(data,
            {
                mBluetoothSeetingQuerySuccessCallback = success
                mBluetoothSeetingQueryFailedCallback = failed
            },
            failed)
    }

}
