/*
 * Describes one playback source as alternative fields: a URI with optional headers, a path or URL,
 * an asset name, a string or raw bytes. toString gives voiceDataStr only as a length and leaves
 * out voiceData.
 */
package com.meituan.ai.speech.fusetts.player.play

import android.net.Uri

class PlaySource {
    var uriData: UriData? = null

    var filePathOrUrl: String = ""

    var assetName: String = ""

    var voiceDataStr: String = ""

    var voiceData: List<Byte> = emptyList<Byte>()

    override fun toString(): String {
        return "PlaySource [uriData=" + uriData + ", filePathOrUrl=" + this.filePathOrUrl + ", assetName=" + this.assetName + ", voiceDataStr.length=" + this.voiceDataStr.length + "]"
    }

    class UriData {
        var uri: Uri? = null

        var headers: Map<String, String>? = null
    }
}
