// Stand-in for the video SDK transcoder's output format strategies: MediaFormatStrategy.
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
