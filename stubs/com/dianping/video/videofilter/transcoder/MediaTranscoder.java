// Stand-in for the video SDK's media transcoder: MediaTranscoder.
package com.dianping.video.videofilter.transcoder;

/** The transcoder's callbacks; the transcode itself runs elsewhere in the SDK. */
public class MediaTranscoder {

    public interface OnTranscodeListener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
