/*
 * Puts each generation's device protocol behind one interface. Incoming notifications arrive as
 * raw bytes through onCharacteristicChanged, and each request answers through its success or
 * failed callback.
 */
package com.alretro.adb_bluetooth_plugin.device

import com.alretro.adb_bluetooth_plugin.bridge.FailedCallback
import com.alretro.adb_bluetooth_plugin.bridge.SuccessCallback

/**
 * 各代蓝牙模块的协议实现 (gatt连接成功后由AdbBleManager创建)
 */
interface IAdbBleDevice {
    /** MTU设置成功后发送的第一帧 (连接或绑定) */
    fun firstSend()

    fun onCharacteristicChanged(data: ByteArray)

    fun inquireFromTbox(success: SuccessCallback, failed: FailedCallback)

    fun bluetoothSeetingQuery(success: SuccessCallback, failed: FailedCallback)

    /**
     * commandId and commandParameter are passed as plain ints; the protocol chooses their byte
     * layout.
     */
    fun command(commandId: Int, commandParameter: Int, success: SuccessCallback, failed: FailedCallback)

    fun autoSeeting(commandId: Int, commandParameter: Int, success: SuccessCallback, failed: FailedCallback)

    fun autosensing(commandId: Int, commandParameter: Int, success: SuccessCallback, failed: FailedCallback)

    fun usershare(uuid: String, success: SuccessCallback, failed: FailedCallback)

    fun unshare(uuid: String, success: SuccessCallback, failed: FailedCallback)
}
