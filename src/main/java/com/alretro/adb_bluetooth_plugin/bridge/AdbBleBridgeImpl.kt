/*
 * Implements IAdbBleBridge, the Bluetooth actions behind the plugin's method calls, by reading
 * arguments from a DataWrapper, checking adapter and link state, then passing the same success and
 * failure callbacks to the AdbBleManager singleton, which completes them later. Methods that send
 * commands to the device share one guard order: the fastble BleManager adapter check first, then
 * AdbBleManager.isBleConnected, failing with BLUETOOTH_DISABLE or BLUETOOTH_DISCONNECT before
 * anything is sent. Some actions are not supported here and always fail with INVALID_ACTION. The
 * status queries answer through success with a code and message, never through failure.
 */
package com.alretro.adb_bluetooth_plugin.bridge

import android.content.Intent
import android.provider.Settings
import android.text.TextUtils

import com.adb.adbbledemo.IAdbBleBridge
import com.alretro.adb_bluetooth_plugin.adbUtils.Utils
import com.alretro.adb_bluetooth_plugin.manager.AdbBleManager
import com.clj.fastble.BleManager

class AdbBleBridgeImpl : IAdbBleBridge {
    /**
     * 蓝牙初始化
     */
    override fun initBluetooth(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        Utils.log("initBluetooth", "param is ${params.params}")
        val bluetoothName = params.getString("bluetoothName")
        val bluetoothMac = params.getString("bluetoothMac")
        val bluetoothKey = params.getString("bluetoothKey")
        val uuid = params.getString("uuid")
        val type = params.getString("type")
        // Only the MAC and type are required; name, key and uuid are forwarded even when empty,
        // and a missing required value is reported as JSON_EXCEPTION rather than a separate
        // missing-argument error.
        if (TextUtils.isEmpty(bluetoothMac) || TextUtils.isEmpty(type)) {
            CallbackHelper.invokeFailed(failed,ErrorStatus.JSON_EXCEPTION)
            return
        }
        // Returns immediately; the manager owns both callbacks from here and reports the
        // connection outcome through them.
        AdbBleManager.getInstance()
            .initBle(bluetoothName, bluetoothMac, bluetoothKey, uuid, type, success, failed)
    }

    /**
     * 查询tbox信息
     */

