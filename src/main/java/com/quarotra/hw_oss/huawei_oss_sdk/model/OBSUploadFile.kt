package com.quarotra.hw_oss.huawei_oss_sdk.model

/**
 * 待上传的文件对象模型
 */
data class OBSUploadFile(val bucketName: String?, val objectKey: String?, val filePath: String?)
