/*
 * Byte helpers for the first-generation frames: stamping a time into a random value, joining
 * arrays and decrypting an application-layer frame.
 */
package com.alretro.adb_bluetooth_plugin.adbUtils

import com.example.btInteraction.AESUtils
import java.nio.ByteBuffer

object BluetoothProtocol {

    /** 随机数前4字节替换为时间 (秒, 大端), 长度不变 */
    @JvmStatic
    fun handleProtocolParam(time: Int, random: ByteArray): ByteArray {
        val result = random.copyOf()
        // The array needs at least 4 bytes or putInt throws; for example, time 0x01020304 makes
        // the first bytes 01 02 03 04.
        ByteBuffer.wrap(result).putInt(time)
        return result
    }

    @JvmStatic
    fun concatAll(first: ByteArray, vararg rest: ByteArray): ByteArray {
        var result = first
        for (array in rest) {
            // Each += builds a new array, so first is never changed; with no rest arrays, first
            // itself is returned.
            result += array
        }
        return result
    }

    /**
     * 解密一代应用层帧: 帧头9字节 (长度在第7、8字节), 其后为密文;
     * IV 为计数器 (4字节大端) 后补12个0
     */
    @JvmStatic
    fun getApplicationData(frame: ByteArray, writeKeyBike: ByteArray?, counter: Int): ByteArray {
        // Example: frame[7]=0x00 and frame[8]=0x20 give length 32, so the ciphertext is frame[9]
        // through frame[40].
        val length = Utils.bytes2Int(byteArrayOf(frame[7], frame[8]))
        val iv = ByteBuffer.allocate(16).putInt(counter).array()
        return AESUtils.decrypt(frame.copyOfRange(9, 9 + length), writeKeyBike, iv)
    }
}
