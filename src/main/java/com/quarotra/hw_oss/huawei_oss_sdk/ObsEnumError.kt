package com.quarotra.hw_oss.huawei_oss_sdk

/**
 * OBS上传错误类型：code 与 msg 通过 result.error 回传给 Flutter
 */
enum class ObsEnumError(val code: Int, val msg: String) {
    // 未调用initSDK
    NEED_INIT(1001, "SDK未初始化"),

    // 缺少bucketName或filePath
    PARAM_ERROR(1002, "参数错误"),

    // 待上传的文件不存在
    fileNotFound(1003, "文件不存在"),

    // OBS服务返回错误
    obsError(1004, "OBS上传失败"),
}
