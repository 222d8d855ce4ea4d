// Stand-in for the video SDK transcoder's MediaCodec buffer access: MediaCodecBufferCompatWrapper.
package com.dianping.video.videofilter.transcoder.compat;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

/** A codec's input/output buffers by index, through the API 21 calls or the older arrays. */
public class MediaCodecBufferCompatWrapper {

    private final MediaCodec mediaCodec;
    private final ByteBuffer[] inputBuffers;
    private final ByteBuffer[] outputBuffers;

    @SuppressWarnings("deprecation")
    public MediaCodecBufferCompatWrapper(MediaCodec mediaCodec) {
        this.mediaCodec = mediaCodec;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            inputBuffers = mediaCodec.getInputBuffers();
            outputBuffers = mediaCodec.getOutputBuffers();
        } else {
            inputBuffers = null;
            outputBuffers = null;
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mediaCodec.getInputBuffer(index);
        }
        return inputBuffers[index];
    }

    @SuppressWarnings("deprecation")
    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mediaCodec.getOutputBuffer(index);
        }
        return outputBuffers[index];
    }
}
