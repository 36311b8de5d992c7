/*
 * The calls a device object makes back to its manager: application and characteristic UUIDs,
 * status and data uploads, and teardown with a reason.
 */
package com.alretro.adb_bluetooth_plugin.manager

import android.app.Application

/**
 * 设备类 (AdbBleDevice*) 使用的管理器接口
 */
interface IAdbBleManager {
    var application: Application?
    var writeServiceUUid: String
    var writeUUid: String

    fun onDestroy(reason: String)

    fun uploadBleIndicateData(data: String)

    fun uploadBleStatus(bleStatus: BleStatus)
}
