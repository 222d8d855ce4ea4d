/*
 * Creates and configures a MediaCodec video encoder that is fed through an input surface, and
 * defines the lifecycle that VideoAsyncEncoder extends. start rounds width and height up to even
 * values, tries HEVC first when it is enabled, and otherwise or on failure tries AVC. Each MIME
 * type goes through a fallback chain: the configured codec name, the first listed candidate, and
 * then selectAndConfigure, which tries a high-profile setup, the platform default encoder for the
 * format, and each remaining candidate. Every attempt first releases any earlier codec, refreshes
 * mediaCodecInfo and calls the overridable configureCodec, and selection outcomes go to the
 * monitor service with codes from buildMonitorCode. After that, frames are pushed with setPtsUs
 * and the stream is ended with getLastPtsUs.
 */
package com.dianping.video.template.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.video.model.MediaCodecVideoInfo;
import com.dianping.video.model.VideoConfigInfo;
import com.dianping.video.monitor.MonitorServiceProxy;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.InputSurface;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.dianping.video.videofilter.transcoder.utils.CodecCIUtils;

import java.util.List;

public class VideoBaseEncoder implements IVideoEncoder {
    /**
     * Capabilities of the most recently created codec, filled by updateCodecCapabilities; used
     * only in log text.
     */
    MediaCodecVideoInfo mediaCodecInfo = new MediaCodecVideoInfo();
    /**
     * Destination for the encoded samples; assigned by start.
     */
    QueuedMuxer muxer;
    /**
     * The current encoder; every configuration attempt releases the previous instance and replaces
     * it.
     */
    MediaCodec mediaCodec;
    /**
     * Stays null until the codec reports its output format; the subclass callbacks assign it.
     */
    MediaFormat mActualVideoOutputFormat;                   // 输出数据的编码format
    // 视频编码推流画面到surface
    private InputSurface inputSurface;
    /**
     * pts of the last sample written, or -1 before any; isFinished compares it with finishPts.
     */
    long mLastEncPts = -1;
    /**
     * Set once the end-of-stream output has been seen.
     */
    boolean encodeFinished = false;
    /**
     * Presentation time at or after which encoding counts as complete.
     */
    long finishPts;
    /**
     * uptimeMillis recorded by start; elapsed-time results are measured from it.
     */
    long startTimeMs;
    /**
     * Format actually accepted by the codec; getOutputFormat returns it.
     */
    private MediaFormat videoFormat;// 配置mediaCodec的format
    private VideoConfigInfo videoConfigInfo;

    VideoBaseEncoder(VideoConfigInfo videoConfigInfo, long finPts) {
        this.videoConfigInfo = videoConfigInfo;
        finishPts = finPts;
    }

    /**
     * Runs only on API 25 or later with enableHighProfile set, otherwise it returns false without
     * touching the codec. It creates the codec by name, or by MIME type when no name is given, and
     * requests HEVC Main or AVC High at the highest level the codec lists for that profile.
     * Exceptions are logged and reported as false.
     */
    private boolean configureHighProfile(String codecName, String mineType) {
        String videoMime = mineType;
        boolean configureSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && videoConfigInfo.enableHighProfile) {
            // 尝试使用高配置
            MediaFormat currentFormat = buildFormat(mineType);
            try {
                if (mediaCodec != null) {
                    mediaCodec.release();
                    mediaCodec = null;
                }
                if (!TextUtils.isEmpty(codecName)) {
                    mediaCodec = MediaCodec.createByCodecName(codecName);
                } else {
                    mediaCodec = MediaCodec.createEncoderByType(videoMime);
                }
                MediaCodecInfo videoCodecInfo = mediaCodec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities capabilities = videoCodecInfo.getCapabilitiesForType(videoMime);
                MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
                // Written into the format only when a matching profile exists, so the starting
                // value is always replaced by a real level.
                int maxLevel = Integer.MIN_VALUE;

                int targetProfile = "video/hevc".equals(videoMime) ? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain : MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                boolean isExistHighProfile = false;
                for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                    if (profileLevel != null && targetProfile == profileLevel.profile) {
                        isExistHighProfile = true;
                        break;
                    }
                }

                // Refreshed before configuring so that the log and error text describe this codec.
                updateCodecCapabilities(videoMime);

                if (isExistHighProfile) {
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                        if (profileLevel != null && targetProfile == profileLevel.profile) {
                            // get the highest level value
                            maxLevel = Math.max(maxLevel, profileLevel.level);
                        }
                    }
                    currentFormat.setInteger(MediaFormat.KEY_PROFILE, targetProfile);
                    currentFormat.setInteger(MediaFormat.KEY_LEVEL, maxLevel);

                    double mutiple = videoConfigInfo.bitrateMultiple;
                    // A multiple of zero keeps the bitrate from buildFormat; for example, bitrate
                    // 4_000_000 × 1.5 gives 6_000_000.
                    if (mutiple != 0) {
                        currentFormat.setInteger(
                                MediaFormat.KEY_BIT_RATE,
                                (int) (videoConfigInfo.bitrate * mutiple)
                        );
                    }
                } else {
                    logError("CfgHigh","no profile high , mediaCodecInfo is " + mediaCodecInfo.toString());
                }
                // Overridable, so the asynchronous subclass registers its callback at this point.
                configureCodec(currentFormat);
                configureSuccess = true;
                videoFormat = currentFormat;
                logInfo("CfgHigh","mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + currentFormat.toString());
            } catch (MediaCodec.CodecException e) {
                // needthrow is false: after the codec is cleaned up the failure is swallowed and
                // the method returns false, which lets the caller try the next option.
                handleCodecException("CfgHigh", e, false, "mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + currentFormat.toString());
            } catch (Exception e) {
                logError("CfgHigh","mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + currentFormat.toString() + "configure high Encoder is failed , exception is  " + CommonUtil.stackTraceToString(e));
            }
        }
        return configureSuccess;
    }

