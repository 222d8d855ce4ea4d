// Stand-in for the video SDK template engine's MediaCodec video encoder: VideoEncoder.
package com.dianping.video.template.encoder;

import android.media.MediaCodec;

import com.dianping.video.model.VideoConfigInfo;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

/**
 * The synchronous encoder: after each frame is submitted it drains whatever output the codec
 * has ready into the muxer.
 */
public class VideoEncoder extends VideoBaseEncoder {

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public VideoEncoder(VideoConfigInfo videoConfigInfo, long finPts) {
        super(videoConfigInfo, finPts);
    }

    @Override
    public void setPtsUs(long nsecs) {
        super.setPtsUs(nsecs);
        drain();
    }

    private void drain() {
        if (mediaCodec == null) {
            return;
        }
        while (true) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mActualVideoOutputFormat = mediaCodec.getOutputFormat();
                muxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualVideoOutputFormat);
                continue;
            }
            if (index < 0) {
                continue;
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                mediaCodec.releaseOutputBuffer(index, false);
                continue;
            }
            if (bufferInfo.size > 0) {
                muxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mediaCodec.getOutputBuffer(index), bufferInfo);
                mLastEncPts = bufferInfo.presentationTimeUs;
            }
            mediaCodec.releaseOutputBuffer(index, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                encodeFinished = true;
                return;
            }
        }
    }
}
