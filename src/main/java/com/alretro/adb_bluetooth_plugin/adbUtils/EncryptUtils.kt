/*
 * Turns one shared key and the two random values into named slices of a 96-byte HMAC-SHA256
 * output.
 */
package com.alretro.adb_bluetooth_plugin.adbUtils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    /**
     * 由蓝牙密钥及双方随机数导出会话密钥 (HMAC-SHA256 的 P_hash 扩展, 种子为标签加两个随机数):
     * WriteKeyPhone(16) WriteKeyBike(16) HMACKeyPhone(32) IVPhone(16) IVBike(16)
     */
    @JvmStatic
    fun prf(key: ByteArray?, rndPhone: ByteArray?, rndBike: ByteArray?): Map<String, ByteArray> {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        // The !! operators throw NullPointerException if either random value is null.
        val seed = "key expansion".toByteArray() + rndPhone!! + rndBike!!
        var a = seed
        var out = ByteArray(0)
        // Each round adds 32 bytes, so exactly three rounds run and the five slices cover all 96
        // bytes.
        while (out.size < 96) {
            // a chains A(1)=HMAC(seed), A(2)=HMAC(A(1)) and so on; each output block is HMAC(A(i)
            // followed by seed).
            a = mac.doFinal(a)
            out += mac.doFinal(a + seed)
        }
        return mapOf(
            "WriteKeyPhone" to out.copyOfRange(0, 16),
            "WriteKeyBike" to out.copyOfRange(16, 32),
            "HMACKeyPhone" to out.copyOfRange(32, 64),
            "IVPhone" to out.copyOfRange(64, 80),
            "IVBike" to out.copyOfRange(80, 96)
        )
    }
}
