/*
 * Holds the picker's selection settings. The image and video counts are recomputed from
 * selectMedias on every read, using each LocalMedia MIME type, so they always match the current
 * list.
 */
package com.example.aima_image_picker

import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.util.UUID

class FlutterSelectorConfig(key: String?) {
    // 是否允许原图
    var allowOriginal: Boolean = false

    // 已选择图片数
    val selectPicCount: Int
        get() {
            var count = 0
            // A null list counts as empty and gives 0. For example, two images and one video in
            // the list give 2.
            for (media in selectMedias.orEmpty()) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    count += 1
                }
            }
            return count
        }

    // 已选择视频数
    val selectVideoCount: Int
        get() = selectMedias?.count { PictureMimeType.isHasVideo(it.mimeType) } ?: 0

    // 最大可选图片数
    var maxPicNum: Int = 9

    // 最大可选视频数
    var maxVideoNum: Int = 0

    // 单选模式
    var isSingleCheck: Boolean = false

    // 已选的数据
    var selectMedias: List<LocalMedia>? = emptyList()
    var key: String

    init {
        // A null key is replaced with a random UUID string, so key is never null.
        this.key = key ?: UUID.randomUUID().toString()
    }
}
