/*
 * Queries the device's MediaCodecList for codecs of one MIME type and direction (encoder or
 * decoder). It reports either the concurrent-instance limit of the first match or the largest
 * supported video size across all matches, logging the result.
 */
package com.sankuai.meituan.video.persona;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;
import android.util.Size;

public class CodecUtil {
    public static int getMaxInstances(String mime, boolean isEncoder) {
        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = list.getCodecInfos();
        // Stays -1 when no codec of the requested direction lists the MIME type, so callers can
        // tell "not found" from a real limit.
        int count = -1;
        for (MediaCodecInfo info : infos) {
            if (isEncoder != info.isEncoder()) {
                continue;
            }
            String[] supportedTypes = info.getSupportedTypes();
            for (String type : supportedTypes) {
                if (type.equalsIgnoreCase(mime)) {
                    MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                    if (caps == null) {
                        continue;
                    }
                    // The per-codec instance limit is only read from API 23 (M); older devices
                    // report 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        count = caps.getMaxSupportedInstances();
                    } else {
                        count = 0;
                    }
                    String msg = "Max instances for " + mime + ": " + count;
                    Log.i("CodecUtils", msg);
                    // Returns on the first matching codec that has capabilities, so later codecs
                    // are not checked.
                    return count;
                }
            }
        }
        return count;
    }

    public static Size getMaxResolution(String mime, boolean isEncoder) {
        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = list.getCodecInfos();
        // Starting at 0x0 means the result stays 0x0 when nothing matches or no match has video
        // capabilities.
        Size maxResolution = new Size(0, 0);
        for (MediaCodecInfo info : infos) {
            if (isEncoder != info.isEncoder()) {
                continue;
            }
            String[] supportedTypes = info.getSupportedTypes();
            for (String type : supportedTypes) {
                if (type.equalsIgnoreCase(mime)) {
                    MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                    if (caps == null) {
                        continue;
                    }
                    MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
                    if (videoCaps == null) {
                        //  audio only no videoCapabilities
                        continue;
                    }
                    Size size = new Size(videoCaps.getSupportedWidths().getUpper(), videoCaps.getSupportedHeights().getUpper());
                    // Compares width times height, and only a strictly larger area replaces the
                    // best so far. For example, 1920x1080 (2,073,600) loses to 3840x2160
                    // (8,294,400), while an equal area keeps the earlier codec.
                    if (size.getWidth() * size.getHeight() > maxResolution.getWidth() * maxResolution.getHeight()) {
                        // 以像素面积作为判断标准
                        maxResolution = size;
                    }
                }
            }
        }
        String msg = "Max supported resolution for " + mime + ": " + maxResolution;
        Log.i("CodecUtils", msg);
        return maxResolution;
    }
}
