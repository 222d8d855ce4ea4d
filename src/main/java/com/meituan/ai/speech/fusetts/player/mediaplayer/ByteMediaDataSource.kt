/*
 * Serves an in-memory byte array to MediaPlayer as a MediaDataSource. readAt copies the requested
 * range, clipped at the array end, and getSize reports the array length, both while holding the
 * array's lock.
 */
package com.meituan.ai.speech.fusetts.player.mediaplayer

import android.media.MediaDataSource
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * 只适用Android 6.0及以上
 */
@RequiresApi(api = Build.VERSION_CODES.M)
class ByteMediaDataSource(private val videoBuffer: ByteArray) : MediaDataSource() {
    /**
     * Returns -1 when position is at or past the end, which signals end of data. Example: with 100
     * bytes, position 90 and a request of 20, size is cut to 10 and 10 is returned.
     */
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, sizeOrigin: Int): Int {
        var size = sizeOrigin
        var result = -1
        synchronized(videoBuffer) {
            if (position < videoBuffer.size) {
                if (position + size > videoBuffer.size) size -= (position + size - videoBuffer.size).toInt()
                System.arraycopy(videoBuffer, position.toInt(), buffer, offset, size)
                result = size
            }
        }
        return result
    }

    override fun close() {}
    override fun getSize(): Long {
        var result: Long = 0
        synchronized(videoBuffer) { result = videoBuffer.size.toLong() }
        return result
    }

}
