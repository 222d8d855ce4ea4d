package com.meituan.ai.speech.fusetts.utils

import android.webkit.MimeTypeMap

/**
 * Tells media files by their names.
 */
object MediaFileUtil {
    /**
     * True when the name's extension maps to an audio MIME type.
     */
    fun isAudioFile(fileName: String): Boolean {
        val ext = fileName.substringAfterLast('.', "").lowercase()
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        return mime != null && mime.startsWith("audio/")
    }
}
