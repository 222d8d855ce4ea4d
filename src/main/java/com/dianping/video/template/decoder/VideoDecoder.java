/*
 * Decodes the video track of a file path or content URI into an OpenGL external texture and passes
 * each decoded frame to a listener. prepare creates the texture, a SurfaceTexture and a Surface,
 * and then initCodec opens two extractors on the same source, reports stream info and has
 * createDecoder pick, configure and start a MediaCodec that renders into that Surface. Each load
 * call runs runDecodeLoop. drainExtractor queues samples, and then drainDecoder takes an output
 * buffer, renders it, blocks in waitForFrame until a frameLock signal arrives, and hands the
 * texture id and timestamp to the listener. Seeks go through onFrameAvailable2, which uses the
 * second extractor to decide whether the main extractor must be repositioned and the codec
 * flushed.
 */
package com.dianping.video.template.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.Surface;
import android.webkit.URLUtil;

import com.dianping.video.model.MediaCodecVideoInfo;
import com.dianping.video.monitor.MonitorServiceProxy;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.Log;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.transcoder.utils.CodecCIUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Also registers itself as the SurfaceTexture frame listener, so the codec's rendered output wakes
 * the decode thread through onFrameAvailable.
 */
public class VideoDecoder extends MediaDecoder implements SurfaceTexture.OnFrameAvailableListener {
  private final String tag = VideoDecoder.class.getSimpleName();
  /**
   * 底层解码器
   */
  public MediaCodec codec;
  /**
   * videoExtractor feeds the codec. seekExtractor is only seeked and read for timestamps in
   * onFrameAvailable2, so the decision about a seek does not move the main read position.
   */
  private MediaExtractor videoExtractor;
  private MediaExtractor seekExtractor;
  /**
   * Kept open because both extractors were given its file descriptor. It is closed in
   * releaseResources.
   */
  private FileInputStream fileInputStream;
  /**
   * Index of the track found by the "video/" lookup, selected on both extractors. drainExtractor
   * stops feeding when the current sample belongs to any other track.
   */
  private int trackIndex;
  private MediaFormat trackFormat;
  /**
   * Set only on the first INFO_OUTPUT_FORMAT_CHANGED and reported to the listener once. Later
   * format changes are not stored.
   */
  private MediaFormat actualOutputFormat;
  /**
   * Array from getInputBuffers, indexed by the buffer index that dequeueInputBuffer returns.
   */
  private ByteBuffer[] inputBuffers;
  /**
   * Set once an end-of-stream input buffer has been queued. Cleared again by a seek in
   * onFrameAvailable2.
   */
  private boolean extractorEos;
  /**
   * Set when an output buffer carries the end-of-stream flag. While set, load does nothing and
   * drainDecoder returns RESULT_EOS at once.
   */
  private boolean decoderEos = false;
  /**
   * Guards the handoff of frameAvailable between the thread blocked in waitForFrame and the
   * threads that signal it.
   */
  private final Object frameLock = new Object();
  public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  public boolean decoding = false;
  private long seekTimeUs = 0;
  /**
   * onFrameAvailable2 marks a frame available only while a waiter is registered, so a seek with
   * nobody waiting leaves no stale signal.
   */
  private volatile boolean waitingFrame = false;
  private volatile boolean frameAvailable;
  /**
   * Counts INFO_TRY_AGAIN_LATER results, used only to throttle logging.
   */
  private int drainCount;
  private MediaCodecVideoInfo codecInfo = new MediaCodecVideoInfo();
  /**
   * Keeps stop from being called on a codec that was never started.
   */
  private boolean codecStarted;
  /**
   * When non-empty, createDecoder tries this codec first instead of searching for an OMX name.
   */
  private String codecName;

  public VideoDecoder(String uid, String name) {
    super(uid, name);
  }

  public VideoDecoder(String uid, String name, String codecName) {
    super(uid, name);
    this.codecName = codecName;
  }

