package com.example.aima_image_picker.tools

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream

object UriUtils {

    /**
     * A plain file path is returned as it is and a file:// URI gives its path. A content:// URI gives
     * the file its provider names in the data column, or else a copy of its content in the cache folder
     * (null without a context or when it cannot be read).
     */
    fun getFilePathByUri(context: Context?, path: String?): String? {
        // null and empty input come back unchanged.
        if (path.isNullOrEmpty()) return path
        val uri = Uri.parse(path)
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT ->
                if (context == null) null else dataColumn(context, uri) ?: copyToCache(context, uri)
            else -> path
        }
    }

    /**
     * Any provider error becomes null, so the caller falls back to copying.
     */
    private fun dataColumn(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            // A data path whose file no longer exists gives null and also falls back to copying.
            if (index >= 0 && it.moveToFirst()) it.getString(index)?.takeIf { p -> File(p).exists() } else null
        }
    } catch (e: Exception) {
        null
    }

    private fun copyToCache(context: Context, uri: Uri): String? = try {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "media"
        // File(name).name strips any directory parts from the provider's name so the copy stays in
        // cacheDir. A copy with the same name overwrites the earlier one.
        val file = File(context.cacheDir, File(name).name)
        // A null stream gives null.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { input.copyTo(it) }
            file.absolutePath
        }
    } catch (e: Exception) {
        null
    }
}