    /**
     * Tries the high-profile setup with the named codec first, then a plain buildFormat
     * configuration on the same codec name; any exception yields false.
     */
    private boolean configureGeneric(String codecName, String mineType) {
        boolean configureSuccess = configureHighProfile(codecName, mineType);
        if (!configureSuccess) {
            MediaFormat currentFormat = null;

            try {
                currentFormat = buildFormat(mineType);
                if (mediaCodec != null) {
                    mediaCodec.release();
                    mediaCodec = null;
                }
                mediaCodec = MediaCodec.createByCodecName(codecName);
                updateCodecCapabilities(mineType);
                configureCodec(currentFormat);
                videoFormat = currentFormat;
                configureSuccess = true;
                logInfo("CfgGeneric","mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + currentFormat.toString());
            } catch (Exception e) {
                logError("CfgGeneric","mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + currentFormat.toString() + "configure high Encoder is failed , exception is  " + CommonUtil.stackTraceToString(e));

            }
        }
        return configureSuccess;
    }

    /*
     *
     * select codec and configure
     * 顺序： high profile -> MediaCodecList.findEncoderForFormat / createEncoderByType -> 其他候选编码器
     *
     * @param format inputformat
     */
    private boolean selectAndConfigure(MediaFormat format) {
        // The fallback chain is reported to the monitor as stage 1 (high profile on the MIME
        // type's default encoder), stage 2 (the encoder found for the format) and stage 3 (the
        // remaining candidates), all timed from startTime.
        String videoMime = format.getString(MediaFormat.KEY_MIME);
        String defaultCodecName = "";
        boolean configureSuccess = false;


        long startTime = System.currentTimeMillis();
        configureSuccess = configureHighProfile(null, videoMime);
        MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(),
                "select_encoder", buildMonitorCode(1, getEncoderType(), configureSuccess),
                0, 0, (int) (System.currentTimeMillis() - startTime));

        if (!configureSuccess) {
            try {
                if (mediaCodec != null) {
                    mediaCodec.release();
                    mediaCodec = null;
                }

                // find default Codec Name
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                // Returns null or empty when no encoder matches; isEmpty covers both cases and the
                // code then falls back to createEncoderByType.
                defaultCodecName = mediaCodecList.findEncoderForFormat(format);
                if (!TextUtils.isEmpty(defaultCodecName)) {
                    mediaCodec = MediaCodec.createByCodecName(defaultCodecName);
                } else {
                    logError("CfgGeneric","MediaCodecList find Encoder for inputFormat is failed, videoFormat is " + format.toString());
                    mediaCodec = MediaCodec.createEncoderByType(videoMime);
                    defaultCodecName = mediaCodec.getName();
                }
                updateCodecCapabilities(format.getString(MediaFormat.KEY_MIME));

                configureCodec(format);

                videoFormat = format;
                configureSuccess = true;

                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(),
                        "select_encoder", buildMonitorCode(2, getEncoderType(), true),
                        0, 0, (int) (System.currentTimeMillis() - startTime));

                logInfo("CfgGeneric","defaultCodecName is " + defaultCodecName + "mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + format.toString());
            } catch (Exception e) {
                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(),
                        "select_encoder", buildMonitorCode(2, getEncoderType(), false),
                        0, 0, (int) (System.currentTimeMillis() - startTime));

                logError("CfgGeneric","mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + format.toString() + "configure high Encoder is failed , exception is  " + CommonUtil.stackTraceToString(e));

                // 默认编码器配置失败，依次尝试其他候选编码器
                List<String> containCodecNames = CodecCIUtils.getCodecNames(format.getString(MediaFormat.KEY_MIME), true);
                // Each candidate gets a fresh codec; a failure moves on to the next candidate and
                // the first success ends the loop.
                for (String containCodecName : containCodecNames) {
                    // 避免重复配置相同的codec
                    if (containCodecName.equals(defaultCodecName)) {
                        continue;
                    }

                    if (mediaCodec != null) {
                        mediaCodec.release();
                        mediaCodec = null;
                    }
                    try {
                        mediaCodec = MediaCodec.createByCodecName(containCodecName);
                        updateCodecCapabilities(format.getString(MediaFormat.KEY_MIME));
                        configureCodec(format);

                        videoFormat = format;
                        configureSuccess = true;
                    } catch (MediaCodec.CodecException ex) {
                        handleCodecException("CfgDef", ex, false, "mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + format.toString());
                        continue;
                    } catch (Exception ex) {
                        logError("CfgDef", "mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + format.toString());
                        continue;
                    }

                    if (configureSuccess) {
                        break;
                    }

                }

                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(),
                        "select_encoder", buildMonitorCode(3, getEncoderType(), configureSuccess),
                        0, 0, (int) (System.currentTimeMillis() - startTime));

                // The logged stack trace belongs to the exception from the default-encoder
                // attempt, not from the candidates.
                if (!configureSuccess) {
                    logError("Configure","mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + format.toString() + "all encoder codecs configure failed , configure error :" + CommonUtil.stackTraceToString(e));
                }
            }
        }

        logInfo("Configure","defaultCodecName is " + defaultCodecName + "mediaCodec info is " + mediaCodecInfo.toString() + "outputFormat info is " + format.toString());
        return configureSuccess;

    }

    /**
     * 从MediaCodec实例中更新编码器能力
     */
    private void updateCodecCapabilities(String videoMime) {
        // 尝试更新实际的编码器能力
        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(videoMime);
        // Any exception here, for example from a codec that lacks this MIME type, propagates to
        // the caller's catch, so that attempt counts as failed.
        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

        mediaCodecInfo.codecName = mediaCodec.getName();

        mediaCodecInfo.supportedWidths = videoCapabilities.getSupportedWidths();
        mediaCodecInfo.supportedHeights = videoCapabilities.getSupportedHeights();
        mediaCodecInfo.bitrateRange = videoCapabilities.getBitrateRange();
        mediaCodecInfo.supportedFrameRates = videoCapabilities.getSupportedFrameRates();
    }

    private MediaFormat buildFormat(String mineType) {
        // Mutates videoConfigInfo in place: 1079 becomes 1080, so later formats and callers see
        // the even size.
        if (videoConfigInfo.width % 2 != 0) {
            videoConfigInfo.width++;
        }

        if (videoConfigInfo.height % 2 != 0) {
            videoConfigInfo.height++;
        }

        // An empty or null MIME type defaults to AVC.
        String videoMime = TextUtils.isEmpty(mineType) ? MediaFormat.MIMETYPE_VIDEO_AVC : mineType;
        MediaFormat currentFormat = MediaFormat.createVideoFormat(videoMime, videoConfigInfo.width, videoConfigInfo.height);
        currentFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoConfigInfo.bitrate);
        // Surface color format is required because frames arrive through the input surface from
        // createInputSurface.
        currentFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        currentFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfigInfo.frameRate);
        currentFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfigInfo.iFrameInterval);
        return currentFormat;
    }

