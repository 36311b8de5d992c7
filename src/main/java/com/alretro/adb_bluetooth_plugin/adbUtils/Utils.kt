/*
 * Stateless helpers for logging, hex and big-endian byte conversion, slicing and checking whether
 * location is on.
 */
package com.alretro.adb_bluetooth_plugin.adbUtils

import android.content.Context
import android.location.LocationManager
import android.util.Log

object Utils {

    @JvmStatic
    fun log(tag: String, msg: String?) {
        // Log.d needs a non-null string, so a null message is logged as the text null.
        Log.d(tag, msg ?: "null")
    }

    /** 字节数组转大写十六进制字符串 */
    @JvmStatic
    fun bytes2HexString(bytes: ByteArray?): String {
        val sb = StringBuilder()
        // A null array gives an empty string; each byte becomes two digits, so -1 becomes FF.
        bytes?.forEach { sb.append(String.format("%02X", it)) }
        return sb.toString()
    }

    @JvmStatic
    fun hexStrToByteArray(hex: String): ByteArray {
        // Reads two characters per byte, so an odd trailing character is dropped and non-hex text
        // throws NumberFormatException; for example, "0aFF" gives 0x0A, 0xFF.
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /** 截取字符串 [start, end) */
    @JvmStatic
    fun intercept(str: String, start: Int, end: Int): String {
        return str.substring(start, end)
    }

    /** 从begin开始截取count个字节 */
    @JvmStatic
    fun subByteArray(bytes: ByteArray?, begin: Int, count: Int): ByteArray? {
        // Null input gives null; a range past the end of the array throws.
        return bytes?.copyOfRange(begin, begin + count)
    }

    /** 大端字节数组转无符号整数 */
    @JvmStatic
    fun bytes2Int(bytes: ByteArray): Int {
        var value = 0
        for (b in bytes) {
            // Example: [0x01, 0xFF] shifts to 0x01 and then 0x01FF, which is 511.
            value = (value shl 8) or (b.toInt() and 0xff)
        }
        return value
    }

    /** short 转两个字节 (大端) */
    @JvmStatic
    fun short2byte(s: Short): ByteArray {
        // Example: 0x1234 gives [0x12, 0x34]; -1 gives [0xFF, 0xFF].
        return byteArrayOf((s.toInt() shr 8).toByte(), s.toByte())
    }

    /** GPS或网络定位是否开启 */
    @JvmStatic
    fun isOpenGps(context: Context?): Boolean {
        // A null context or a missing service gives false, and either provider being on counts as
        // on.
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
