/*
 * Opens the PictureSelector gallery or camera for a Flutter caller and keeps one
 * FlutterSelectorConfig per page key in the shared pickers map. Each entry point first copies the
 * limits from FlutterParamData into that config. It then builds a selector with the cached style
 * from getWeChatStyle and the compress and sandbox engines below, and passes in the stored
 * selection unless single-check is on. On a result, the listener stores the returned list in the
 * config before forwarding it, so the next opening with the same key starts preselected and
 * deleteImage can edit that list. dispose drops a key's config, and the nested engines hand
 * compressed or sandbox-copied paths back to the selector through callbacks.
 */
package com.example.aima_image_picker

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressEngine
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.engine.UriToFileTransformEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DateUtils
import com.luck.picture.lib.utils.DensityUtil
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.luck.picture.lib.utils.SdkVersionUtils
import java.io.File
import java.util.UUID
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import top.zibin.luban.OnNewCompressListener
import top.zibin.luban.OnRenameListener

object ImagePickerMgr {

    val tag: String = javaClass.simpleName

    /**
     * Built once by getWeChatStyle and then returned to every later call, whatever context that
     * call passes.
     */
    private var selectorStyle: PictureSelectorStyle? = null

    /**
     * Keyed by the caller's page key, and null is a valid key. Entries stay until dispose removes
     * them, and nothing here guards the map against concurrent access.
     */
    var pickers: HashMap<String?,FlutterSelectorConfig> = HashMap()

    /**
     * For a null or empty key, the new config gets a random UUID page key from autoInitPageKey,
     * but the map entry stays under that null or empty key. A second lookup with the same key
     * therefore returns the same config and its UUID.
     */
    fun getPicker(key:String?):FlutterSelectorConfig {
        // 未找到时新建配置，仍以传入的 key 保存
        return pickers[key] ?: FlutterSelectorConfig(autoInitPageKey(key)).apply {
            pickers[key] = this
        }
    }