    /**
     * Returns 2 when there is no codec or no name, 0 for names containing "OMX" but not "google",
     * and 1 otherwise; for example "OMX.google.h264.encoder" gives 1.
     */
    private int getEncoderType() {
        String encoderName = "";
        try {
            if (mediaCodec == null) {
                return 2;
            }
            encoderName = mediaCodec.getName();
        } catch (Exception e) {
            UnifyCodeLog.logError("report_encoder_name", " get Encoder name is failed , error is " + CommonUtil.stackTraceToString(e));
        }

        if (TextUtils.isEmpty(encoderName)) {
            return 2;
        }

        if (encoderName.contains("OMX") && !encoderName.contains("google")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public long getLastPtsUs() {
        // Does not wait for the output to drain; it returns milliseconds elapsed since start, not
        // a timestamp.
        mediaCodec.signalEndOfInputStream();      // 需要告诉编码器结束
        return SystemClock.uptimeMillis() - startTimeMs;
    }

    @Override
    public void setPtsUs(long nsecs) {
        // Microseconds to nanoseconds: 33_333 µs becomes 33_333_000 ns. swapBuffers then submits
        // the drawn frame to the encoder.
        long nanos = nsecs * 1000;
        inputSurface.setPresentationTime(nanos);
        inputSurface.swapBuffers();
    }

    @Override
    public String getEncoderName() {
        // Returns "default" when no codec exists, and also when reading the name fails.
        String encodeName = "default";
        try {
            if (mediaCodec != null) {
                encodeName = mediaCodec.getName();
            }
        } catch (Exception ex) {
            UnifyCodeLog.logError("report_encoder_name", " get Encoder name is failed , error is " + CommonUtil.stackTraceToString(ex));
        }
        return encodeName;
    }

    @Override
    public void start(QueuedMuxer muxer) {
        // Recorded first, so elapsed times include codec selection and configuration.
        startTimeMs = SystemClock.uptimeMillis();
        this.muxer = muxer;
        String mineType;

        // 修正宽高为偶数
        buildFormat(MediaFormat.MIMETYPE_VIDEO_AVC);
        boolean configureSuccess = false;

        if (videoConfigInfo.enableHevc) {
            // firstly check hevc
            mineType = MediaFormat.MIMETYPE_VIDEO_HEVC;
            // HEVC is attempted only when the candidate list is non-empty; otherwise execution
            // drops straight to AVC.
            List<String> containHevcCodecNames = CodecCIUtils.getCodecNamesForType(mineType, videoConfigInfo.codecSelectConfig);
            if (!containHevcCodecNames.isEmpty()) {
                logInfo("FindEnc", "video/hevc supported Codecs Name is " + containHevcCodecNames.toString());
                if (!TextUtils.isEmpty(videoConfigInfo.encoderCodecName)) {
                    configureSuccess = configureGeneric(videoConfigInfo.encoderCodecName, mineType);
                    logInfo("FindEnc", "mVideoConfigInfo encoderCodecName is " + videoConfigInfo.encoderCodecName + " configureSuccessfully is " + configureSuccess);

                }
                if (!configureSuccess) {
                    configureSuccess = selectAndConfigure(buildFormat(mineType));
                }

            } else {
                configureSuccess = false;
                logError("FindEnc", "video/hevc no supported Codecs Name");
            }
        }


        // find contain Codec Name
        mineType = MediaFormat.MIMETYPE_VIDEO_AVC;
        // Fetched every time, but used only when HEVC is disabled or failed.
        List<String> containCodecNames = CodecCIUtils.getCodecNamesForType(mineType, videoConfigInfo.codecSelectConfig);
        if (!configureSuccess && !containCodecNames.isEmpty()) {
            String defaultCodecName = "";
            logInfo("FindEnc", "video/avc supported Codecs Name is " + containCodecNames.toString());
            if (!TextUtils.isEmpty(videoConfigInfo.encoderCodecName)) {
                configureSuccess = configureGeneric(videoConfigInfo.encoderCodecName, mineType);
                logInfo("FindEnc", "mVideoConfigInfo encoderCodecName is " + videoConfigInfo.encoderCodecName + " configureSuccessfully is " + configureSuccess);
            }

            if (!configureSuccess) {
                // The first listed candidate is tried before the wider selectAndConfigure search.
                defaultCodecName = containCodecNames.get(0);
                long configureStartTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(defaultCodecName)) {
                    configureSuccess = configureGeneric(defaultCodecName, mineType);
                }
                // Stage 4 report: type 0 when a candidate name existed, 1 when it was empty.
                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(),
                        "select_encoder", buildMonitorCode(4, TextUtils.isEmpty(defaultCodecName) ? 1 : 0, configureSuccess),
                        0, 0, (int) (System.currentTimeMillis() - configureStartTime));
                logInfo("FindEnc", "mVideoConfigInfo encoderCodecName is " + defaultCodecName + " configureSuccessfully is " + configureSuccess);
            }

            if (!configureSuccess) {
                configureSuccess = selectAndConfigure(buildFormat(MediaFormat.MIMETYPE_VIDEO_AVC));
            }
        } else if (!configureSuccess) {
            logError("FindEnc", "video/avc no supported Codecs Name");
        }

        // Reached only after every HEVC and AVC route has failed.
        if (!configureSuccess) {
            throw new TemplateProcessException(-20023, "all encoder codecs configure failed ");
        }

        try {
            // The input surface has to be created after configure and before start, and it is made
            // current so that frames can be drawn into it.
            inputSurface = new InputSurface(mediaCodec.createInputSurface());
            inputSurface.makeCurrent();
            mediaCodec.start();
            // mediaCodec是否需要stop
        } catch (MediaCodec.CodecException codecException) {
            // Cleans up the codec and throws -20039.
            throwCodecException("Start", codecException, "mediaCodec info is " + mediaCodecInfo.toString());
        } catch (Exception ex) {
            logError("Start","mediaCodec info is " + mediaCodecInfo.toString() + "Video Encode start failed,  getVideoEncoder is " + mediaCodec.getName() + ", Error is " + CommonUtil.stackTraceToString(ex));
            throw new TemplateProcessException(-20013, "video encode start failed");
        }
    }

