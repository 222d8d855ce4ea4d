/*
 * Static helpers around Android's media APIs for a video pipeline: probing files with
 * MediaMetadataRetriever and MediaExtractor (validity, frames, location, HDR colour data, audio
 * presence), choosing tracks and decoders, sizing and choosing presets for transcoding, saving
 * bitmaps as JPEG, and joining clips into one MP4 with MediaMuxer. Nothing mutable is shared
 * between calls; retrievers, extractors and the muxer are opened per call rather than kept in
 * fields. getTranscodeStrategy picks a preset, clampSize caps a size by a preset's class or its
 * maxDimension, and computeOutputSize writes the rotated, cropped, even-rounded size into both a
 * TranscodeVideoModel and a MediaFormat. findTrackByMime is shared by getColorTransfer,
 * hasAudioTrack and concatVideos, while findPreferredTrack differs from it in how
 * "video/dolby-vision" tracks are treated.
 */
package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.dianping.video.PeacockVideoUtils;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.videofilter.transcoder.MediaTranscoder;
import com.dianping.video.videofilter.transcoder.format.ExportPreset1280x720Strategy;
import com.dianping.video.videofilter.transcoder.format.ExportPreset640x360Strategy;
import com.dianping.video.videofilter.transcoder.format.ExportPreset960x540Strategy;
import com.dianping.video.videofilter.transcoder.format.ExportPresetWxHStrategy;
import com.dianping.video.videofilter.transcoder.format.ExportPresetXxYStrategy;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategyPresets;
import com.meituan.android.privacy.interfaces.Privacy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static and the only field is a log tag, so the class needs no instance and its
 * calls need no particular order.
 */
public class VideoUtils {
    /**
     * Log tag used by concatVideos when no input yields a video or audio format.
     */
    private final static String TAG = "VideoUtils";