  /**
   * Sets decoding, which onFrameAvailable2 checks before flushing. The input loop queues as many
   * samples as the codec accepts without waiting. It stops on end of stream, a track change,
   * release, or a second RESULT_NO_INPUT. A RESULT_NO_INPUT on the very first call is retried
   * because lastResult is still -1. For example, OK, OK, NO_INPUT queues two samples and then
   * stops.
   */
  private void runDecodeLoop() {
    decoding = true;
    int lastResult = -1;
    try {
      while (true) {
        int result = drainExtractor(0);
        if (result == RESULT_EOS || result == RESULT_TRACK_CHANGED
                || (lastResult != -1 && result == RESULT_NO_INPUT) || released) {
          break;
        }
        lastResult = result;
      }
      // Makes at most 10 non-blocking output dequeues. RESULT_RETRY covers buffers-changed,
      // format-changed and try-again-later, so the loop ends after one rendered buffer
      // (RESULT_OK), at EOS, on release, or after 10 retries.
      int n = 0;
      int result;
      do {
        result = drainDecoder(0);
        n++;
      } while (result == RESULT_RETRY && !released && n < 10);
    } catch (MediaCodec.CodecException e) {
      handleFatalCodecException("Running", e, "mediaCodec info is " + codecInfo.toString() + "output Format info is" + trackFormat.toString() + "actual output Format info is "
              + (actualOutputFormat != null ? actualOutputFormat.toString() : "null"));
    } catch (Exception e) {
      logError("Running-20011", "mediaCodec info is " + codecInfo.toString() + "output Format info is" + trackFormat.toString() + "actual output Format info is "
              + (actualOutputFormat != null ? actualOutputFormat.toString() : "null") + "video decode runtime failed ，Error is " + CommonUtil.stackTraceToString(e));
      throw new TemplateProcessException(-20011, "video decode runtime failed");
    }
  }

  /**
   * Latches the newest frame the codec rendered into the external texture. It must run on the
   * thread whose GL context owns the texture created in prepare.
   */
  private void updateTexture() {
    Log.debug(tag, "updateTexImage");
    try {
      surfaceTexture.updateTexImage();
    } catch (Exception e) {
      logError("SurTex-20012", "surfaceTexture updateTexImage failed , error is " + CommonUtil.stackTraceToString(e));
      throw new TemplateProcessException(-20012, "surfaceTexture updateTexImage failed ");
    }
  }

  /**
   * Waits in slices of up to 10 seconds until onFrameAvailable, onFrameAvailable2 or
   * cancelFrameWait sets frameAvailable. If the decoder was released during the wait, it returns
   * without consuming the flag. If it was not released and there is still no frame, it throws. On
   * success it clears both flags so that the next frame needs a new signal.
   */
  private void waitForFrame() {
    synchronized (frameLock) {
      waitingFrame = true;
      while (!frameAvailable) {
        try {
          frameLock.wait(10000);
          if (!released) {
            if (!frameAvailable) {
              throw new RuntimeException("Surface frame wait timed out");
            }
          } else {
            return;
          }
        } catch (InterruptedException ie) {
          throw new RuntimeException(ie);
        }
      }
      frameAvailable = false;
      waitingFrame = false;
    }
  }

  /**
   * Frees the GL-side objects first, then the extractors, the stream and finally the codec. Stop
   * and release failures are caught separately, so release is still attempted after a failed stop,
   * and the codec reference is always dropped.
   */
  private void releaseResources() {
    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }

    if (surface != null) {
      surface.release();
      surface = null;
    }

