package com.quarotra.hw_oss.huawei_oss_sdk.model

/**
 * 用户身份验证参数：AK/SK 及服务端点
 */
data class OBSInitParams(val accessKey: String?,val secretKey: String?,val endPoint:String?)