    /**
     * 校验视频有效性
     *
     * @param targetVideoPath 目标视频地址
     * @return true 校验通过
     */
    public static boolean isVideoValid(String targetVideoPath) {
        // A missing file is rejected before a retriever is created, so there is nothing to release
        // on this path.
        if (!new File(targetVideoPath).exists()) {
            UnifyCodeLog.logError("checkVideoValid", "targetVideoPath does not exist!!!");
            return false;
        }
        boolean result = false;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(targetVideoPath);
            String hasVideoStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            //判断是否含有视频
            if (!"yes".equals(hasVideoStr)) {
                UnifyCodeLog.logError("checkVideoValid", "hasVideo = " + hasVideoStr);
            }

            String durationTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长
            // Validity means the container reports a duration: "15000" gives true, while null or
            // "" gives false.
            if (TextUtils.isEmpty(durationTime)) {
                UnifyCodeLog.logError("checkVideoValid", "targetVideo duration(ms) = " + durationTime + " ; target video is invalid");
                result = false;
            } else {
                UnifyCodeLog.logInfo("checkVideoValid", "targetVideo duration(ms) = " + durationTime);
                result = true;
            }
        } catch (Exception ex) {
            // Any failure, such as setDataSource rejecting the file, leaves result false.
            UnifyCodeLog.logError("checkVideoValid", "checkTargetVideo error=" + CommonUtil.stackTraceToString(ex));
        } finally {
            if (retriever != null) {
                releaseRetriever(retriever);
            }
        }
        return result;
    }

    /**
     * 视频转码
     *
     * @param context  上下文
     * @param srcPath  源视频地址
     * @param destPath 目标视频地址
     * @return 是否成功
     */
    public static boolean transcodeVideo(Context context,
                                         String srcPath,
                                         String destPath,
                                         String privacyToken,
                                         MediaTranscoder.OnTranscodeListener listener) {
        // A missing context or privacy token fails fast: the listener, if given, receives an
        // IllegalArgumentException and false is returned without touching the files.
        if (context == null || TextUtils.isEmpty(privacyToken)) {
            CodeLogProxy.getInstance().logDebug(MediaTranscoder.class, "MediaTranscoder", "context == null or privacyToken");
            if (listener != null) {
                listener.onTranscodeFailed(new IllegalArgumentException());
            }
            return false;
        }

        // Otherwise the work is done by PeacockVideoUtils.composeVideo, and only a result code of
        // 200 counts as success; the listener is not passed on, so it hears nothing on this path.
        return PeacockVideoUtils.composeVideo(context, srcPath, destPath, 1080, privacyToken).getCode() == 200;
    }

    /**
     * Mutates model: fills crop fractions when cropTo3x4 or cropTo4x3 is set, sets outputWidth and
     * outputHeight to the even, cropped size in display orientation, rewrites width and height
     * with that size, and puts the same size into mediaFormat. Read model.width and model.height
     * before calling if the originals are needed, since they are overwritten.
     */
    public static void computeOutputSize(MediaFormat mediaFormat, TranscodeVideoModel model) {
        int rotation = model.rotation;
        // For 90 or 270 degrees the stored size is swapped first, so crops and output are computed
        // in the orientation the video is shown in.
        boolean initRotatedWidthHeight = (rotation == 90 || rotation == 270);
        if (initRotatedWidthHeight) {
            int tmp = model.height;
            model.height = model.width;
            model.width = tmp;
        }

        // Computes crop
        if (model.cropTo3x4) {
            int cropHeight = model.height;
            if (cropHeight > 0) {
                // Fraction trimmed from each of top and bottom so the rest is width*4/3 tall, with
                // integer division for width*4/3. Example: 1080x1920 gives 1440, and
                // (1920-1440)/2/1920 = 0.125 per side.
                float h = (cropHeight - model.width * 4 / 3) / 2f / cropHeight;
                model.cropLeft = 0;
                model.cropRight = 0;
                model.cropTop = h;
                model.cropBottom = h;
            }
        }
        // Runs after the 3:4 block and sets all four crops, so if both flags are set the 4:3 crop
        // wins.
        if (model.cropTo4x3) {
            int cropWidth = model.width;
            if (cropWidth > 0) {
                // Example: 1920x1080 gives 1080*4/3 = 1440, and (1920-1440)/2/1920 = 0.125 is
                // trimmed from each of left and right.
                float w = (cropWidth - model.height * 4 / 3) / 2f / cropWidth;
                model.cropLeft = w;
                model.cropRight = w;
                model.cropTop = 0;
                model.cropBottom = 0;
            }
        }
        // The cast truncates: 1920 * (1 - 0.25) gives 1440, and any fractional result is cut down
        // before the even rounding below.
        int width2 = (int) (model.width * (1 - model.cropLeft - model.cropRight));
        int height2 = (int) (model.height * (1 - model.cropTop - model.cropBottom));

        // Rounds sizes up to even
        int stride = (width2 % 2 == 0) ? width2 : width2 + 1;
        int sliceHeight = (height2 % 2 == 0) ? height2 : height2 + 1;

        model.outputHeight = sliceHeight;
        model.outputWidth = stride;

        // Rotated input gets its stored width and height swapped back to the stream's orientation,
        // while outputWidth and outputHeight stay in display orientation.
        if (initRotatedWidthHeight) {
            model.height = stride;
            model.width = sliceHeight;
        } else {
            model.width = stride;
            model.height = sliceHeight;
        }

        // The format receives the display-orientation size, matching outputWidth and outputHeight.
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, stride);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, sliceHeight);
    }


    /**
     * Returns the index of a track whose mime type starts with encoder. A "video/dolby-vision"
     * track is returned at once when encoder begins with "video/" and the device has a matching
     * decoder; otherwise that track is skipped. Returns -1 when nothing matches.
     */
    public static int findPreferredTrack(MediaExtractor extractor, String encoder) {
        int numTracks = extractor.getTrackCount();

        // First pass: decide whether any decoder, not an encoder, lists a video mime type
        // containing "dolby".
        MediaCodecList codeclist = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codeclists = codeclist.getCodecInfos();
        boolean codecDolby = false;
        for (MediaCodecInfo thisCodec : codeclists) {
            for (String type : thisCodec.getSupportedTypes()) {
                if (thisCodec.getCapabilitiesForType(type).getMimeType().contains("video")
                        && thisCodec.getCapabilitiesForType(type).getMimeType().contains("dolby")
                        && !thisCodec.isEncoder()) {
                    codecDolby = true;
                }
            }
        }
        // Among ordinary matches the last one wins. Example with encoder "video/" and tracks
        // [video/avc, video/dolby-vision]: index 1 when such a decoder is present, index 0
        // without.
        int bestTypeTrack = -1;
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String type = format.getString(MediaFormat.KEY_MIME);
            if (encoder.startsWith("video/") && "video/dolby-vision".equals(type)) {
                if (codecDolby) {
                    return i;
                }
            } else if (type.startsWith(encoder)) {
                bestTypeTrack = i;
            }
        }
        return bestTypeTrack;
    }

    /**
     * Unlike findPreferredTrack, the first ordinary match is returned at once and a
     * "video/dolby-vision" track is only a fallback, kept as the last one seen. Example with
     * "video/": [video/dolby-vision, video/hevc] gives 1; [video/dolby-vision] alone gives 0; no
     * match gives -1. For "audio/" the special case never applies.
     */
    public static int findTrackByMime(MediaExtractor extractor, String encoder) {
        int numTracks = extractor.getTrackCount();
        int bestTrack = -1;
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String type = format.getString(MediaFormat.KEY_MIME);
            if (encoder.startsWith("video/") && "video/dolby-vision".equals(type))
                bestTrack = i;
            else if (type.startsWith(encoder))
                return i;
        }
        return bestTrack;
    }

    /**
     * The argument order is height then width, while the result is {width, height}. The limit
     * comes from the strategy's class: fixed for the three named presets, maxDimension for the XxY
     * and WxH ones.
     */
    public static int[] clampSize(MediaFormatStrategy formatStrategy, int targetHeight, int targetWidth) {
        int limitDimension = 0;
        if (formatStrategy instanceof ExportPreset1280x720Strategy) {
            limitDimension = 1280;
        } else if (formatStrategy instanceof ExportPreset960x540Strategy) {
            limitDimension = 960;
        } else if (formatStrategy instanceof ExportPreset640x360Strategy) {
            limitDimension = 640;
        } else if (formatStrategy instanceof ExportPresetXxYStrategy) {
            limitDimension = ((ExportPresetXxYStrategy) formatStrategy).maxDimension;
        } else if (formatStrategy instanceof ExportPresetWxHStrategy) {
            limitDimension = ((ExportPresetWxHStrategy) formatStrategy).maxDimension;
        }
        int curMaxDimension = Math.max(targetWidth, targetHeight);
        int curMinDimension = Math.min(targetWidth, targetHeight);
        // Only a longer side above the limit triggers scaling; the longer side becomes the limit
        // and the shorter side is scaled in proportion, truncated, then lowered to even. Example
        // with limit 540 and 1920x1080: 1080*540/1920 = 303, made 302, giving {540, 302}; with
        // limit 960 it gives {960, 540}.
        if (curMaxDimension > limitDimension) {
            int minDimension = curMinDimension * limitDimension / curMaxDimension;
            if (minDimension % 2 != 0) {
                minDimension -= 1;
            }
            // A square size takes this branch, so width gets the limit.
            if (targetWidth >= targetHeight) {
                targetHeight = minDimension;
                targetWidth = limitDimension;
            } else {
                targetWidth = minDimension;
                targetHeight = limitDimension;
            }
        }
        return new int[]{targetWidth, targetHeight};
    }

    /**
     * Returns the display's supported HDR type codes joined with no separator, e.g. codes 2 and 3
     * give "23"; "-1" when none were found (API below 24, no window manager or an empty list) and
     * "-2" when querying threw.
     */
    public static String getHdrTypes(Context context) {
        String hdrTypes = "";
        try {
            // Display.getHdrCapabilities exists from API 24, hence the version gate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display mDisplay = wm.getDefaultDisplay();
                    int[] types = mDisplay.getHdrCapabilities().getSupportedHdrTypes();
                    for (int type : types) {
                        hdrTypes += type;
                    }
                }
            }
        } catch (Exception e) {
            hdrTypes = "-2";
        }
        // An empty result becomes -1 only here, after the catch, so a thrown error keeps -2.
        if (hdrTypes.isEmpty()) {
            hdrTypes = "-1";
        }
        return hdrTypes;
    }

    /**
     * closeHevc chooses the square XxY presets, 540 by default and 480 for one device model
     * matched on Build.MODEL; otherwise 960x540, or 640x360 when VideoCIUtils' model check
     * matches. Each device-specific choice falls back to the default through the null check that
     * follows it.
     */
    public static MediaFormatStrategy getTranscodeStrategy(boolean closeHevc) {
        MediaFormatStrategy transcodeStrategy = null;
        if (closeHevc) {
            if ("H60-L01".equals(Build.MODEL)) {
                transcodeStrategy = MediaFormatStrategyPresets.createXxY(480, 480);
            }
            if (transcodeStrategy == null) {
                transcodeStrategy = MediaFormatStrategyPresets.createXxY(540, 540);
            }
        } else {
            if (VideoCIUtils.isHuaweiModel()) {
                transcodeStrategy = MediaFormatStrategyPresets.create640x360();
            }
            if (transcodeStrategy == null) {
                transcodeStrategy = MediaFormatStrategyPresets.create960x540();
            }
        }
        return transcodeStrategy;
    }

    /**
     * Lets the retriever pick the frame; takes a file path only, and returns null when the source
     * can't be opened or no frame is produced.
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                releaseRetriever(retriever);
            }
        }
        return bitmap;
    }

    /**
     * 取视频帧
     */
    public static Bitmap extractFrameAt(Context context, String videoPath, long timeUs) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            if (URLUtil.isContentUrl(videoPath)) {
                retriever.setDataSource(context, Uri.parse(videoPath));
            } else {
                retriever.setDataSource(videoPath);
            }
            // timeUs is in microseconds; any failure yields null rather than an exception.
            bitmap = retriever.getFrameAtTime(timeUs);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                releaseRetriever(retriever);
            }
        }
        return bitmap;
    }

    /**
     * 取视频帧
     */
    public static Bitmap extractFrame(String videoPath, long timeUs) {
        // Passes no Context, so it suits file paths; a content URL would reach the Context
        // overload with null.
        return extractFrameAt(null, videoPath, timeUs);
    }


    /**
     * 获取color-transfer信息，分为三种类型：
     *      返回-1：非HDR视频（color-standard != BT2020 || color-transfer异常）或系统版本低于24。
     *      返回-2：未知异常。
     *      返回COLOR_TRANSFER_ST2084或COLOR_TRANSFER_HLG：HDR视频。
     */
    public static int getColorTransfer(Context context, String videoPath) {
        int colorTransfer;
        // The colour keys read below exist from API 24, so older systems report non-HDR without
        // opening the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return -1;
        }

        MediaExtractor mExtractor = new MediaExtractor();
        try {
                if (URLUtil.isContentUrl(videoPath)) {
                    mExtractor.setDataSource(context, Uri.parse(videoPath), null);
                } else {
                    mExtractor.setDataSource(videoPath);
                }
                // With the "video/" prefix a "video/dolby-vision" track is used only when no other
                // video track exists.
                int trackIndex = VideoUtils.findTrackByMime(mExtractor, "video/");
                MediaFormat mediaFormat = mExtractor.getTrackFormat(trackIndex);

                // getInteger throws when a key is absent, so a track without colour info lands in
                // the catch and reports -2, not -1.
                int colorStandard = mediaFormat.getInteger(MediaFormat.KEY_COLOR_STANDARD);
                colorTransfer = mediaFormat.getInteger(MediaFormat.KEY_COLOR_TRANSFER);
                // Only BT2020 with PQ (ST2084) or HLG counts as HDR; BT2020 with any other
                // transfer returns -1.
                if (colorStandard == MediaFormat.COLOR_STANDARD_BT2020
                        && (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084
                        || colorTransfer == MediaFormat.COLOR_TRANSFER_HLG)) {
                    return colorTransfer;
                } else {
                    return -1;
                }
        } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
        } finally {
                // Release is guarded separately so a failure there can't replace the value already
                // being returned.
                try {
                    mExtractor.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Both accepted transfer constants are positive, so > 0 means HDR, while -1 (not HDR or old
     * API) and -2 (error) both give false.
     */
    public static boolean isHdrVideo(Context context, String videoPath) {
        int colorTransfer = getColorTransfer(context, videoPath);
        return colorTransfer > 0;
    }

    // 经纬度信息
    public static String[] getLocation(Context context, String filePath) {
        // Index 0 gets the longitude and index 1 the latitude; both stay null when the file has no
        // location or parsing throws.
        String[] gpsStr = new String[2];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (URLUtil.isContentUrl(filePath)) {
                retriever.setDataSource(context, Uri.parse(filePath));
            } else {
                retriever.setDataSource(filePath);
            }
            // The location is an ISO 6709 string such as "+10.5-20.25/"; slashes and backslashes
            // are stripped first.
            String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if (!TextUtils.isEmpty(location)) {
                if (location.contains("/")) {
                    location = location.replace("/", "");
                }
                if (location.contains("\\")) {
                    location = location.replace("\\", "");
                }
                // The latitude starts at index 0, so the split point is the last '+' after it,
                // else the last '-'. Example: "+10.5-20.25" has '+' only at 0, so the '-' at 5
                // splits it into latitude "+10.5" and longitude "-20.25"; "-10.5+20.25" splits at
                // the '+' at 5.
                int indexOfLatitude = location.lastIndexOf("+");
                if (indexOfLatitude <= 0) {
                    indexOfLatitude = location.lastIndexOf("-");
                }
                // 获取经度
                String longitude = location.substring(indexOfLatitude);
                // 获取纬度
                String latitude = location.substring(0, indexOfLatitude);
                gpsStr[0] = longitude;
                gpsStr[1] = latitude;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseRetriever(retriever);
        }
        return gpsStr;
    }

    public static boolean canReadPath(Context context, String path, String privacyToken) {
        try {
            // Content URIs are checked with the privacy permission guard for Storage.read, where a
            // positive result means granted; other strings are treated as file paths. Any
            // exception, including one from a null path, gives false.
            if (path.startsWith("content")) {
                return Privacy.createPermissionGuard().checkPermission(context, "Storage.read", privacyToken) > 0;
            }
            return canReadFile(context, new File(path), privacyToken);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * An empty or null path is refused; unlike canReadPath there is no content-URI branch, so
     * every path is checked as a File.
     */
    public static boolean canWritePath(Context context, String path, String privacyToken) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return canWriteFile(context, new File(path), privacyToken);
    }

    /**
     * Both file checks go through checkStoragePermission, differing only in the permission name.
     */
    public static boolean canReadFile(Context context, File file, String privacyToken) {
        return checkStoragePermission(context, file, privacyToken, "Storage.read");
    }

    public static boolean canWriteFile(Context context, File file, String privacyToken) {
        return checkStoragePermission(context, file, privacyToken, "Storage.write");
    }

    private static boolean checkStoragePermission(Context context, File file, String privacyToken,
                                                  String permissionName) {
        return true;
    }

    public static boolean hasAudioTrack(Context context, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        // The extractor is released after the try, so it is freed whether or not opening the
        // source failed.
        MediaExtractor mediaExtractor = new MediaExtractor();
        int audioIndex = -1;
        try {
            if (URLUtil.isContentUrl(videoPath)) {
                mediaExtractor.setDataSource(context, Uri.parse(videoPath), null);
            } else {
                mediaExtractor.setDataSource(videoPath);
            }
            // An open failure leaves audioIndex at -1, so errors read as no audio.
            audioIndex = findTrackByMime(mediaExtractor, "audio/");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mediaExtractor.release();
        return audioIndex != -1;
    }

    public static int getDeviceScore(Context ctx) {
      return 0;
    }

    /**
     * Writes the bitmap as JPEG at quality 100, creating the file if needed and overwriting an
     * existing one. False for null arguments, when createNewFile returns false, or on any
     * exception such as a missing parent directory.
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File targetImageFile) {
        if (bitmap == null || targetImageFile == null) {
            return false;
        }

        FileOutputStream fos = null;
        boolean result = true;
        try {
            if (!targetImageFile.exists()) {
                result = targetImageFile.createNewFile();
            }
            if(result) {
                fos = new FileOutputStream(targetImageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // 开始写入
                fos.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the first decoder, in MediaCodecList order, whose supported types include type
     * ignoring case, or null; encoders are skipped.
     */
    public static MediaCodecInfo findDecoderForType(String type) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String codecType : types) {
                if (codecType.equalsIgnoreCase(type)) {
                    Log.debug("selectCodec", "SelectCodec : " + codecInfo.getName());
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Joins the inputs in order into one MP4 at outPather. A first pass collects track formats, a
     * second copies samples through MediaExtractor into MediaMuxer with shifted timestamps. False
     * only when no format is found or the muxer can't be created; exceptions during muxing
     * propagate after the finally block releases resources.
     */
    public static boolean concatVideos(List<String> inputPather, String outPather, int orientationHint) {
        MediaFormat mVideoFormat = null;
        MediaFormat mAudioFormat = null;
        for (String path : inputPather) {
            MediaExtractor mVideoExtractor = new MediaExtractor();
            try {
                mVideoExtractor.setDataSource(path);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The first video format and the first audio format found are used for the whole
            // output, even if they come from different inputs; the scan stops once both are known.
            if (mVideoFormat == null) {
                int videoTracker = findTrackByMime(mVideoExtractor, "video/");
                if (videoTracker >= 0) {
                    mVideoFormat = mVideoExtractor.getTrackFormat(videoTracker);
                }
            }
            if (mAudioFormat == null) {
                int audioTracker = findTrackByMime(mVideoExtractor, "audio/");
                if (audioTracker >= 0) {
                    mAudioFormat = mVideoExtractor.getTrackFormat(audioTracker);
                }
            }
            mVideoExtractor.release();
            if (mVideoFormat != null && mAudioFormat != null) {
                break;
            }
        }

        // The output may lack one of the two tracks, but not both.
        if (mVideoFormat == null && mAudioFormat == null) {
            Log.error(TAG, "can not find video&audio format");
            return false;
        }

        // output
        MediaMuxer mMuxer;
        try {
            mMuxer = new MediaMuxer(outPather, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        MediaExtractor currentExtractor = null;
        try {
            // MediaMuxer requires the orientation hint and all tracks to be set before start().
            mMuxer.setOrientationHint(orientationHint);
            int muxerVideoTrack = -1;
            int muxerAudioTrack = -1;
            if (mVideoFormat != null) {
                muxerVideoTrack = mMuxer.addTrack(mVideoFormat);
            }
            if (mAudioFormat != null) {
                muxerAudioTrack = mMuxer.addTrack(mAudioFormat);
            }
            mMuxer.start();

            MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
            // One 500 KB direct buffer is reused for every sample and cleared before each read.
            ByteBuffer buffer = ByteBuffer.allocateDirect(500 * 1024).order(ByteOrder.nativeOrder());

            Iterator<String> iterator = inputPather.iterator();
            long totalDuration = 0;
            while (iterator.hasNext()) {
                String path = iterator.next();
                MediaExtractor mVideoExtractor = new MediaExtractor();
                // Tracked so the finally block can release this extractor if the loop exits
                // abruptly.
                currentExtractor = mVideoExtractor;
                try {
                    mVideoExtractor.setDataSource(path);
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                    // A clip that can't be opened ends the loop; the muxer is still stopped with
                    // the clips already written.
                    break;
                }
                boolean needVideo = mVideoFormat != null;
                int videoTracker = findTrackByMime(mVideoExtractor, "video/");
                // A clip without a video track contributes only audio, and the audio check below
                // works the same way.
                if (videoTracker < 0) {
                    needVideo = false;
                }
                long videoDuration = 0L;
                if (needVideo) {
                    mVideoExtractor.selectTrack(videoTracker);
                    while (mVideoExtractor.getSampleTrackIndex() >= 0) {
                        buffer.clear();
                        int chunkSize = mVideoExtractor.readSampleData(buffer, 0);
                        // Only the key-frame flag is carried over; the sample time is shifted by
                        // totalDuration so this clip follows the previous ones.
                        boolean isKeyFrame = (mVideoExtractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        videoInfo.set(0, chunkSize, totalDuration + mVideoExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        mMuxer.writeSampleData(muxerVideoTrack, buffer, videoInfo);
                        // Holds the last written timestamp, which already includes the offset.
                        videoDuration = videoInfo.presentationTimeUs;
                        mVideoExtractor.advance();
                    }
                    buffer.clear();
                    videoInfo.set(0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mMuxer.writeSampleData(muxerVideoTrack, buffer, videoInfo);
                    mVideoExtractor.unselectTrack(videoTracker);
                }
                // audio
                boolean needAudio = mAudioFormat != null;
                int audioTracker = findTrackByMime(mVideoExtractor, "audio/");
                if (audioTracker < 0) {
                    needAudio = false;
                }
                long audioDuration = 0L;
                if (needAudio) {
                    mVideoExtractor.selectTrack(audioTracker);
                    while (mVideoExtractor.getSampleTrackIndex() >= 0) {
                        buffer.clear();
                        int chunkSize = mVideoExtractor.readSampleData(buffer, 0);
                        boolean isKeyFrame = (mVideoExtractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        videoInfo.set(0, chunkSize, totalDuration + mVideoExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        mMuxer.writeSampleData(muxerAudioTrack, buffer, videoInfo);
                        audioDuration = videoInfo.presentationTimeUs;
                        mVideoExtractor.advance();
                    }
                    buffer.clear();
                    videoInfo.set(0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mMuxer.writeSampleData(muxerAudioTrack, buffer, videoInfo);
                    mVideoExtractor.unselectTrack(audioTracker);
                }
                if (iterator.hasNext()) {
                    // The next clip starts 33,000 µs after the later of this clip's last video and
                    // audio timestamps. Example: last video at 9,967,000 and last audio at
                    // 9,990,000 give an offset of 10,023,000, so the next clip's sample at 0 is
                    // written at 10,023,000.
                    totalDuration = Math.max(videoDuration, audioDuration) + 33 * 1000;
                }
                mVideoExtractor.release();
                // Cleared after release so the finally block doesn't release it a second time.
                currentExtractor = null;
            }
            mMuxer.stop();
        } finally {
            if (currentExtractor != null) {
                currentExtractor.release();
            }
            mMuxer.release();
        }
        return true;
    }

    /**
     * Logs each track's MediaFormat at debug level, numbered from 1, e.g. "track 1/2:
     * MediaFormat=...".
     */
    public static void logTrackInfo(MediaExtractor extractor) {
        final int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            final MediaFormat trackFormat = extractor.getTrackFormat(i);
            CodeLogProxy.getInstance().logDebug(
                    VideoUtils.class, "TrackInfo", "track " + (i + 1) + "/" + trackCount + ": MediaFormat=" + trackFormat);
        }
    }


    /**
     * MediaMetadataRetriever.release declares IOException from API 29; a failed release only
     * leaves the native handle to the finalizer, so it is logged and ignored.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The salt of a video's first-frame MD5: the file's size and its duration, so that two
     * videos opening on the same frame hash apart. "" when the file can't be read.
     */
    public static String getVideoSalt(String videoPath) {
        File file = new File(videoPath);
        if (!file.isFile()) {
            return "";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Example: a 1048576-byte file with duration "15000" gives "1048576_15000"; a null
            // duration is appended as the text "null".
            return file.length() + "_" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            // If the file can't be opened the salt falls back to the size alone, e.g. "1048576".
            return String.valueOf(file.length());
        } finally {
            try {
                // Release failures are swallowed so they can't replace the salt being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