    if (videoExtractor != null) {
      videoExtractor.release();
      videoExtractor = null;
    }
    if (seekExtractor != null) {
      seekExtractor.release();
      seekExtractor = null;
    }
    if (fileInputStream != null) {
      try {
        fileInputStream.close();
        fileInputStream = null;
      } catch (Exception e) {
        logError("Fis", "fileInputStream is closed ,error is " + CommonUtil.stackTraceToString(e));
      }
    }
    if (this.codec != null) {
      try {
        if (codecStarted) {
          this.codec.stop();
        }
      } catch (MediaCodec.CodecException e) {
        handleCodecException("Stop", e, false, "mediaCodec info is " + codecInfo.toString());
      } catch (Exception e) {
        logError("Stop", "decoder stop is failed , error is " + CommonUtil.stackTraceToString(e));
      }
      try {
        this.codec.release();
      } catch (MediaCodec.CodecException e) {
        handleCodecException("Release", e, false, "mediaCodec info is " + codecInfo.toString());
      } catch (Exception e) {
        logError("Release", "decoder released is failed , error is " + CommonUtil.stackTraceToString(e));
      }
      this.codec = null;
    }
  }

  /**
   * Picks a decoder in up to four stages, and each later stage skips names recorded in
   * failedCodecs. Stage 0 uses codecName or the first OMX name not containing "google". Stage 1
   * uses createDecoderByType. Stage 2 uses MediaCodecList.findDecoderForFormat. Stage 3 tries
   * every listed name in order. Each stage reports a select_decoder event coded by
   * encodeReportCode, and if none configures, -20022 is thrown.
   */
  private void createDecoder(MediaFormat inputFormat) {
    long startTime = System.currentTimeMillis();
    // A codec left over from an earlier call is stopped (if started) and released before a new one
    // is chosen.
    if (codec != null) {
      if (codecStarted) {
        codec.stop();
      }
      codec.release();
      codec = null;
    }
    if (Log.isEnabled()) {
      Log.debug(tag, "decoder release : cost time = " + (System.currentTimeMillis() - startTime) + " : " + path);
    }

    String mimeType = inputFormat.getString(MediaFormat.KEY_MIME);
    List<String> failedCodecs = new ArrayList<>();
    List<String> allCodecNames = CodecCIUtils.getCodecNames(mimeType, false);
    boolean success = false;
    // With an empty codec list no stage runs, so control falls straight to the -20022 throw.
    if (allCodecNames.size() > 0) {
      logInfo("Configure", "mine Type is " + mimeType + ", all decoder codec Names is " + allCodecNames.toString());
      long startConfigureTime = System.currentTimeMillis();
      try {
        if (!TextUtils.isEmpty(codecName)) {
          codec = MediaCodec.createByCodecName(codecName);
          updateCodecCapabilities(mimeType);
          codec.configure(inputFormat, surface, null, 0);
          success = true;
          logInfo("CfgZero", "mediaCodec info is " + codecInfo.toString() + "inputFormat info is " + inputFormat.toString());
          MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(0, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
        } else {
          // findOmxCodecName returns an empty string when no name matches, in which case nothing
          // is created and success stays false.
          String omxName = findOmxCodecName(mimeType);
          if (!TextUtils.isEmpty(omxName)) {
            codec = MediaCodec.createByCodecName(omxName);
            updateCodecCapabilities(mimeType);
            codec.configure(inputFormat, surface, null, 0);
            success = true;
            logInfo("CfgZero", "mediaCodec info is " + codecInfo.toString() + "inputFormat info is " + inputFormat.toString());
            MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(0, 0, success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
          }
        }
      } catch (MediaCodec.CodecException e) {
        handleCodecException("CfgZero", e, false, "mediaCodec info is " + codecInfo.toString() + " inputFormat info is " + inputFormat.toString());
        MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(0, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
      } catch (Exception e) {
        logError("CfgZero", "mediaCodec info is " + codecInfo.toString() + " inputFormat info is" + inputFormat.toString() + "decoder create error :" + CommonUtil.stackTraceToString(e));
        MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(0, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
      } finally {
        // Records the stage-0 candidate so later stages will not configure it again.
        if (!success) {
          failedCodecs.add(TextUtils.isEmpty(codecName) ? findOmxCodecName(mimeType) : codecName);
        }
      }
      if (!success) {
        String mName = "";
        try {
          if (codec != null) {
            codec.release();
            codec = null;
          }
          // The default decoder for the MIME type is created, but it is configured only if stage 0
          // has not already failed with the same name. Otherwise it stays unconfigured and success
          // stays false.
          codec = MediaCodec.createDecoderByType(mimeType);
          mName = codec.getName();

          if (!failedCodecs.contains(mName)) {
            updateCodecCapabilities(mimeType);
            codec.configure(inputFormat, surface, null, 0);
            logInfo("Cfg1st", "mediaCodec info is " + codecInfo.toString() + "inputFormat info is " + inputFormat.toString());
            success = true;
          }
          MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(1, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
        } catch (MediaCodec.CodecException e) {
          handleCodecException("Cfg1st", e, false, "mediaCodec info is " + codecInfo.toString() + " inputFormat info is " + inputFormat.toString());
          MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(1, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
        } catch (Exception e) {
          logError("Cfg1st", "mediaCodec info is " + codecInfo.toString() + " inputFormat info is" + inputFormat.toString() + "decoder create error :" + CommonUtil.stackTraceToString(e));
          MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(1, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
        } finally {
          if (!success) {
            // mName stays empty when createDecoderByType itself throws, so in that case only an
            // empty name is recorded.
            failedCodecs.add(mName);
          }
        }
      }
      if (!success) {
        String mName = "";
        try {
          // findDecoderForFormat returns null when no decoder matches, and TextUtils.isEmpty below
          // covers both null and empty.
          mName = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(inputFormat);
          if (!TextUtils.isEmpty(mName) && !failedCodecs.contains(mName)) {
            if (codec != null) {
              codec.release();
              codec = null;
            }
            codec = MediaCodec.createByCodecName(mName);
            updateCodecCapabilities(mimeType);
            codec.configure(inputFormat, surface, null, 0);
            success = true;
            logInfo("Cfg2nd", "mediaCodec info is " + codecInfo.toString() + "inputFormat info is " + inputFormat.toString());
          }
          MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(2, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
        } catch (MediaCodec.CodecException e) {
          handleCodecException("Cfg2nd", e, false, "mediaCodec info is " + codecInfo.toString() + " inputFormat info is " + inputFormat.toString());
          MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(2, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
        } catch (Exception e) {
          logError("Cfg2nd", "mediaCodec info is " + codecInfo.toString() + "inputFormat info is " + inputFormat.toString() + " decoder configure  error :" + CommonUtil.stackTraceToString(e));
          MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(2, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
        } finally {
          if (!TextUtils.isEmpty(mName) && !success) {
            failedCodecs.add(mName);
          }
        }
      }
      if (!success) {
        // Last resort. The previous attempt is released before each new name, and the first name
        // whose configure succeeds ends the loop.
        for (String name : allCodecNames) {
          if (failedCodecs.contains(name)) {
            continue;
          }
          if (codec != null) {
            codec.release();
            codec = null;
          }
          try {
            codec = MediaCodec.createByCodecName(name);
            updateCodecCapabilities(inputFormat.getString(MediaFormat.KEY_MIME));
            codec.configure(inputFormat, surface, null, 0);
            success = true;
            logInfo("CfgDef", "mediaCodec info is " + codecInfo.toString() + "inputFormat is " + inputFormat.toString());
            break;
          } catch (MediaCodec.CodecException e) {
            handleCodecException("CfgDef", e, false, "mediaCodec info is " + codecInfo.toString() + " inputFormat info is " + inputFormat.toString());
          } catch (Exception e) {
            logError("CfgDef", "mediaCodec info is " + codecInfo.toString() + " inputFormat info is " + inputFormat.toString());
          }
        }
        // One event is reported for the whole of stage 3, not one per name tried.
        MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", encodeReportCode(3, getDecoderType(), success), 0, 0, (int) (System.currentTimeMillis() - startConfigureTime));
      }
    } else {
      logError("Configure", "mine Type is " + mimeType + ", no supported CodecNames");
    }

    if (!success) {
      logError("Configure-20022", "all decoder codecs configure failed , mediaCodec info is " + codecInfo.toString());
      throw new TemplateProcessException(-20022, "all decoder codecs configure failed ");
    }

    // Starting is separate from selection, so a start failure is fatal. A CodecException is
    // rethrown through handleFatalCodecException and any other failure as -20010. decoderEos is
    // cleared so that a freshly started codec can be drained.
    try {
      codec.start();
      codecStarted = true;
      inputBuffers = codec.getInputBuffers();
      decoderEos = false;
    } catch (MediaCodec.CodecException e) {
      handleFatalCodecException("Start", e, "mediaCodec info is " + codecInfo.toString() + " inputFormat info is " + inputFormat.toString());
    } catch (Exception e) {
      logError("Start-20010", "mediaCodec info is " + codecInfo.toString() + " inputFormat info is " + inputFormat.toString() + " video decode start failed , error is " +
              CommonUtil.stackTraceToString(e));
      throw new TemplateProcessException(-20010, "video decode start failed");
    }

    if (Log.isEnabled()) {
      Log.debug(tag, "createDecoder : cost time = " + (System.currentTimeMillis() - startTime) + " : " + path);
    }
  }

  /**
   * updateTexture must run before the listener is told, so that the texture already holds this
   * frame when onTextureReady fires.
   */
  private void onFrameReady(int textureId, long pts) {
    updateTexture();
    if (listener != null) {
      listener.onTextureReady(name, textureId, pts);
    }
  }

  /**
   * Returns RESULT_OK after releasing an output buffer, RESULT_RETRY if no buffer was ready,
   * or RESULT_EOS once the decoder has reached end of stream.
   */
  private int drainDecoder(long timeoutUs) {
    if (decoderEos) {
      Log.debug(tag, "drainDecoder error mIsDecoderEOS");
      return RESULT_EOS;
    }
    Log.debug(tag, "drainDecoder start");
    // runDecodeLoop passes 0, so this dequeue never blocks.
    int result = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
    switch (result) {
      case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
        logInfo("Drain", "drainDecoder change");
        return RESULT_RETRY;
      case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
        if (actualOutputFormat == null) {
          actualOutputFormat = codec.getOutputFormat();
          if (listener != null) {
            listener.onFormatChanged(name, actualOutputFormat);
          }
          logInfo("Drain", "drainDecoder  INFO_OUTPUT_FORMAT_CHANGED actualOutputFormat is " + actualOutputFormat.toString());
        }
        return RESULT_RETRY;
      case MediaCodec.INFO_TRY_AGAIN_LATER:
        // Logs only every 200th empty poll, for example at counts 200 and 400.
        if (++drainCount % 200 == 0) {
          logInfo("Drain", "drainDecoder INFO_TRY_AGAIN_LATER drainDecoderCount is " + drainCount);
        }
        return RESULT_RETRY;
      default:
        // The end-of-stream buffer gets size 0, so it is released without rendering. onFinished
        // fires before that release.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          decoderEos = true;
          bufferInfo.size = 0;
          if (listener != null) {
            listener.onFinished(name);
          }
        }

        boolean doRender = bufferInfo.size > 0;
        // Rendering into the Surface is what later triggers onFrameAvailable. Buffers with no data
        // are returned to the codec without drawing.
        codec.releaseOutputBuffer(result, doRender);
        if (Log.isEnabled()) {
          Log.debug(tag, "drainDecoder suc : pts = " + bufferInfo.presentationTimeUs + " : doRender = " + doRender);
        }

        // After cancelFrameWait, nothing waits and the listener is not called. A buffer that was
        // not rendered skips the wait but still reaches onFrameReady with its own timestamp.
        if (!cancelled && doRender) {
          waitForFrame();
        }

        if (!cancelled) {
          onFrameReady(textureId, bufferInfo.presentationTimeUs);
        }
        return RESULT_OK;
    }
  }

  /**
   * Shared result codes of drainExtractor and drainDecoder. runDecodeLoop stops its loops on these
   * values.
   */
  private static final int RESULT_OK = 0;
  private static final int RESULT_TRACK_CHANGED = 1;
  private static final int RESULT_EOS = 2;
  private static final int RESULT_NO_INPUT = 3;
  private static final int RESULT_RETRY = 4;

  /**
   * Returns RESULT_OK if it can do more work, or another result if it can't.
   */
  private int drainExtractor(long timeoutUs) {
    if (extractorEos) {
      Log.debug(tag, "drainExtractor error mIsExtractorEOS");
      return RESULT_EOS;
    }

    // getSampleTrackIndex returns -1 once the extractor has no more samples, which is handled
    // below as end of stream.
    int trackIndex = videoExtractor.getSampleTrackIndex();
    if (trackIndex >= 0 && trackIndex != this.trackIndex) {
      Log.debug(tag, "drainExtractor error getSampleTrackIndex");
      return RESULT_TRACK_CHANGED;
    }

    // A negative index means no input buffer is free right now. Because the timeout is 0 here,
    // this is common and is not an error.
    int result = codec.dequeueInputBuffer(timeoutUs);
    if (result < 0) {
      Log.debug(tag, "drainExtractor error result < 0 ");
      return RESULT_NO_INPUT;
    }

    // Queues an empty buffer flagged end-of-stream so the codec eventually emits an output buffer
    // carrying that flag.
    if (trackIndex < 0) {
      Log.debug(tag, "drainExtractor error trackIndex < 0");
      extractorEos = true;
      codec.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
      return RESULT_EOS;
    }

    int sampleSize = videoExtractor.readSampleData(inputBuffers[result], 0);
    if (sampleSize < 0) {
      logInfo("End", "mExtractor decode end , sampleSize is " + sampleSize);
      extractorEos = true;
      codec.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
      return RESULT_EOS;
    }
    // Sync samples are passed to the codec with the key-frame flag, and all other samples with no
    // flags.
    boolean isKey = (videoExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
    if (isKey) {
      codec.queueInputBuffer(result, 0, sampleSize, videoExtractor.getSampleTime(), MediaCodec.BUFFER_FLAG_KEY_FRAME);
    } else {
      codec.queueInputBuffer(result, 0, sampleSize, videoExtractor.getSampleTime(), 0);
    }
    if (Log.isEnabled()) {
      Log.debug(tag, "drainExtractor suc : pts = " + videoExtractor.getSampleTime());
    }

    // Moves the extractor on only after the sample has been queued, so the next call reads the
    // following sample.
    videoExtractor.advance();
    return RESULT_OK;
  }

  /**
   * Seeks the main extractor to the sync frame at or before time 0 and returns that first sample's
   * timestamp, which is passed to the listener as the stream's start time. It returns 0 when no
   * extractor exists.
   */
  private long rewindExtractor() {
    long startTimeUs = 0L;

    if (videoExtractor != null) {
      // Rewind to beginning of file
      videoExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
      // 记录seek后真正的开始时间，因为seek并不会恰好seek到起始时刻
      startTimeUs = videoExtractor.getSampleTime() - startTimeUs;
    }

    return startTimeUs;
  }

  /**
   * 通过mime找到一个名字含OMX且不含google的解码器名字
   */
  private String findOmxCodecName(String mime) {
    // Returns null for an empty MIME type and an empty string when no name matches. Otherwise it
    // returns the first match in list order.
    if (TextUtils.isEmpty(mime)) return null;
    String omxName = "";
    List<String> codecNames = CodecCIUtils.getCodecNames(mime, false);
    for (String name : codecNames) {
      if (!TextUtils.isEmpty(name) && name.contains("OMX") && !name.contains("google")) {
        omxName = name;
        break;
      }
    }
    return omxName;
  }

  /**
   * Copies the current codec's name and video capability ranges into codecInfo, which is used only
   * in log and error messages. The codec must already be created.
   */
  private void updateCodecCapabilities(String mine) {
    MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCodecInfo().getCapabilitiesForType(mine);
    MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
    codecInfo.codecName = codec.getName();
    codecInfo.supportedWidths = videoCapabilities.getSupportedWidths();
    codecInfo.supportedHeights = videoCapabilities.getSupportedHeights();
    codecInfo.bitrateRange = videoCapabilities.getBitrateRange();
    codecInfo.supportedFrameRates = videoCapabilities.getSupportedFrameRates();
  }

  private void initCodec() {
    long startTime = System.currentTimeMillis();
    // The file check happens before any extractor is opened, so a missing file fails with -20001
    // without touching the codec.
    if (!MediaUtils.isFileExist(path, TemplateRenderUtils.appContext, TemplateRenderUtils.privacyToken)) {
      throw new TemplateProcessException(-20001, "video file is not exist, path = " + path);
    }

    // Both extractors are created together and reused if initCodec runs again.
    if (videoExtractor == null) {
      videoExtractor = new MediaExtractor();
      seekExtractor = new MediaExtractor();
    }

    try {
      // Content URIs are opened through the app context. Plain paths go through a FileInputStream
      // whose descriptor is shared by both extractors.
      if (URLUtil.isContentUrl(path)) {
        videoExtractor.setDataSource(TemplateRenderUtils.appContext, Uri.parse(path), null);
        seekExtractor.setDataSource(TemplateRenderUtils.appContext, Uri.parse(path), null);
      } else {
        File f = new File(path);
        fileInputStream = new FileInputStream(f);
        FileDescriptor fd = fileInputStream.getFD();
        videoExtractor.setDataSource(fd);
        seekExtractor.setDataSource(fd);
      }
      trackIndex = VideoUtils.findTrackByMime(videoExtractor, "video/");
    } catch (FileNotFoundException e) {
      // FileInputStream 构造器可能会抛出此异常
      throw new TemplateProcessException(-20001, "video file is not exist, path = " + path);
    } catch (Exception e) {
      final String error = CommonUtil.stackTraceToString(e);
      UnifyCodeLog.logError("VDInitCodecError", "video path is " + path + ", decoder extractor error :" + error);
      // A stack trace containing "Permission denied" is reported as -20045, and any other setup
      // failure as -20019.
      if (error.contains("Permission denied")) {
        throw new TemplateProcessException(-20045, e);
      }
      throw new TemplateProcessException(-20019, e);
    }

    videoExtractor.selectTrack(trackIndex);
    seekExtractor.selectTrack(trackIndex);

    VideoUtils.logTrackInfo(videoExtractor);

    trackFormat = videoExtractor.getTrackFormat(trackIndex);

    // Stream info is gathered only when a listener is set. The frame rate falls back to 30 and the
    // duration to 0 when a key is missing. Duration is converted from microseconds to
    // milliseconds, so 5,000,000 becomes 5000.
    if (listener != null) {
      int[] size = MediaUtils.getVideoSize(trackFormat);
      int rotationDegree = MediaUtils.getVideoRotation(TemplateRenderUtils.appContext, path);
      int frameRate = 30;
      try {
        frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
      } catch (Exception e) {
        e.printStackTrace();
      }
      long duration = 0;
      try {
        duration = trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
      } catch (Exception e) {
        e.printStackTrace();
      }
      // rewindExtractor also positions the main extractor at its first sync frame, but only on
      // this path with a listener.
      listener.onStreamInfo(name, size[0], size[1], rotationDegree, frameRate, duration, rewindExtractor());
    }

    Log.debug(tag, "initCodec : cost time = " + (System.currentTimeMillis() - startTime) + " : " + path);

    // Needs the Surface created in prepare, because every configure call renders into it.
    createDecoder(trackFormat);
  }

  @Override
  public void prepare() {
    int textureCount = 1;
    int[] textures = new int[textureCount];
    GLES20.glGenTextures(textureCount, textures, 0);
    for (int i = 0; i < textureCount; i++) {
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[i]);
      GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
    textureId = textures[0];
    surfaceTexture = new SurfaceTexture(textureId);
    surfaceTexture.setOnFrameAvailableListener(this);
    surface = new Surface(surfaceTexture);
    initCodec();
  }

  @Override
  public void release() {
    // The base class release runs first, then the textures' Surface objects, extractors, stream
    // and codec are freed.
    super.release();
    releaseResources();
  }

  @Override
  public void onFrameAvailable2(long pts, boolean looping) {
    // seek 后直接更新纹理
    Log.debug(tag, "seekTo suc : us = " + pts);
    seekTimeUs = pts;
    synchronized (frameLock) {
      if (waitingFrame) {
        frameAvailable = true;
      }
      frameLock.notifyAll();
    }
    updateTexture();


    seekExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    if (seekExtractor.getSampleTime() <= videoExtractor.getSampleTime() && pts >= bufferInfo.presentationTimeUs) {
      return;
    }

    // Otherwise the main extractor jumps to the sync frame. Flushing drops samples and frames
    // still inside the codec, which is done only when looping and once decoding has started. Both
    // EOS flags are cleared so load feeds and drains again.
    videoExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    if (looping && decoding) {
      codec.flush();
    }
    decoderEos = false;
    extractorEos = false;
  }

  @Override
  public void load() {
    if (decoderEos) {
      return;
    }
    runDecodeLoop();
  }

  @Override
  public void onFrameAvailable(SurfaceTexture st) {
    Log.debug(tag, "onFrameAvailable");
    synchronized (frameLock) {
      frameAvailable = true;
      frameLock.notifyAll();
    }
  }

  /**
   * Once set, drainDecoder neither waits for frames nor reports them. Nothing in this class clears
   * it again.
   */
  volatile boolean cancelled = false;

  /**
   * Fakes an available frame so that a thread blocked in waitForFrame returns at once instead of
   * waiting up to 10 seconds.
   */
  public void cancelFrameWait() {
    cancelled = true;
    synchronized (frameLock) {
      frameAvailable = true;
      frameLock.notifyAll();
    }
  }


  /**
   * Prefixes every node with "VideoDec" so all decoder log entries share one tag family.
   */
  private void logInfo(String node, String info) {
    UnifyCodeLog.logInfo("VideoDec" + node, info);
  }

  private void logError(String node, String error) {
    UnifyCodeLog.logError("VideoDec" + node, error);
  }

  /**
   * 埋点上报时的code描述
   * code的结构为stage|decodeType|result
   */
  private int encodeReportCode(int stage, int decodeType, boolean result) {
    // For example, stage 2 with type 1 that failed gives 20000 + 1000 + 100 = 21100, and the same
    // stage and type with success give 21000.
    return stage * 10000 + decodeType * 1000 + (result ? 0 : 1) * 100;
  }

  /**
   * Returns 2 when there is no codec or its name cannot be read, 0 for an OMX name not containing
   * "google", and 1 for any other name.
   */
  private int getDecoderType() {
    String name = "";
    int type = 2;
    try {
      if (codec == null) return type;
      name = codec.getName();
    } catch (Exception e) {
      UnifyCodeLog.logError("report_decoder_name", " get Decoder name is failed , error is " + CommonUtil.stackTraceToString(e));
    }
    if (!TextUtils.isEmpty(name)) {
      type = (name.contains("OMX") && !name.contains("google")) ? 0 : 1;
    }
    return type;
  }


  /**
   * Same cleanup as handleCodecException, but always ends by throwing -20040.
   */
  private void handleFatalCodecException(String stage, MediaCodec.CodecException e, String info) {
    handleCodecException(stage, e, true, info);
  }

  /**
   * Logs the CodecException, then stops the codec if the error is recoverable, releases it if it is
   * transient, and resets and releases it otherwise. Throws if throwException is set.
   */
  private void handleCodecException(String stage, MediaCodec.CodecException e, boolean throwException, String info) {
    // The error is logged before any cleanup, so it is recorded even if there is no codec or the
    // cleanup itself fails.
    UnifyCodeLog.logError("VideoDec" + stage + "CodecExc-20040", info + " " + CommonUtil.stackTraceToString(e));
    if (codec == null) {
      return;
    }
    try {
      if (e.isRecoverable()) {
        codec.stop();
      }
      if (e.isTransient()) {
        codec.release();
      }
      if (!e.isTransient() && !e.isRecoverable()) {
        codec.reset();
        codec.release();
      }
    } catch (Exception ex) {
      UnifyCodeLog.logError("VideoDec" + stage + "CodecExcHdl", info + "handle codec exception is failed , error is " + CommonUtil.stackTraceToString(ex));
    }
    if (throwException) {
      throw new TemplateProcessException(-20040, e);
    }
  }

  @Override
  public void seek(long time) {
    onFrameAvailable2(time, true);
  }

}
