/*
 * Link states from scanning to connected or lost; AdbBluetoothPluginTest reads names such as SCAN
 * and CONNECTED.
 */
package com.alretro.adb_bluetooth_plugin.manager

/**
 * 蓝牙状态, status 为上报给Flutter的状态值
 */
enum class BleStatus(val status: String) {
    SCAN("0"),
    SCAN_FAILED("1"),
    CONNECTING("2"),
    CONNECT_FAILED("3"),
    CONNECTED("4"),
    DISCONNECT("5"),
    BLUETOOTH_OFF("6")
}
