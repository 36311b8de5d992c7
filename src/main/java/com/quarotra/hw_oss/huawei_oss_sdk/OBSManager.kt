/*
 * Uploads local files to OBS buckets through one ObsClient built by initSDK, running each
 * putObject on its own thread and reporting back on the main thread. Each upload registers its
 * OBSWrapperResultData in waitResultMap. The worker thread and the progress listener post Messages
 * to a main-looper Handler, which routes each one to the success, progress or error method. Those
 * methods look up the entry, and the success and error paths also remove it. initSDK must run
 * before upload, otherwise upload reports NEED_INIT; dispose closes the client and clears the
 * handler, after which posted results are dropped.
 */
package com.quarotra.hw_oss.huawei_oss_sdk

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.quarotra.hw_oss.huawei_oss_sdk.model.OBSInitParams
import com.quarotra.hw_oss.huawei_oss_sdk.model.OBSUploadFile
import com.obs.services.ObsClient
import com.obs.services.exception.ObsException
import com.obs.services.model.PutObjectRequest
import com.obs.services.model.PutObjectResult
import java.io.File
import java.io.IOException
import java.util.HashMap

// 华为OBS存储服务封装，通过ObsClient对象调用putObject将文件上传到OBS中
class OBSManager {
    private var client: ObsClient? = null
    private var endPoint: String? = null
    val tag: String = this::class.java.simpleName

    // OSS 上传成功
    val msgSendFileSuccess = 0x20

    // OSS上传进度通知
    val msgSendProgressNotify = 0x21

    // OSS 发生错误
    val msgObsErrorNotify = 0x22

    /**
     * Entries are added in upload and removed on success or error. When upload is called on the
     * main thread, every read and write happens there, since the handler runs on the main looper.
     */
    private val waitResultMap: HashMap<OBSUploadFile, OBSWrapperResultData?> = HashMap(8)

    // 主线程循环处理器
    private var mHandler: Handler? = null