    /**
     * Logs the exception, then stops the codec if it is recoverable, releases it if it is
     * transient, and resets then releases it if it is neither. Failures during cleanup are only
     * logged, and -20039 is thrown only when needthrow is set.
     */
    void handleCodecException(String tag, MediaCodec.CodecException e, boolean needthrow, String infoString) {
        UnifyCodeLog.logError("VideoEnc" + tag + "CodecExc-20039", infoString + " MediaCodec CodecException ,error is " + CommonUtil.stackTraceToString(e) + " isRecoverable is " + e.isRecoverable() + " isTransient is " + e.isTransient() + " , DiagnosticInfo is " + e.getDiagnosticInfo());
        // mediaCodec 可能已为 null
        if (mediaCodec == null) {
            return;
        }

        try {
            if (e.isRecoverable()) {
                mediaCodec.stop();
            }

            if (e.isTransient()) {
                mediaCodec.release();
            }

            if (!e.isTransient() && !e.isRecoverable()) {
                mediaCodec.reset();
                mediaCodec.release();
            }
        } catch (Exception ex) {
            UnifyCodeLog.logError("VideoEnc" + tag + "CodecExcHdl", infoString + "handle codec exception is failed , error is " + CommonUtil.stackTraceToString(ex));
        }

        if (needthrow) {
            throw new TemplateProcessException(-20039, e);
        }
    }

