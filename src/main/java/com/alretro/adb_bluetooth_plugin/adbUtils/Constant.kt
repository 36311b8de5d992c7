package com.alretro.adb_bluetooth_plugin.adbUtils

object Constant {
    // 车控指令 (与Flutter的commandId相同, 车辆回复时原样带回)
    const val commandCarSearch: Byte = 0x01
    const val commandCarLock: Byte = 0x02
    const val commandCarPower: Byte = 0x03
    const val commandSeatLock: Byte = 0x04
    /**
     * The value is 0x10, not 0x05, because it must equal the commandId Flutter sends (16 in the
     * tests).
     */
    const val commandBootLock: Byte = 0x10

    // 感应解锁方向及开关
    const val direction1: Byte = 0x01
    const val direction2: Byte = 0x02
    const val direction3: Byte = 0x03
    const val direction4: Byte = 0x04
    /**
     * This is the on/off switch, not a fifth direction. The tests set sensing[5] with commandId 5.
     */
    const val openautoSensing: Byte = 0x05

    // 一代应用层数据类型 (data[2]) 及状态查询指令 (data[20])
    const val command: Byte = 0x01
    const val dataQuery: Byte = 0x02
    const val commandInquireStatus: Byte = 0x30

    // 一代车辆端发来的帧头 (手机发出的帧以 25 25 开头)
    @JvmField
    val appTag = byteArrayOf(0x26, 0x26)

    // AES key and IV of the generation 2/3 module: placeholders (the real values are the project's secrets and
    // are not in the repository); the protocol library replacement and the vehicle stand-in use the same values.
    @JvmField
    val aesKey = "0123456789abcdef".toByteArray()
    @JvmField
    val aesIv = "fedcba9876543210".toByteArray()
}