    /**
     * Opens the gallery for images and videos together, and the overall cap is the sum of both
     * counts. For example, 9 images and 1 video give a limit of 10, of which at most 1 may be a
     * video. The config fields are written before the selector opens, so they hold the latest
     * request even if the user cancels.
     */
    fun chooseImage(context: Context, key:String, flutterParamData: FlutterParamData, resultListener:OnResultCallbackListener<LocalMedia>?) {
        val picker = getPicker(key)
        picker.allowOriginal = flutterParamData.allowSelecterOriginal
        picker.maxPicNum = flutterParamData.maxImageCount
        picker.maxVideoNum = flutterParamData.maxVideoCount
        picker.isSingleCheck = flutterParamData.isSingleCheck
        // With single-check the selector starts with an empty selection. Otherwise it is seeded
        // with the list stored by the last result for this key, which is still unset the first
        // time a key is used.
        PictureSelector.create(context)
            .openGallery(SelectMimeType.ofAll())
            .setMaxSelectNum(flutterParamData.maxImageCount + flutterParamData.maxVideoCount)
            .setMaxVideoSelectNum(flutterParamData.maxVideoCount)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setCompressEngine(ImageFileCompressEngine())
            .setSandboxFileEngine(MeSandboxFileEngine())
            .setSelectorUIStyle(getWeChatStyle(context))
            .isOriginalControl(flutterParamData.allowSelecterOriginal)
            .isDisplayCamera(flutterParamData.isDisplayCamera)
            .setSelectedData(if (picker.isSingleCheck) arrayListOf() else picker.selectMedias)
            .forResult(object: OnResultCallbackListener<LocalMedia>{
                // Stores the selection before forwarding it, so the config holds the list that the
                // next opening and deleteImage will see.
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    picker.selectMedias = result
                    resultListener?.onResult(result)
                }

                // Cancelling leaves the stored selection untouched, so the earlier choice is still
                // preselected next time.
                override fun onCancel() {
                    Log.i(tag,"你取消了图片选择")
                    resultListener?.onCancel()
                }

            })
    }

    /**
     * Fills the main grid, title bar and bottom bar styles, puts them into one
     * PictureSelectorStyle and caches it. Colours, strings and pixel sizes are resolved against
     * the first caller's context only. dip2px turns 52 dp into device pixels, for example about
     * 156 px at a density of 3.
     */
    private fun getWeChatStyle(context: Context):PictureSelectorStyle {
        if (selectorStyle != null) {
            return selectorStyle!!
        }

        val selectMainStyle = SelectMainStyle()
        // 是否显示数字对号
        selectMainStyle.isSelectNumberStyle = true
        // 预览界面是否显示数字对号
        selectMainStyle.isPreviewSelectNumberStyle = false
        // 预览界面底部列表是否显示已选图片
        selectMainStyle.isPreviewDisplaySelectGallery = true

        // 选择框选中图标
        selectMainStyle.selectBackground = R.drawable.ps_default_num_selector
        // 预览页面选择框选中图标
        selectMainStyle.previewSelectBackground = R.drawable.ps_preview_checkbox_selector
        // 完成按钮默认背景
        selectMainStyle.selectNormalBackgroundResources = R.drawable.ps_select_complete_normal_bg
        // 完成按钮默认文字颜色和文字
        selectMainStyle.selectNormalTextColor =
            ContextCompat.getColor(context, R.color.ps_color_53575e)
        selectMainStyle.selectNormalText = context.getString(R.string.ps_send)
        // 底部预览区域背景色
        selectMainStyle.adapterPreviewGalleryBackgroundResource = R.drawable.ps_preview_gallery_bg
        // 被选中图片显示的大小
        selectMainStyle.adapterPreviewGalleryItemSize =
            DensityUtil.dip2px(context, 52f)
        // 预览页面选择框文字
        selectMainStyle.previewSelectText = context.getString(R.string.ps_select)
        // 预览页面选择框文字大小
        selectMainStyle.previewSelectTextSize = 14
        // 预览页面选择框文字颜色
        selectMainStyle.previewSelectTextColor =
            ContextCompat.getColor(context, R.color.ps_color_white)
        // 预览页面选择框与屏幕边距
        selectMainStyle.previewSelectMarginRight =
            DensityUtil.dip2px(context, 6f)
        // 完成按钮
        selectMainStyle.selectBackgroundResources = R.drawable.ps_select_complete_bg
        selectMainStyle.selectText = context.getString(R.string.ps_send_num)
        // 完成文字颜色
        selectMainStyle.selectTextColor = ContextCompat.getColor(context, R.color.ps_color_white)
        // 图片列表背景色
        selectMainStyle.mainListBackgroundColor =
            ContextCompat.getColor(context, R.color.ps_color_black)
        // 完成按钮放在标题栏
        selectMainStyle.isCompleteSelectRelativeTop = true
        // 预览右下角画框容器关联在屏幕边框底部
        selectMainStyle.isPreviewSelectRelativeBottom = true
        selectMainStyle.isAdapterItemIncludeEdge = false

        val titleBarStyle = TitleBarStyle()
        // 是否隐藏返回按钮
        titleBarStyle.isHideCancelButton = true
        // 标题栏文字靠左对齐
        titleBarStyle.isAlbumTitleRelativeLeft = true
        // 图片列表标题文本框样式
        titleBarStyle.titleAlbumBackgroundResource = R.drawable.ps_album_bg
        // 相册图片列表右边箭头样式
        titleBarStyle.titleDrawableRightResource = R.drawable.ps_ic_grey_arrow
        // 预览界面左上角返回按钮样式
        titleBarStyle.previewTitleLeftBackResource = R.drawable.ps_ic_normal_back


        val bottomNavBarStyle = BottomNavBarStyle()
        // 底部容器背景色
        bottomNavBarStyle.bottomPreviewNarBarBackgroundColor = ContextCompat.getColor(context, R.color.ps_color_half_grey)
        // 底部预览文字
        bottomNavBarStyle.bottomPreviewNormalText = context.getString(R.string.ps_preview)
        // 底部预览文字颜色
        bottomNavBarStyle.bottomPreviewNormalTextColor =
            ContextCompat.getColor(context, R.color.ps_color_9b)
        // 底部预览文字大小
        bottomNavBarStyle.bottomPreviewNormalTextSize = 16
        // 选择数量格式提示文字
        bottomNavBarStyle.isCompleteCountTips = false
        // 选中状态文字
        bottomNavBarStyle.bottomPreviewSelectText = context.getString(R.string.ps_preview_num)
        // 选中状态文字颜色
        bottomNavBarStyle.bottomPreviewSelectTextColor =
            ContextCompat.getColor(context, R.color.ps_color_white)

        if (selectorStyle ==null) {
            selectorStyle = PictureSelectorStyle()
        }
        // The three sub-styles are attached only after each is fully filled, and the same instance
        // is then returned for all later calls.
        selectorStyle?.titleBarStyle = titleBarStyle
        selectorStyle?.bottomBarStyle = bottomNavBarStyle
        selectorStyle?.selectMainStyle = selectMainStyle

        return selectorStyle!!
    }

    /**
     * Opens a video-only gallery. Unlike chooseImage, setMaxSelectNum receives maxImageCount
     * alone, while maxVideoCount sets the video cap, so 0 images and 3 videos give an overall
     * limit of 0.
     */
    fun chooseVideo(context: Context, key:String?, flutterParamData: FlutterParamData, resultListener: OnResultCallbackListener<LocalMedia>?) {
        val picker = getPicker(key)
        picker.allowOriginal = flutterParamData.allowSelecterOriginal
        picker.maxPicNum = flutterParamData.maxImageCount
        picker.maxVideoNum = flutterParamData.maxVideoCount
        picker.isSingleCheck = flutterParamData.isSingleCheck
        PictureSelector.create(context)
            .openGallery(SelectMimeType.ofVideo())
            .setMaxSelectNum(flutterParamData.maxImageCount)
            .setMaxVideoSelectNum(flutterParamData.maxVideoCount)
            .setCompressEngine(ImageFileCompressEngine())
            .setSandboxFileEngine(MeSandboxFileEngine())
            .setSelectorUIStyle(getWeChatStyle(context))
            .setImageEngine(GlideEngine.createGlideEngine())
            .isOriginalControl(flutterParamData.allowSelecterOriginal)
            .setSelectedData(if (picker.isSingleCheck) arrayListOf() else picker.selectMedias)
            .forResult(object: OnResultCallbackListener<LocalMedia>{
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    picker.selectMedias = result
                    resultListener?.onResult(result)
                }

                override fun onCancel() {
                    Log.i(tag,"你取消了图片选择")
                    resultListener?.onCancel()
                }

            })
    }

    /**
     * Opens the same mixed gallery as chooseImage, but it does not set the camera option, and
     * setMaxSelectNum takes maxImageCount only. For example, 9 images and 1 video give an overall
     * limit of 9 here instead of 10.
     */
    fun chooseVideoAndPic(context: Context, key:String?, flutterParamData: FlutterParamData, resultListener: OnResultCallbackListener<LocalMedia>?) {
        val picker = getPicker(key)
        picker.allowOriginal = flutterParamData.allowSelecterOriginal
        picker.maxPicNum = flutterParamData.maxImageCount
        picker.maxVideoNum = flutterParamData.maxVideoCount
        picker.isSingleCheck = flutterParamData.isSingleCheck
        PictureSelector.create(context)
            .openGallery(SelectMimeType.ofAll())
            .setMaxSelectNum(flutterParamData.maxImageCount)
            .setMaxVideoSelectNum(flutterParamData.maxVideoCount)
            .setSelectorUIStyle(getWeChatStyle(context))
            .setImageEngine(GlideEngine.createGlideEngine())
            .isOriginalControl(flutterParamData.allowSelecterOriginal)
            .setCompressEngine(ImageFileCompressEngine())
            .setSandboxFileEngine(MeSandboxFileEngine())
            .setSelectedData(if (picker.isSingleCheck) arrayListOf() else picker.selectMedias)
            .forResult(object: OnResultCallbackListener<LocalMedia>{
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    picker.selectMedias = result
                    resultListener?.onResult(result)
                }

                override fun onCancel() {
                    Log.i(tag,"你取消了图片选择")
                    resultListener?.onCancel()
                }

            })
    }

    /**
     * Opens the camera for images through forResultActivity instead of forResult. No image engine
     * or UI style is set here, yet the stored selection is still passed in and is replaced by
     * whatever the camera returns.
     */
    fun takePhoto(context: Context, key:String?, flutterParamData: FlutterParamData, resultListener: OnResultCallbackListener<LocalMedia>?) {
        val picker = getPicker(key)
        picker.allowOriginal = flutterParamData.allowSelecterOriginal
        picker.maxPicNum = flutterParamData.maxImageCount
        picker.maxVideoNum = flutterParamData.maxVideoCount
        picker.isSingleCheck = flutterParamData.isSingleCheck
        PictureSelector.create(context)
            .openCamera(SelectMimeType.ofImage())
            .isOriginalControl(flutterParamData.allowSelecterOriginal)
            .setCompressEngine(ImageFileCompressEngine())
            .setSandboxFileEngine(MeSandboxFileEngine())
            .setSelectedData(if (picker.isSingleCheck) arrayListOf() else picker.selectMedias)
            .forResultActivity(object: OnResultCallbackListener<LocalMedia>{
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    picker.selectMedias = result
                    resultListener?.onResult(result)
                }

                override fun onCancel() {
                    Log.i(tag,"你取消了图片选择")
                    resultListener?.onCancel()
                }

            })
    }

    /**
     * Removes the item at index from the key's stored selection. It does nothing for a null key, a
     * negative index, an empty or missing selection, or an index past the end. With 3 items, index
     * 3 is ignored and index 2 removes the last one. An unknown key still gets a fresh config
     * stored through getPicker.
     */
    fun deleteImage(key: String?,index:Int) {
        key?:return
        if (index <= -1) return
        val picker = getPicker(key)
        picker.selectMedias?.apply {
            if (isNullOrEmpty())return
            if (index >= this.size) return
            (this as ArrayList<LocalMedia>).removeAt(index)
        }

    }

    /**
     * Drops the config for key, so a later call with the same key starts from a new config with no
     * stored selection.
     */
    fun dispose(key: String?) {
        key?:return
        pickers.remove(key)
    }

   /**
    * Null or empty keys get a fresh random UUID on each call, so two such calls never share a page
    * key.
    */
   fun autoInitPageKey(key: String?): String {
        return if (key.isNullOrEmpty()) UUID.randomUUID().toString()
        else key
    }

    /**
     * Compress engine that every selector above uses. Luban compresses the source URIs, and each
     * result reports back through call, keyed by its source string, with the compressed path on
     * success.
     */
    class ImageFileCompressEngine : CompressFileEngine {
        override fun onStartCompress(
            context: Context?,
            source: ArrayList<Uri?>?,
            call: OnKeyValueResultCallbackListener?
        ) {
            // Files under 200 KB are left uncompressed. The filter lets a path through when it is
            // a local image URL or when it is not a GIF, and only those paths are compressed.
            Luban.with(context)
                .load(source)
                .ignoreBy(200) // 不压缩的大小
                .setRenameListener { filePath ->
                    var suffix = ".jpg"
                    // Keeps the source extension and falls back to .jpg when the path has no dot.
                    // For example, a path ending in img.png gets a CMP_-prefixed name from
                    // getCreateFileName with .png kept.
                    val dotIndex: Int = filePath.lastIndexOf(".")
                    if (dotIndex != -1) {
                        suffix = filePath.substring(dotIndex)
                    }
                    DateUtils.getCreateFileName("CMP_") + suffix
                }
                .filter { path ->
                    (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path))
                            || !PictureMimeType.isUrlHasGif(path)
                }
                .setCompressListener(object : OnNewCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(source: String?, compressFile: File) {
                        if (call != null) {
                            call.onCallback(source, compressFile.absolutePath)
                        }
                    }

                    // A failure reports the source with a null path instead of dropping it. The
                    // callback is skipped only when call itself is null.
                    override fun onError(source: String, e: Throwable) {
                        if (call != null) {
                            call.onCallback(source, null)
                        }
                    }
                }).launch()
        }
    }
    /**
     * 沙盒转换
     */
    private class MeSandboxFileEngine : UriToFileTransformEngine {
        /**
         * Copies the picked file into the app sandbox with SandboxTransformUtils. It reports the
         * copied path against the original srcPath directly within this call.
         */
        override fun onUriToFileAsyncTransform(
            context: Context,
            srcPath: String,
            mimeType: String,
            call: OnKeyValueResultCallbackListener
        ) {
            call.onCallback(
                srcPath, SandboxTransformUtils.copyPathToSandbox(
                    context, srcPath, mimeType
                )
            )
        }
    }


    @Deprecated("")
    class ImageCompressEngine : CompressEngine {
        /**
         * Works on LocalMedia lists: each entry is mapped to a URI and Luban compresses them with
         * a 100 KB threshold. Results are written back onto the same LocalMedia objects, and then
         * listener receives the whole list.
         */
        override fun onStartCompress(
            context: Context?,
            list: ArrayList<LocalMedia?>,
            listener: OnCallbackListener<ArrayList<LocalMedia?>?>
        ) {
            // Content and http paths are parsed as URIs; anything else is treated as a local file
            // path. uris keeps the order of list, so Luban's index maps straight back to
            // list[index].
            var source: Uri?
            val uris: MutableList<Uri?> = ArrayList()
            for (i in list.indices) {
                val media = list[i]
                val availablePath = media?.availablePath
                source =
                    if (PictureMimeType.isContent(availablePath)
                        || PictureMimeType.isHasHttp(availablePath)
                    ) Uri.parse(availablePath) else Uri.fromFile(
                        File(
                            availablePath
                        )
                    )
                uris.add(source)
            }
            // An empty list is handed back unchanged at once, so the listener is still called
            // exactly once.
            if (uris.size == 0) {
                listener.onCall(list)
                return
            }

            // Unlike ImageFileCompressEngine, this filter passes only local image URLs, so http
            // paths are left out even when they point to images.
            Luban.with(context)
                .load(uris)
                .ignoreBy(100) // 不压缩的大小
                .filter { path ->
                    (PictureMimeType.isUrlHasImage(path)
                            && !PictureMimeType.isHasHttp(path)
                            )
                }
                .setRenameListener(object : OnRenameListener {
                    override fun rename(filePath: String?): String? {
                        var suffix = ".jpg"
                        // filePath is asserted non-null, and the suffix rule is the same as the
                        // rename in ImageFileCompressEngine.
                        val dotIndex: Int = filePath!!.lastIndexOf(".")
                        if (dotIndex != -1) {
                            suffix = filePath.substring(dotIndex)
                        }
                        return DateUtils.getCreateFileName("CMP_") + suffix
                    }
                })
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        // 压缩开始前调用
                    }

                    // The media is marked compressed only when the output file exists. sandboxPath
                    // mirrors compressPath on Android Q and later and is set to null on older
                    // versions.
                    override fun onSuccess(index: Int, compressFile: File) {
                        // 压缩成功后调用，返回压缩后的图片文件

                        val media: LocalMedia? = list[index]
                        if (compressFile.exists() && !TextUtils.isEmpty(compressFile.absolutePath)) {
                            media?.isCompressed = true
                            media?.compressPath = compressFile.absolutePath
                            media?.sandboxPath =
                                if (SdkVersionUtils.isQ()) media?.compressPath else null
                        }
                        // The whole list is handed over when the success for the last index
                        // arrives. For example, with 3 items the listener is called on index 2.
                        if (index == list.size - 1) {
                            listener.onCall(list)
                        }
                    }

                    // An index of -1 cannot be mapped back to list, so it is ignored. Otherwise
                    // the media's compression fields are cleared, and for the last index the list
                    // is handed over just as in onSuccess.
                    override fun onError(index: Int, e: Throwable) {
                        // 当压缩过程出现问题时调用
                        if (index != -1) {
                            val media: LocalMedia? = list[index]
                            media?.isCompressed = false
                            media?.compressPath = null
                            media?.sandboxPath = null
                            if (index == list.size - 1) {
                                listener.onCall(list)
                            }
                        }
                    }
                }).launch()
        }
    }
}