    init {
        // Bound to the main looper so callbacks run on the thread Flutter Results expect, whatever
        // thread posted the message.
        mHandler = object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if(msgSendFileSuccess == msg.what){
                    if (msg.obj is PutObjectResult){
                        sendOssResultToBiz(msg.obj as PutObjectResult)
                    }

                }else if(msgSendProgressNotify == msg.what){
                    if(msg.obj is Triple<*, *, *>){
                        onProgressNotify(msg.obj as Triple<OBSUploadFile, Long, Long>)
                    }
                }else if(msgObsErrorNotify == msg.what){
                    if(msg.obj is Pair<*, *>){
                        onOBSErrorNotify(msg.obj as Pair<OBSUploadFile, ObsException>)
                    }
                }
            }
        }
    }

    /**
     * 初始化SDK
     */
    fun initSDK(initParams: OBSInitParams) {
        val ak = initParams.accessKey ?: throw IllegalArgumentException("ak required")
        val sk = initParams.secretKey ?: throw IllegalArgumentException("sk required")
        val givenEndPoint = initParams.endPoint ?: throw IllegalArgumentException("endPoint required")
        // 去除协议头，统一使用https
        endPoint = givenEndPoint.removePrefix("https://")
        endPoint = endPoint?.removePrefix("http://")
        // Closing any earlier client lets initSDK be called again to switch keys or endpoint.
        client?.close()
        client = ObsClient(ak, sk, "https://$endPoint")
    }

    // 发送成功结果到用户层
    private fun sendOssResultToBiz(result: PutObjectResult?) {
        val objectKey = result?.objectKey
        if (TextUtils.isEmpty(objectKey)) return
        // PutObjectResult carries no OBSUploadFile, so the entry is found by objectKey. If several
        // pending uploads share an objectKey, the first in HashMap iteration order receives this
        // result and the others stay waiting.
        val iterator: Iterator<OBSUploadFile> = waitResultMap.keys.iterator()
        while (iterator.hasNext()) {
            val targetKey = iterator.next()
            if (targetKey.objectKey != objectKey) continue
            val resultHandle = waitResultMap[targetKey]
            // The matched entry is removed on success, as the error paths remove theirs.
            waitResultMap.remove(targetKey)
            resultHandle?.resultHandler?.invoke(result?.objectUrl, null)
            Log.i(tag, "目标图片的返回结果已找到，并执行了结果通知")
            return
        }
    }

    // 上传进度通知
    private fun onProgressNotify(triple: Triple<OBSUploadFile, Long, Long>?) {
        if (triple == null) return
        // triple.first is the same params object stored in upload, so this lookup finds the entry;
        // the entry is kept because more progress may follow.
        val resultHandle = waitResultMap[triple.first]
        resultHandle?.progressHandler?.invoke(triple.second, triple.third)
        Log.i(tag, "上传进度已通知出去")
    }

    // OSS错误通知
    private fun onOBSErrorNotify(pair: Pair<OBSUploadFile, ObsException>?) {
        if (pair == null) return
        val exception = pair.second
        Log.e(tag, "Response Code: ${exception.responseCode}")
        Log.e(tag, "Error Message: ${exception.errorMessage}")
        Log.e(tag, "Error Code:       ${exception.errorCode}")
        Log.e(tag, "Request ID:      ${exception.errorRequestId}")
        Log.e(tag, "Host ID: ${exception.errorHostId}")

        // Every failure reaches the caller as obsError; the exception's details go only to the
        // log.
        val wrapperResult = waitResultMap[pair.first]
        wrapperResult?.resultHandler?.invoke(null, ObsEnumError.obsError)
        waitResultMap.remove(pair.first)
    }

    // 释放资源
    fun dispose() {
        try {
            client?.close()
            client = null
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // After this mHandler is null, so messages from worker threads still running are silently
        // dropped.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }

    // 上传文件
    fun upload(params: OBSUploadFile, wrapperResult: OBSWrapperResultData?) {
        // These checks answer synchronously on the caller's thread and never add a map entry.
        if (client == null) {
            wrapperResult?.resultHandler?.invoke(null, ObsEnumError.NEED_INIT)
            return
        }
        val path = params.filePath
        val bucketName = params.bucketName

        if (path == null || bucketName == null) {
            wrapperResult?.resultHandler?.invoke(null, ObsEnumError.PARAM_ERROR)
            return
        }

        // 任何形式的IO操作必须先检查是否存在
        if (!(File(path).exists())) {
            wrapperResult?.resultHandler?.invoke(null, ObsEnumError.fileNotFound)
            return
        }

        try {
            // 上传
            val req = PutObjectRequest(bucketName, params.objectKey, File(path))
            req.progressInterval = 300
            // The listener may be called from the upload thread, so it only posts a Message; the
            // handler forwards transferred and total bytes on the main thread.
            req.setProgressListener { status ->
                // 获取上传进度百分比
                Log.i(tag, "transferPercentage=${status.transferPercentage}")
                // 使用子线程发送消息，主线程接收来通知
                val message = Message.obtain()
                message.what = msgSendProgressNotify
                message.obj = Triple(params, status.transferredBytes, status.totalBytes)
                mHandler?.sendMessage(message)
            }

            // 存起来，成功后通知output，失败后移除掉 closure
            waitResultMap[params] = wrapperResult

            // 在子线程中执行上传
            bootSubThreadToJob(req, params)
        } catch (e: IllegalThreadStateException) {
            // If the thread cannot start, the caller gets obsError and the entry just stored is
            // removed.
            onMainThreadError(params, wrapperResult, ObsEnumError.obsError)
        }
    }

    // 引导子线程去做耗时操作
    @Throws(IllegalThreadStateException::class)
    private fun bootSubThreadToJob(req: PutObjectRequest, uploadFile: OBSUploadFile) {
        try {
            val subThread = Thread {
                try {
                    // 执行耗时操作
                    realJob(req)
                } catch (e: RuntimeException) {
                    // 把失败信息发到主线程，提示错误信息后移除等待回调中的closure
                    // Other runtime errors (a bad argument, a client released by dispose) go the same way.
                    val message = Message.obtain()
                    message.what = msgObsErrorNotify
                    // Wrapping keeps the message type uniform, so onOBSErrorNotify can log any
                    // failure through ObsException's fields.
                    message.obj = Pair(uploadFile, e as? ObsException ?: ObsException(e.toString(), e))
                    mHandler?.sendMessage(message)
                }
            }
            subThread.start()
        } catch (e: IllegalThreadStateException) {
            // 向上抛出
            throw e
        }
    }

    // 真正上传工作（耗时操作）
    @Throws(ObsException::class)
    private fun realJob(req: PutObjectRequest) {
        try {
            // 实际的上传文件
            val uploadResult = client!!.putObject(req)
            // 把上传成功的信息发到主线程，由主线程转给上层
            val message = Message.obtain()
            message.obj = uploadResult
            message.what = msgSendFileSuccess
            mHandler?.sendMessage(message)
        } catch (e: ObsException) {
            // 向上抛出
            throw e
        }
    }

    // 发生不可预知的致命错误
    fun onMainThreadError(mapKey: OBSUploadFile, wrapperResult: OBSWrapperResultData?, error: ObsEnumError) {
        // Reports once, then forgets the key so later messages for it find no callback.
        wrapperResult?.resultHandler?.invoke(null, error)
        // 移除掉导致问题的Key
        waitResultMap.remove(mapKey)
    }
}