    @Override
    public void release() {
        // Releases the surface before the codec that produced it; both null checks allow release
        // after a failed start.
        if (inputSurface != null) {
            inputSurface.release();
        }

        if (mediaCodec != null) {
            mediaCodec.release();
        }
    }

    // 上报码 = 选择阶段 * 10000 + 编码器类型 * 1000 + (配置失败 ? 1 : 0) * 100
    private int buildMonitorCode(int templateType, int type, boolean configureSuccess) {
        return templateType * 10000 + type * 1000 + (configureSuccess ? 0 : 1) * 100;
    }

    @Override
    public boolean isFinished() {
        // True once the last written pts reaches finishPts or end of stream has been seen. For
        // example, with finishPts 10_000_000 and mLastEncPts 9_966_666 it stays false until a
        // later sample or end of stream.
        return mLastEncPts >= finishPts || encodeFinished;
    }

    @Override
    public MediaFormat getOutputFormat() {
        return videoFormat;
    }

    /**
     * Plain encoder configuration with no output surface or crypto; VideoAsyncEncoder overrides it
     * to attach its callback first.
     */
    protected void configureCodec(MediaFormat videoFormat) {
        mediaCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    void throwCodecException(String tag, MediaCodec.CodecException e, String infoString) {
        // Same cleanup as handleCodecException, but it always ends by throwing -20039.
        handleCodecException(tag, e, true, infoString);
    }

    void logError(String tag, String content) {
        // Prefixes every tag with "VideoEnc" so that the encoder's log entries share one
        // namespace.
        UnifyCodeLog.logError("VideoEnc" + tag, content);
    }

    void logInfo(String tag, String content) {
        UnifyCodeLog.logInfo("VideoEnc" + tag, content);
    }
}
