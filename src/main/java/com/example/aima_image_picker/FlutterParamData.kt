/*
 * Carries image and video count limits and three picker switches as immutable values.
 */
package com.example.aima_image_picker

data class FlutterParamData(
    val maxImageCount: Int,
    
    val maxVideoCount: Int,

    val allowSelecterOriginal: Boolean,

    val isSingleCheck: Boolean,

    val isDisplayCamera: Boolean

) {
}