    override fun inquireFromTbox(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        // The adapter check comes first, so with Bluetooth off the caller gets BLUETOOTH_DISABLE
        // even though the link is also down.
        if (!BleManager.getInstance().isBlueEnable) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISABLE)
            return
        }
        if (!AdbBleManager.getInstance().isBleConnected) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISCONNECT)
            return
        }
        AdbBleManager.getInstance().inquireFromTbox(success, failed)
    }

    override fun bluetoothSetting(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {

        // Ignores its parameters and callbacks apart from failed, which always receives
        // INVALID_ACTION; bluetoothStatus, keyBluetooth, openBluetooth and setBluetoothStatus
        // behave the same way.
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun bluetoothSeetingQuery(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        if (!BleManager.getInstance().isBlueEnable) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISABLE)
            return
        }
        if (!AdbBleManager.getInstance().isBleConnected) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISCONNECT)
            return
        }
        AdbBleManager.getInstance().bluetoothSeetingQuery(success, failed)
    }

    /**
     *  蓝牙开关特有命令
     */
    override fun bluetoothCommand(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        if (!BleManager.getInstance().isBlueEnable) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISABLE)
            return
        }
        if (!AdbBleManager.getInstance().isBleConnected) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISCONNECT)
            return
        }
        Utils.log("bridge", "bluetoothCommand param is $params")
        // Both values are read only after the two guards pass and are handed to command unchanged,
        // so a request for a disabled or disconnected device never reads its arguments.
        val commandId = params.getInt("commandId")
        val commandParameter = params.getInt("commandParameter")
        AdbBleManager.getInstance().command(commandId, commandParameter, success, failed)
    }

    override fun bluetoothStatus(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun keyBluetooth(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun openBluetooth(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun autosensing(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        if (!BleManager.getInstance().isBlueEnable) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISABLE)
            return
        }
        if (!AdbBleManager.getInstance().isBleConnected) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISCONNECT)
            return
        }
        Utils.log("bridge", "autosensing param is $params")

        // Takes the same arguments as bluetoothCommand but sends them through the manager's
        // autosensing path instead of command.
        val commandId = params.getInt("commandId")
        val commandParameter = params.getInt("commandParameter")
        AdbBleManager.getInstance().autosensing(commandId, commandParameter, success, failed)
    }

    override fun autoSeeting(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        if (!BleManager.getInstance().isBlueEnable) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISABLE)
            return
        }
        if (!AdbBleManager.getInstance().isBleConnected) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISCONNECT)
            return
        }
        Utils.log("bridge", " autoSeeting param is $params")

        // Same guard and argument shape again, sent through autoSeeting.
        val commandId = params.getInt("commandId")
        val commandParameter = params.getInt("commandParameter")
        AdbBleManager.getInstance().autoSeeting(commandId, commandParameter, success, failed)
    }

    override fun clearBluetooth(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        val action = params.getString("action")
        // Only the exact string unpair selects the unpair teardown; any other value, including a
        // missing action, tears down with other.
        if (action == "unpair") {
            AdbBleManager.getInstance().onDestroy("unpair")
        } else {
            AdbBleManager.getInstance().onDestroy("other")
        }
        // Success is reported as soon as onDestroy returns, with no check of its outcome and with
        // no guard on adapter or link state.
        CallbackHelper.invokeSuccess(success)
    }

    override fun clearBLE(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        // Same teardown as clearBluetooth with a third reason string, also reported as success
        // without any state checks.
        AdbBleManager.getInstance().onDestroy("clearBLE,清除蓝牙信息")
        CallbackHelper.invokeSuccess(success)
    }

    override fun isBluetoothEnable(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
//        message ：
//        0 ：蓝牙设备连接成功
//        1 ：蓝牙尚未连接
//        2 ：蓝牙未开启
//        3 ：蓝牙尚未连接，手机GPS尚未开启
//        10 ：不支持BLE蓝牙
        if (!BleManager.getInstance().isSupportBle) {
            // Checks run in a fixed order and the first match wins: support, adapter, connection,
            // GPS, then the fallback. For example, a phone that supports BLE, has Bluetooth on, is
            // not connected and has GPS off gets code 3; with GPS on it gets code 1.
            CallbackHelper.invokeSuccess(success, "10", "不支持BLE蓝牙")
            return
        }
        if (!BleManager.getInstance().isBlueEnable) {
            CallbackHelper.invokeSuccess(success, "2", "蓝牙未开启")
            return
        }
        if (AdbBleManager.getInstance().isConnected) {
            CallbackHelper.invokeSuccess(success, "0", "蓝牙设备连接成功")
            return
        }
        // Uses isConnected, whereas the command methods check isBleConnected.
        if (!Utils.isOpenGps(AdbBleManager.getInstance().application)) {
            CallbackHelper.invokeSuccess(success, "3", "蓝牙尚未连接，手机GPS尚未开启")
            return
        }

        CallbackHelper.invokeSuccess(success, "1", "蓝牙尚未连接")
    }

    /**
     *  GPS未开启时打开定位设置页面，否则打开蓝牙设置页面
     */
    override fun openBluetoothSetting(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        // Location settings open first while GPS is off; Bluetooth settings open only once GPS is
        // on. Success is reported once the page is started.
        val application = AdbBleManager.getInstance().application
        if (!Utils.isOpenGps(application)) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With a null application no settings page opens, yet the success callback below still
            // runs.
            application?.startActivity(intent)
        } else {
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            application?.startActivity(intent)
        }
        CallbackHelper.invokeSuccess(success)
    }

    override fun setBluetoothStatus(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        CallbackHelper.invokeFailed(failed, ErrorStatus.INVALID_ACTION)
    }

    override fun bluetoothstate(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        if (!BleManager.getInstance().isBlueEnable) {
            CallbackHelper.invokeFailed(failed, ErrorStatus.BLUETOOTH_DISABLE)
            return
        }
        // With the adapter on, success is reported whether connected or not; when connected the
        // message says so.
        if (!AdbBleManager.getInstance().isBleConnected) {
            // Connected and disconnected both end in success; they differ only in whether a code
            // and message are supplied.
            CallbackHelper.invokeSuccess(success)
            return
        }
        CallbackHelper.invokeSuccess(success, "0", "蓝牙设备连接成功")
    }

    override fun usershare(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        // The uuid is not checked here; an empty or missing value goes to the manager as is, and
        // the adapter and link are not checked first.
        val uuid = params.getString("uuid")
        AdbBleManager.getInstance().usershare(uuid, success, failed)
    }

    override fun unshare(
        params: DataWrapper,
        success: SuccessCallback,
        failed: FailureCallback
    ) {
        // Mirrors usershare: the uuid goes unchecked to the manager's unshare, which completes the
        // callbacks.
        val uuid = params.getString("uuid")
        AdbBleManager.getInstance().unshare(uuid, success, failed)
    }
}
