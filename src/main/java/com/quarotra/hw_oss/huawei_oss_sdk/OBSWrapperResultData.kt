/*
 * Holds an upload's optional progress callback and required final result callback.
 */
package com.quarotra.hw_oss.huawei_oss_sdk

data class OBSWrapperResultData(
    val progressHandler: ((progress: Long, totalBytes: Long) -> Unit)?,
    val resultHandler: ((result: String?, error: ObsEnumError?) -> Unit))
