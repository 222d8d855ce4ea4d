/*
 * Scans an extractor's tracks in index order and reports the first track whose MIME type begins
 * with "video/" and the first beginning with "audio/", with their formats, so a transcoder can
 * pick each track. The extractor must already have its data source set; this method only reads
 * track formats and does not select or advance any track.
 */
package com.dianping.video.videofilter.transcoder.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MediaExtractorUtils {

    private MediaExtractorUtils() {
    }

    /**
     * Indexes and formats of the first video and the first audio track. An index is -1 (and its
     * format null) when the source has no such track.
     */
    public static class TrackResult {
        public int videoTrackIndex = -1;
        public String videoTrackMime;
        public MediaFormat videoTrackFormat;
        public int audioTrackIndex = -1;
        public String audioTrackMime;
        public MediaFormat audioTrackFormat;
    }

    public static TrackResult getFirstVideoAndAudioTrack(MediaExtractor extractor) {
        TrackResult trackResult = new TrackResult();
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // A track whose format has no MIME key is skipped rather than matched.
            if (mime == null) {
                continue;
            }
            // Only the first track of each kind is kept: the index checks stop a later video or
            // audio track from replacing it.
            if (trackResult.videoTrackIndex < 0 && mime.startsWith("video/")) {
                trackResult.videoTrackIndex = i;
                trackResult.videoTrackMime = mime;
                trackResult.videoTrackFormat = format;
            } else if (trackResult.audioTrackIndex < 0 && mime.startsWith("audio/")) {
                trackResult.audioTrackIndex = i;
                trackResult.audioTrackMime = mime;
                trackResult.audioTrackFormat = format;
            }
            // Stops once both are found; e.g. tracks audio, video, audio give audio 0 and video 1,
            // and track 2 is never read.
            if (trackResult.videoTrackIndex >= 0 && trackResult.audioTrackIndex >= 0) {
                break;
            }
        }
        return trackResult;
    }
}
