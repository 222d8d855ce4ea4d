/*
 * Queries the device codec list to answer whether an encoder or decoder exists for a MIME type or
 * profile. It also lists codec names or all codec/type pairs, and tells hardware codecs from
 * software ones. Each method rescans the list on every call and keeps no state. hasCodecForType,
 * hasCodecWithProfile and getAllCodecTypes walk the static index-based list, while the two name
 * lookups build a MediaCodecList of regular codecs.
 */
package com.dianping.video.videofilter.transcoder.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class CodecCIUtils {

    /**
     * Pairs a MIME type with a direction, encoder or decoder; getAllCodecTypes builds one per
     * supported type of each codec.
     */
    public static class CodecType {
        String mimeType;
        boolean isEncoder;

        CodecType(String t, boolean e) {
            mimeType = t;
            isEncoder = e;
        }

        /**
         * Equal when the MIME strings compare equal and the direction matches; a null mimeType on
         * either side throws NullPointerException.
         */
        boolean isSameAs(CodecType other) {
            return mimeType.compareTo(other.mimeType) == 0 && isEncoder == other.isEncoder;
        }
    }

    /**
     * Returns true at the first codec of the requested direction that lists the exact MIME string;
     * matching is case-sensitive.
     */
    public static boolean hasCodecForType(String mimeType, boolean isEncoder) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] types = codecInfo.getSupportedTypes();
            boolean isEnc = codecInfo.isEncoder();
            if (isEncoder != isEnc) {
                continue;
            }
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first codec of the requested direction whose capabilities for the MIME type
     * list the given profile. Levels are not compared, so any level counts.
     */
    public static boolean hasCodecWithProfile(String mimeType, boolean isEncoder, int profile) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {//针对type查找Codec
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] types = codecInfo.getSupportedTypes();
            boolean isEnc = codecInfo.isEncoder();
            if (isEncoder != isEnc) {
                continue;
            }

            for (int j = 0; j < types.length; j++) {//针对profile查找Codec
                if (types[j].compareTo(mimeType) == 0) {
                    MediaCodecInfo.CodecCapabilities c = codecInfo.getCapabilitiesForType(types[j]);
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = c.profileLevels;
                    for (int k = 0; k < profileLevels.length; k++) {
                        MediaCodecInfo.CodecProfileLevel profileLevel = profileLevels[k];
                        if (profileLevel.profile == profile) {
                            return true;
                        }
                    }

                }
            }
        }

        return false;
    }

    /**
     * Collects each matching codec name once, in list order; the break keeps a codec from being
     * added twice if it lists the type again. Returns an empty list when nothing matches.
     */
    public static List<String> getCodecNamesForType(String mimeType, boolean isEncoder) {
        List<String> result = new ArrayList<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {

            if (codecInfo.isEncoder() != isEncoder) {
                continue;
            }

            String[] typesForCodec = codecInfo.getSupportedTypes();
            for (String type : typesForCodec) {
                if (type.equals(mimeType)) {
                    result.add(codecInfo.getName());
                    break;
                }
            }
        }

        return result;
    }

    // 回报当前会设备上可能使用到的编码器/解码器所支持的mime-type
    public static List<CodecType> getAllCodecTypes() {
        int numCodecs = MediaCodecList.getCodecCount();
        List<CodecType> result = new ArrayList<>(numCodecs);
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] types = codecInfo.getSupportedTypes();
            boolean isEnc = codecInfo.isEncoder();
            for (int j = 0; j < types.length; j++) {
                result.add(new CodecType(types[j], isEnc));
            }
        }
        return result;
    }

    /**
     * Builds the same list as getCodecNamesForType: regular codecs of the given direction with an
     * exact MIME match, each name added once.
     */
    public static List<String> getCodecNames(String mimeType, boolean isEncoder) {
        List<String> result = new ArrayList<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            boolean isEnc = codecInfo.isEncoder();
            if (isEncoder != isEnc) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals(mimeType)) {
                    result.add(codecInfo.getName());
                    break;
                }
            }
        }

        return result;
    }

    /**
     * From Android Q the platform flag decides. On older releases a name counts as hardware unless
     * it contains software, android or google, compared case-sensitively, so any name containing
     * google is treated as software.
     */
    public static boolean isHardwareCodec(MediaCodecInfo mediaCodecInfo) {
        String name = mediaCodecInfo.getName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mediaCodecInfo.isHardwareAccelerated();
        } else {
            return !(name.contains("software") ||
                    name.contains("android") ||
                    name.contains("google"));
        }
    }
}
