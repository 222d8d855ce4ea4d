/*
 * Reads audio format details (sample rate, channel count, bit width) for a template from its media
 * files. getTemplateAudioConfig picks the first non-image video segment and passes its path to
 * readAudioConfig. readAudioConfig opens the file with MediaExtractor and copies the keys present
 * on the first audio track into an AudioConfigInfo. Missing keys, a missing audio track, a failure
 * to open the file, or a template without a non-image video segment all leave the AudioConfigInfo
 * defaults in place.
 */
package com.dianping.video.template.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;

public class TemplateAudioUtils {

    /**
     * Later video segments are never examined, even when the first non-image one has no audio
     * track.
     */
    public static AudioConfigInfo getTemplateAudioConfig(TemplateModel model, int defaultChannelCount) {
        for (VideoTrackSegment videoTrackSegment : model.getVideoSegments()) {
            if (!videoTrackSegment.isImage()) {
                return readAudioConfig(videoTrackSegment.getPath(), defaultChannelCount);
            }
        }
        return new AudioConfigInfo();
    }

    public static AudioConfigInfo readAudioConfig(String videoPath, int defaultChannelCount) {
        AudioConfigInfo audioConfigInfo = new AudioConfigInfo();
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            CompositeUtils.setExtractorSource(mediaExtractor, videoPath);
            int trackCount = mediaExtractor.getTrackCount();
            // Tracks are scanned in index order, and only the first audio/ track is read, because
            // of the break below.
            for (int loopi = 0; loopi < trackCount; loopi++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(loopi);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        audioConfigInfo.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        audioConfigInfo.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    // "bit-width" is read as a raw string key and, like the other keys, only if
                    // the track format contains it.
                    if (mediaFormat.containsKey("bit-width")) {
                        audioConfigInfo.bitWidth = mediaFormat.getInteger("bit-width");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
        // Fields that were set before an exception keep their values, so a partly filled result
        // can come back.
        return audioConfigInfo;
    }
}
