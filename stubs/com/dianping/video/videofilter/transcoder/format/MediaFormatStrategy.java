// Stand-in for the video SDK transcoder's output format strategies: MediaFormatStrategy.
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);

    /** True: the audio track is copied as it is (no output format); false: it is encoded as AAC. */
    void setKeepOriginAudio(boolean keepOriginAudio);
}
