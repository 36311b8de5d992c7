/*
 * Declares the Flutter-facing Bluetooth operations. Each one takes the call's arguments as a
 * DataWrapper and answers through a success or a failure callback. AdbBluetoothPluginTest sends
 * these exact names on the adb_bluetooth_plugin channel, spellings such as bluetoothSeetingQuery
 * and autoSeeting included. Because the lookup is by name, renaming a method here breaks that
 * lookup.
 */
package com.adb.adbbledemo

import com.alretro.adb_bluetooth_plugin.bridge.DataWrapper
import com.alretro.adb_bluetooth_plugin.bridge.FailureCallback
import com.alretro.adb_bluetooth_plugin.bridge.SuccessCallback

/**
 * Flutter方法的桥接接口: PluginBridge 按方法名查找并调用
 */
interface IAdbBleBridge {
    /**
     * In the tests the arguments are bluetoothName, bluetoothMac, bluetoothKey, uuid and type,
     * where type is the generation as a string, for example "2".
     */
    fun initBluetooth(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun inquireFromTbox(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun bluetoothSetting(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun bluetoothSeetingQuery(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    /**
     * Tests pass commandId and commandParameter, with 1 turning the function on and 0 turning it
     * off.
     */
    fun bluetoothCommand(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun bluetoothStatus(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun keyBluetooth(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun openBluetooth(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun autosensing(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun autoSeeting(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun clearBluetooth(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun clearBLE(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun isBluetoothEnable(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun openBluetoothSetting(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun setBluetoothStatus(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun bluetoothstate(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    /**
     * Tests pass the uuid of the user to share with; unshare takes the same field.
     */
    fun usershare(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)

    fun unshare(params: DataWrapper, success: SuccessCallback, failed: FailureCallback)
}
