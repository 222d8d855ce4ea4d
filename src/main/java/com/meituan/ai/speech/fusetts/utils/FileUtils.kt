package com.meituan.ai.speech.fusetts.utils

import android.content.Context
import java.io.File

/**
 * Files of the TTS SDK: the synthesis cache's directory and whole-file reads.
 */
object FileUtils {
    private const val cacheDirName = "fusetts_cache"

    /**
     * The synthesized-audio cache's directory in the app's cache, created if absent.
     */
    fun getDiskCacheDir(context: Context): File {
        val dir = File(context.cacheDir, cacheDirName)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * The whole file's bytes, or null where the path names no readable file.
     */
    fun readFileBytes(path: String?): ByteArray? {
        if (path.isNullOrEmpty()) {
            return null
        }
        val file = File(path)
        if (!file.isFile) {
            return null
        }
        return try {
            file.readBytes()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
