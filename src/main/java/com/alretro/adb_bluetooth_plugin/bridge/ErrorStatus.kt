/*
 * CallbackHelper.invokeFailed passes code and message to the failure callback; the tests compare
 * the string code through getCode.
 */
package com.alretro.adb_bluetooth_plugin.bridge

/**
 * 失败时返回给Flutter的错误码及信息
 */
enum class ErrorStatus(val code: String, val message: String) {
    ERROR("-1", "操作失败"),
    BLUETOOTH_DISCONNECT("1", "蓝牙尚未连接"),
    BLUETOOTH_DISABLE("2", "蓝牙未开启"),
    JSON_EXCEPTION("4", "参数错误"),
    INVALID_ACTION("5", "不支持的指令"),
    IO_EXCEPTION("6", "蓝牙写入失败"),
    BLUETOOTH_NOT_SUPPORT("10", "不支持BLE蓝牙")
}
