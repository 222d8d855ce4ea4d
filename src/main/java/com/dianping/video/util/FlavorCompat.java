/*
 * Placeholder hooks for optional media features. Whatever the arguments, isSupported and
 * createCover return false and every factory returns null, so callers must treat null or false as
 * the feature being unavailable and fall back to their own handling.
 */
package com.dianping.video.util;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.template.decoder.BaseAudioDecoder;
import com.dianping.video.template.decoder.MediaDecoder;
import com.dianping.video.template.encoder.IAudioEncoder;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;

public class FlavorCompat {
    
    public static boolean isSupported(String src, String dst, String type) {
        return false;
    }
    
    public static BaseAudioDecoder createAudioDecoder(String src, String dst) {
        return null;
    }
    
    public static IAudioEncoder createAudioEncoder(AudioConfigInfo audioConfigInfo) {
        return null;
    }
    
    public static boolean createCover(String src, String dst, String workDir) {
        return false;
    }

    public static MediaDecoder createMediaDecoder(VideoTrackSegment segment) {
        return null;
    }
    
}
