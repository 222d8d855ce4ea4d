/*
 * Records rendered frames, and optionally microphone PCM or generated silence, into an MP4 file on
 * its own encoder thread. start() spawns a thread running a Looper, and EncoderHandler does all
 * encoder, muxer, EGL and filter work on that thread. Each frame message draws the shared texture
 * onto the H.264 encoder's input surface, then feeds and drains the AAC encoder and drains the
 * video encoder into a QueuedMuxer. Audio timestamps are built from the bytes consumed and rebased
 * on the first video timestamp, and audio is fed only while it trails video by more than one
 * kilobyte's duration. Stopping drains both encoders to their end markers, pads audio up to the
 * video length and then releases everything.
 */
package com.dianping.video.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.dianping.video.gles.EglCore;
import com.dianping.video.gles.WindowSurface;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.AudioPcmDataQueue;
import com.dianping.video.model.Buffer;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.Log;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroupNew;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.dianping.video.videofilter.transcoder.utils.CodecCIUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MediaRecorderUnit implements Runnable {
  private static final String TAG = "MediaRecorderUnit";
  /**
   * Size in bytes of the zero-filled PCM block used for silence; 1024 bytes of 16-bit mono at
   * 44100 Hz last 11609 us.
   */
  private static final int SILENCE_BUFFER_SIZE = 1024;
  /**
   * Message codes handled by EncoderHandler; MSG_FRAME_AVAILABLE carries the frame timestamp split
   * into two ints, and MSG_ENCODE_AUDIO is posted when the PCM queue overflows.
   */
  private static final int MSG_PREPARE = 0;
  private static final int MSG_STOP_RECORDING = 1;
  private static final int MSG_FRAME_AVAILABLE = 3;
  private static final int MSG_ENCODE_AUDIO = 4;
  private static final int AUDIO_TRACK_FLAG = 1;
  private static final int VIDEO_TRACK_FLAG = 2;
  private static final long MICROS_PER_SECOND = 1000000;
  /**
   * Limit in milliseconds for each drain or feed loop; exceeding it throws, which the handler
   * reports as an error and answers by releasing everything.
   */
  private static final long TIMEOUT_MS = 5 * 1000;
  private static final String OPLUS_SCENARIO_KEY = "oplus-encoder-scenario";
  private static final int OPLUS_SCENARIO_VALUE = 1;
  /**
   * Caller's GL context, shared with the encoder's EGL context so textureId can be sampled on the
   * encoder thread; must be set through handleSetTexture before the prepare message runs.
   */
  private EGLContext sharedEglContext;
  private int textureId;
  private EncoderHandler encoderHandler;
  private EglCore eglCore;
  private WindowSurface windowSurface;
  private MediaCodec videoEncoder, audioEncoder;
  private MediaMuxer mediaMuxer;
  private QueuedMuxer queuedMuxer;
  private MediaFormat videoOutputFormat, audioOutputFormat;
  private String outputDirectory;
  private boolean videoEndOfStream, audioEndOfStream;
  private Surface inputSurface;
  private String audioPath;
  private AudioRecorderUnit audioRecorderUnit;
  private MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo(),
      audioBufferInfo = new MediaCodec.BufferInfo();
  /**
   * PCM layout assumed wherever bytes are converted to time: 16-bit samples, 44100 Hz, one
   * channel.
   */
  private int sampleRate = 44100, channelCount = 1;

  /**
   * Tail of a PCM buffer that did not fit into the previous encoder input buffer; feedAudioData
   * copies it in first on the next call.
   */
  private Buffer remainBuffer = Buffer.obtain();
  /**
   * Set once an end-of-stream input buffer has been queued to the audio encoder, so the closing
   * buffer is queued at most once.
   */
  private boolean audioInputEnded;
  /**
   * Times in microseconds from System.nanoTime of the first and latest frame handed in;
   * firstFrameTimeUs is compared with PCM buffer timestamps during calibration.
   */
  private long firstFrameTimeUs, latestFrameTimeUs;
  /**
   * Presentation times of the first and last encoded video samples; their difference is the video
   * length that audio feeding tries to match.
   */
  private long videoFirstTimeStampUs, videoLastTimeStampUs, audioFirstTimeStampUs;
  /**
   * Duration of 1024 PCM bytes, computed lazily; regular audio feeding happens only when video
   * leads consumed audio by more than this.
   */
  private long oneKbDurationUs;
  /**
   * audioConsumedTimeUs is the total duration of PCM bytes queued to the audio encoder, so the
   * next audio PTS is the first audio timestamp plus this sum.
   */
  private long audioConsumedTimeUs, lastAudioPtsUs;
  /**
   * Defaults are 30 fps and 10 * 1024 * 1024 = 10485760 bits per second.
   */
  private int videoWidth, videoHeight, viewWidth, viewHeight, frameRate = 30, bitRate = 10 * 1024 * 1024;
  private int orientation;
  /**
   * keyFrameState is 0 before any request, 1 while a sync-frame request is outstanding and 2 after
   * a key frame has been seen; with lastKeyFrameTimeUs it keeps key frames about 500 ms apart.
   */
  private long lastKeyFrameTimeUs;
  private int keyFrameState;
  private GPUImageFilterGroupNew filterGroup;
  private FloatBuffer textureBuffer, vertexBuffer;
  /**
   * Cleared by initFilter and set by initFilterForPass2 on the first frame, so GL setup of the
   * filter group happens once, on the encoder thread, with the EGL surface current.
   */
  private volatile boolean filterInitialized;
  private boolean flipHorizontal, flipVertical;
  /**
   * PCM buffers produced by the audio recorder and consumed by the feed methods; each buffer
   * carries a microsecond timestamp.
   */
  private AudioPcmDataQueue audioPcmDataQueue = new AudioPcmDataQueue();
  private MediaType mediaType;
  /**
   * Set on the encoder thread in onStart and cleared by stop and onStop; frames arriving while it
   * is false are dropped.
   */
  private boolean recording;
  private boolean hasAudioTrack, hasVideoTrack;
  private OnErrorListener onErrorListener;
  private OnStoppedListener onStoppedListener;
  /**
   * True whenever the audio recorder is not running, including before it reports that it started;
   * feedAudioData then pads with silence instead of waiting for PCM.
   */
  private boolean audioUnitStopped;
  private FrameControlUnit frameControlUnit;

  private boolean mirrored;
  /**
   * Whether calibrateAudioTrack has already aligned the PCM queue with the first frame.
   */
  private boolean audioCalibrated;
  private byte[] silenceBuffer;
  private String targetVideoPath;

  private boolean useHighProfileH264 = true;

  /**
   * Defaults to video only, with no audio track.
   */
  public MediaRecorderUnit() {
    this(MediaType.VideoWithoutAudio);
  }

  public MediaRecorderUnit(MediaType mediaType) {
    this.mediaType = mediaType;
    frameControlUnit = new FrameControlUnit();
    initStatusMediaType();
  }

  /**
   * Sets which tracks the muxer expects; only Audio and Video create an AudioRecorderUnit that
   * fills the shared PCM queue, while VideoWithMuteAudio has an audio track filled with silence.
   */
  private void initStatusMediaType() {
    switch (mediaType) {
      case Audio:
        hasVideoTrack = false;
        hasAudioTrack = true;
        audioRecorderUnit = new AudioRecorderUnit(audioPcmDataQueue);
        break;
      case Video:
        hasVideoTrack = true;
        hasAudioTrack = true;
        audioRecorderUnit = new AudioRecorderUnit(audioPcmDataQueue);
        break;
      case VideoWithoutAudio:
        hasVideoTrack = true;
        hasAudioTrack = false;
        break;
      case VideoWithMuteAudio:
        hasVideoTrack = true;
        hasAudioTrack = true;
        break;
      default:
        throw new RuntimeException("not support this Media Type,type = " + mediaType);
    }
  }

  /**
   * For modes with a live microphone the listener fires only once the recorder reports it started;
   * modes without a recorder call it at once on the calling thread. videoPath is handed to the
   * recorder as its path.
   */
  public void prepare(final OnPreparedListener listener, String videoPath) {
    audioPath = videoPath;
    audioPcmDataQueue.clear();
    switch (mediaType) {
      case VideoWithoutAudio:
      // These modes have no recorder to wait for.
      case VideoWithMuteAudio:
        listener.onPrepared();
        break;
      default:
        if (hasAudioTrack) {
          audioRecorderUnit.setStatusListener(new AudioRecorderUnit.OnAudioRecorderStatusListener() {
            @Override
            public void onRecordStarted() {
              audioUnitStopped = false;
              listener.onPrepared();
            }

            @Override
            public void onRecordStopped() {
              audioUnitStopped = true;
              CodeLogProxy.getInstance().debug(TAG, "byte buffer size = " + audioPcmDataQueue.size());
              if (onStoppedListener != null) {
                onStoppedListener.onStopped();
              }
            }

            @Override
            public void onError(String errorMessage) {
              audioUnitStopped = true;
              if (onErrorListener != null) {
                onErrorListener.onError(-1003, errorMessage);
              }
            }

            @Override
            public void onQueueOverflow() {
              // Asks the encoder thread to encode queued PCM; relies on start() having already
              // created encoderHandler.
              encoderHandler.sendEmptyMessage(MSG_ENCODE_AUDIO);
            }
          });
          // Marked stopped until onRecordStarted clears it, so silence is fed if frames come
          // before the microphone starts.
          audioUnitStopped = true;
          audioRecorderUnit.startRecording(audioPath);
        }
        break;
    }
  }

  /**
   * Spawns the encoder thread; recording becomes true only once that thread runs onStart, so a
   * stop() called right after may return false.
   */
  public void start() {
    CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "startRecord");
    Jarvis.newThread(TAG, this).start();
  }

  /**
   * Returns false if recording has not started or has already stopped; otherwise asks the encoder
   * thread to finish the file, and frames submitted afterwards are ignored.
   */
  public boolean stop() {
    CodeLogProxy logProxy = CodeLogProxy.getInstance();
    long currentTimeMillis = System.currentTimeMillis();
    logProxy.logInfo(MediaRecorderUnit.class, TAG, "stopRecord " + currentTimeMillis);
    if (recording) {
      encoderHandler.sendEmptyMessage(MSG_STOP_RECORDING);
      recording = false;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void run() {
    CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "encode thread start , currentThreadName "
        + Thread.currentThread().getName() + " , Thread Id is " + Thread.currentThread().getId()
        + " , current Thread Looper is " + Looper.myLooper());
    Looper.prepare();
    // encoderHandler must exist before onStart posts MSG_PREPARE, which runs once the loop starts.
    encoderHandler = new EncoderHandler(Looper.myLooper());
    onStart();
    // Blocks until a handler path quits the Looper.
    Looper.loop();
    // For Video and Audio, the stopped callback comes from onAudioFinished once the audio recorder
    // ends, so it is not sent again here.
    if (onStoppedListener != null && mediaType != MediaType.Video && mediaType != MediaType.Audio) {
      onStoppedListener.onStopped();
    }
    CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "encode thread end");
  }

  /**
   * Order matters: the video encoder creates the inputSurface that initEglEnv wraps, and the muxer
   * must exist before any drain writes samples.
   */
  private void onPrepared() {
    CodeLogProxy.getInstance().debug(TAG, "onPrepared");
    initVideoEncoder();
    initAudioEncoder();
    initMuxer();
    initEglEnv();
    initFilter();
  }

  private void onStart() {
    CodeLogProxy.getInstance().debug(TAG, "onStart");
    // MSG_PREPARE runs only once the loop starts, but recording is already true, so early frame
    // messages queue up behind it.
    encoderHandler.obtainMessage(MSG_PREPARE).sendToTarget();
    recording = true;
  }

  /**
   * Smallest of three sizes, used to clip a copy to the free encoder space, the PCM available and
   * the bytes still needed.
   */
  private int getBufferMin(int bufferSize1, int bufferSize2, int bufferSize3) {
    return Math.min(bufferSize1, Math.min(bufferSize2, bufferSize3));
  }

  // byte count of 16-bit PCM -> duration in microseconds
  private long shortsToUs(int positionOrLimit, int sampleRate, int channelCount) {
    // Example: 4096 bytes at 44100 Hz mono is 4096*1000000/2/1/44100 = 46439 us after integer
    // division; the long cast keeps the product from overflowing int.
    return ((long) positionOrLimit) * 1000000l / 2l / channelCount / sampleRate;
  }

  // duration in microseconds -> byte count of 16-bit PCM
  private long usToShorts(long us, int sampleRate, int channelCount) {
    // Example: 100000 us at 44100 Hz mono gives 100000*44100*1*2/1000000 = 8820 bytes.
    return us * sampleRate * channelCount * 2l / 1000000l;
  }

  /**
   * Releases the codecs, EGL surface, filter, EGL context and muxer in that order, logging and
   * swallowing each stop or release failure, then resets per-recording timing so the instance can
   * record again. Called before every Looper quit in the handler.
   */
  private void onStop() {
    CodeLogProxy.getInstance().debug(TAG, "mAudioFirstTimeStamp = " + audioFirstTimeStampUs);
    CodeLogProxy.getInstance().debug(TAG, "mVideoFirstTimeStamp = " + videoFirstTimeStampUs);
    CodeLogProxy.getInstance().debug(TAG, "release res");
    if (videoEncoder != null) {
      try {
        videoEncoder.stop();
      } catch (Exception e) {
        CodeLogProxy.getInstance().logException(e);
      }

      try {
        videoEncoder.release();
      } catch (Exception e) {
        CodeLogProxy.getInstance().logException(e);
      }
      videoEncoder = null;
    }

    if (audioEncoder != null) {
      try {
        audioEncoder.stop();
      } catch (Exception e) {
        CodeLogProxy.getInstance().logException(e);
      }

      try {
        audioEncoder.release();
      } catch (Exception e) {
        CodeLogProxy.getInstance().logException(e);
      }
      audioEncoder = null;
    }

    // The window surface and filter are released before the EGL core that owns their context.
    if (windowSurface != null) {
      windowSurface.release();
      windowSurface = null;
    }

    if (filterGroup != null) {
      filterGroup.destroy();
      filterGroup = null;
    }

    if (eglCore != null) {
      eglCore.release();
      eglCore = null;
    }

    // The muxer is stopped after both encoders are gone, so no sample can be written after it
    // finalizes the file.
    if (mediaMuxer != null) {
      try {
        mediaMuxer.stop();
      } catch (Exception e) {
        CodeLogProxy.getInstance().logException(e);
      }

      try {
        mediaMuxer.release();
      } catch (Exception e) {
        CodeLogProxy.getInstance().logException(e);
      }
      mediaMuxer = null;
    }

    // Video and Audio modes both stop the recorder here.
    if (hasAudioTrack && (mediaType == MediaType.Video || mediaType == MediaType.Audio)) {
      audioRecorderUnit.stopRecording();
    }

    if (audioPcmDataQueue != null) {
      audioPcmDataQueue.clear();
    }

    // Reset so a later recording starts with no leftovers and zero timestamps;
    // videoFirstTimeStampUs of 0 means no sample seen yet.
    remainBuffer.reset();
    audioOutputFormat = null;
    videoOutputFormat = null;
    audioEndOfStream = false;
    videoEndOfStream = false;
    audioInputEnded = false;
    firstFrameTimeUs = 0;
    latestFrameTimeUs = 0;
    videoFirstTimeStampUs = 0;
    videoLastTimeStampUs = 0;
    audioConsumedTimeUs = 0;
    audioCalibrated = false;
    recording = false;
  }

  /**
   * Must be called before prepare runs; the context is shared when EGL is created and textureId is
   * drawn on every frame.
   */
  public void handleSetTexture(EGLContext sharedContext, int textureId) {
    this.sharedEglContext = sharedContext;
    this.textureId = textureId;
  }

  /**
   * Read only by initFilter, so changes after prepare do not affect the current recording.
   */
  public void handleFlipHorizontal(boolean horizontal, boolean vertical) {
    this.flipHorizontal = horizontal;
    this.flipVertical = vertical;
  }

  /**
   * AAC-LC at the shared sample rate and channel count, 128 kbps, with 4096-byte input size;
   * skipped when there is no audio track, leaving audioEncoder null.
   */
  private void initAudioEncoder() {
    if (!hasAudioTrack) {
      return;
    }

    MediaFormat format = new MediaFormat();
    format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
    format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
    try {
      // If creation throws, only the stack trace is printed and the configure call below fails,
      // which the prepare handler reports as error -1001.
      audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
    } catch (IOException e) {
      e.printStackTrace();
    }
    audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    audioEncoder.start();
    audioBufferInfo = new MediaCodec.BufferInfo();

    CodeLogProxy.getInstance().debug(TAG, "initAudioEncoder");
  }


  /**
   * Shares sharedEglContext so the caller's texture is visible, and makes the encoder's input
   * surface current on this thread; every later GL call in this class draws into it.
   */
  private void initEglEnv() {
    eglCore = new EglCore(sharedEglContext, 1);
    windowSurface = new WindowSurface(eglCore, inputSurface, true);
    windowSurface.makeCurrent();

    CodeLogProxy.getInstance().debug(TAG, "initEglEnv");
  }

  /**
   * Builds texture coordinates from the flip flags and full-screen vertices once per recording;
   * the filter group draws straight to the current surface instead of an offscreen framebuffer,
   * and its GL setup waits for the first frame.
   */
  private void initFilter() {
    float[] mTexCoordArray = TextureRotationUtil.getRotation(Rotation.NORMAL, flipHorizontal, flipVertical);
    // GL vertex attributes need direct buffers in native byte order, 4 bytes per float.
    textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    textureBuffer.put(mTexCoordArray).position(0);

    float[] mVertexCoordArray = TemplateConstant.FULL_SCREEN_VERTICES;
    vertexBuffer = ByteBuffer.allocateDirect(mVertexCoordArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    vertexBuffer.put(mVertexCoordArray).position(0);

    filterGroup = new GPUImageFilterGroupNew();
    filterGroup.setUseFrameBuffer(false);
    GPUImageExtTexFilter ext = new GPUImageExtTexFilter();
    ext.setMirrored(mirrored);
    filterGroup.addFilter(ext);

    filterInitialized = false;
  }

  /**
   * Output size passed to the filter group on its first draw.
   */
  public void setViewSize(int viewWidth, int viewHeight) {
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
  }

  /**
   * Changing the type rebuilds the track flags and, for Audio and Video, creates a new recorder;
   * calling with the current type does nothing. Must happen before prepare.
   */
  public void setHasAudio(MediaType mediaType) {
    if (this.mediaType == mediaType) {
      return;
    }
    CodeLogProxy.getInstance().debug(TAG, "MediaType = " + mediaType);
    this.mediaType = mediaType;
    initStatusMediaType();
  }

  public void setTargetVideoPath(String targetVideoPath) {
    this.targetVideoPath = targetVideoPath;
  }

  /**
   * Passed to the muxer as its rotation hint.
   */
  public void setTargetVideoOrientation(int targetVideoOrientation) {
    this.orientation = targetVideoOrientation;
    CodeLogProxy.getInstance().debug(TAG, "targetVideoOrientation = " + targetVideoOrientation);
  }

  public void setBitRate(int bitRate) {
    this.bitRate = bitRate;
  }

  public void setFrameRate(int frameRate) {
    this.frameRate = frameRate;
  }

  /**
   * Encoded frame size; read when the video format is built during prepare.
   */
  public void setVideoSize(int width, int height) {
    this.videoWidth = width;
    this.videoHeight = height;
  }

  /**
   * Called from the rendering side for each frame; frames are dropped until recording is true. The
   * 64-bit nanosecond timestamp is split into high and low ints because a Message carries only int
   * arguments.
   */
  public void onRecordFrameAvailable(long timestampNanos) {
    if (!recording) {
      return;
    }

    // Time of the first frame anchors audio calibration.
    if (firstFrameTimeUs == 0) {
      firstFrameTimeUs = System.nanoTime() / 1000;
    }
    latestFrameTimeUs = System.nanoTime() / 1000;

    encoderHandler.sendMessage(encoderHandler.obtainMessage(MSG_FRAME_AVAILABLE, (int) (timestampNanos >> 32), (int) timestampNanos));
  }

  /**
   * Runs on the encoder thread: draws, presents with the caller's timestamp, feeds audio, then
   * drains video until the encoder has nothing ready.
   */
  private void handleFrameAvailable(long timestampNanos) {

    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    // Does nothing after the first frame.
    initFilterForPass2(viewWidth, viewHeight);
    filterGroup.onDraw(textureId, vertexBuffer, textureBuffer);

    if (windowSurface != null) {
      // This presentation time becomes the encoder's output PTS, which sets videoFirstTimeStampUs
      // and videoLastTimeStampUs.
      windowSurface.setPresentationTime(timestampNanos);
      windowSurface.swapBuffers();
    }
    // Audio is fed before video is drained, so it is gated on the video length as of the previous
    // drain.
    if (hasAudioTrack) {
      encodeAudioData();
    }

    if (hasVideoTrack) {
      long startTime = SystemClock.uptimeMillis();
      // The timer is not reset per written sample, so all draining for one frame must finish
      // within 5 s.
      while (drainVideoEncoder(0) != RESULT_TRY_AGAIN) {
        if (SystemClock.uptimeMillis() - startTime > TIMEOUT_MS) {
          throw new RuntimeException("drainVideoEncoder wait timed out");
        }
      }
    }
  }

  /**
   * Drain and feed results: TRY_AGAIN ends a loop, CONTINUE means a status or config buffer was
   * handled without data, DATA_WRITTEN means data went to the muxer or the encoder.
   */
  private static final int RESULT_TRY_AGAIN = 0;
  private static final int RESULT_CONTINUE = 1;
  private static final int RESULT_DATA_WRITTEN = 2;

  /**
   * Dequeues one output buffer, without waiting when timeoutUs is 0, and writes it to the muxer.
   * The first format change goes to the muxer and frame control unit and a second one throws;
   * sample data arriving before any format change also throws.
   */
  private int drainVideoEncoder(long timeoutUs) {
    long startTime = SystemClock.uptimeMillis();

    int index = videoEncoder.dequeueOutputBuffer(
        videoBufferInfo, timeoutUs);

    if (Log.isEnabled()) {
      CodeLogProxy.getInstance().debug(TAG, "drainVideoEncoder output index = " + index);
    }

    if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainVideoEncoder INFO_OUTPUT_BUFFERS_CHANGED");
      }

      return RESULT_CONTINUE;
    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      if (videoOutputFormat != null) {
        throw new RuntimeException("Video output format changed twice.");
      }
      videoOutputFormat = videoEncoder.getOutputFormat();
      queuedMuxer.setOutputFormat(
          QueuedMuxer.SampleType.VIDEO, videoOutputFormat);
      frameControlUnit.setOutputFormat(
          QueuedMuxer.SampleType.VIDEO, videoOutputFormat);
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainVideoEncoder INFO_OUTPUT_FORMAT_CHANGED");
      }

      return RESULT_CONTINUE;
    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainVideoEncoder INFO_TRY_AGAIN_LATER");
      }
      return RESULT_TRY_AGAIN;
    }

    if (videoOutputFormat == null) {
      throw new RuntimeException("Could not determine actual output format.");
    }
    // The end-of-stream buffer is cut to zero size but still written with its flags;
    // videoEndOfStream ends the loop in handleStopRecording.
    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
      videoBufferInfo.set(0, 0, 0, videoBufferInfo.flags);
      videoEndOfStream = true;
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, " video track encode end");
      }
    }
    // Codec config data is released here without being written; the output format passed on
    // earlier carries it.
    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
      videoEncoder.releaseOutputBuffer(index, false);
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainVideoEncoder BUFFER_FLAG_CODEC_CONFIG");
      }

      return RESULT_CONTINUE;
    }

    if (Log.isEnabled()) {
      CodeLogProxy.getInstance().debug(TAG, "mBufferInfo offset is " + videoBufferInfo.offset + " size is " + videoBufferInfo.size + "  flags is " + videoBufferInfo.flags + " presentationTimeUs is " + videoBufferInfo.presentationTimeUs);
    }
    //change keyFrame
    if (keyFrameState != 1) {
      if (videoBufferInfo.presentationTimeUs - lastKeyFrameTimeUs > 500000) {
        Bundle bitrate = new Bundle();
        bitrate.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        videoEncoder.setParameters(bitrate);
        keyFrameState = 1;

        if (Log.isEnabled()) {
          CodeLogProxy.getInstance().debug(TAG, "request output I Frame ts = " + videoBufferInfo.presentationTimeUs);
        }
      }
    }
    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
      lastKeyFrameTimeUs = videoBufferInfo.presentationTimeUs;
      keyFrameState = 2;

      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "I Frame ts = " + lastKeyFrameTimeUs);
      }
    }

    // 0 means unset, so the first written sample fixes the start that audio PTS are rebased on.
    if (videoFirstTimeStampUs == 0) {
      videoFirstTimeStampUs = videoBufferInfo.presentationTimeUs;
    }

    // The zero-size end marker does not count toward the video length.
    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
      videoLastTimeStampUs = videoBufferInfo.presentationTimeUs;
    }

    ByteBuffer encodedData = videoEncoder.getOutputBuffer(index);
    if (encodedData == null) {
      throw new RuntimeException("encoderOutputBuffer " + index + " was null");
    }
    // Narrows the view to the valid bytes the codec reported.
    encodedData.position(videoBufferInfo.offset);
    encodedData.limit(videoBufferInfo.offset + videoBufferInfo.size);
    queuedMuxer.writeSampleData(
        QueuedMuxer.SampleType.VIDEO, encodedData, videoBufferInfo);

    videoEncoder.releaseOutputBuffer(index, false);
    if (Log.isEnabled()) {
      CodeLogProxy.getInstance().debug(TAG, "drainVideoEncoder cost time = " + (SystemClock.uptimeMillis() - startTime));
    }

    return RESULT_DATA_WRITTEN;
  }

  /**
   * Creates an H.264 encoder fed from a Surface. On API 25 and up with high profile enabled and
   * supported, it asks for High profile at the highest level the codec lists; if that configure
   * throws, it configures again with a fresh format without profile or level.
   */
  private void initVideoEncoder() {
    videoBufferInfo = new MediaCodec.BufferInfo();
    MediaFormat format = createVideoFormat();
    try {
      videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
      CodeLogProxy.getInstance().debug(TAG, "video encoder = " + videoEncoder.getName());
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && useHighProfileH264) {
      MediaCodecInfo.CodecCapabilities capabilities = videoEncoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
      MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
      boolean isSupportHigh = false;
      for (MediaCodecInfo.CodecProfileLevel pl : profileLevels) {
        if (pl != null && MediaCodecInfo.CodecProfileLevel.AVCProfileHigh == pl.profile) {
          isSupportHigh = true;
          break;
        }
      }
      if (isSupportHigh) {
        int level = Integer.MIN_VALUE;
        // Only High entries count; for example High entries listing levels 512 and 2048 select
        // 2048.
        for (MediaCodecInfo.CodecProfileLevel pl : profileLevels) {
          if (pl != null && MediaCodecInfo.CodecProfileLevel.AVCProfileHigh == pl.profile) {
            level = Math.max(level, pl.level);
          }
        }
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        format.setInteger(MediaFormat.KEY_LEVEL, level);
      }
      try {
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      } catch (Exception e) {
        CodeLogProxy.getInstance().debug(TAG, "video encoder configure profile high faeid ,error is " + CommonUtil.stackTraceToString(e));
        format = createVideoFormat();
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      }

    } else {
      videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }
    // The input surface must be created after configure and before start; initEglEnv wraps it.
    inputSurface = videoEncoder.createInputSurface();
    videoEncoder.start();

    CodeLogProxy.getInstance().debug(TAG, "initVideoEncoder");
    if (Log.isEnabled()) {
      for (String item : CodecCIUtils.getCodecNamesForType("video/avc", true)) {
        CodeLogProxy.getInstance().debug(TAG, item);
      }
    }
  }

  /**
   * Per-frame audio step: aligns the PCM queue once, drains ready AAC output to free encoder
   * buffers, then feeds PCM or silence until feeding says to wait. Each loop's 5 s timer restarts
   * whenever data is written, so only a stretch without progress times out.
   */
  private void encodeAudioData() {
    if (mediaType != MediaType.VideoWithMuteAudio) {
      calibrateAudioTrack();
    }
    long startTime = SystemClock.uptimeMillis();
    int result;
    while ((result = drainAudioEncoder(0)) != RESULT_TRY_AGAIN) {
      if (result == RESULT_DATA_WRITTEN) {
        startTime = SystemClock.uptimeMillis();
      } else if (SystemClock.uptimeMillis() - startTime > TIMEOUT_MS) {
        throw new RuntimeException("drainAudioEncoder wait timed out");
      }
    }
    if (mediaType == MediaType.VideoWithMuteAudio) {
      startTime = SystemClock.uptimeMillis();
      while ((result = feedMuteAudioData(false)) != RESULT_TRY_AGAIN) {
        if (result == RESULT_DATA_WRITTEN) {
          startTime = SystemClock.uptimeMillis();
        } else if (SystemClock.uptimeMillis() - startTime > TIMEOUT_MS) {
          throw new RuntimeException("feedMuteAudioData wait timed out");
        }
      }
    } else {
      startTime = SystemClock.uptimeMillis();
      while ((result = feedAudioData(false)) != RESULT_TRY_AGAIN) {
        if (result == RESULT_DATA_WRITTEN) {
          startTime = SystemClock.uptimeMillis();
        } else if (SystemClock.uptimeMillis() - startTime > TIMEOUT_MS) {
          throw new RuntimeException("feedAudioData wait timed out");
        }
      }
    }
  }

  /**
   * Runs once, when the first PCM arrives. Takes the head buffer's timestamp minus its own
   * duration as the audio start, and if audio began before the first frame drops whole buffers
   * covering that lead. Example: offset 50000 us with 4096-byte buffers of 46439 us drops
   * 50000/46439 = 1 buffer; a negative offset drops nothing.
   */
  private void calibrateAudioTrack() {
    if (audioCalibrated) {
      return;
    }

    if (audioPcmDataQueue.isEmpty()) {
      return;
    }

    audioCalibrated = true;

    Buffer buffer = audioPcmDataQueue.peek();
    audioFirstTimeStampUs = buffer.timestampUs - shortsToUs(buffer.limit, sampleRate, channelCount);
    long offset = firstFrameTimeUs - audioFirstTimeStampUs;
    CodeLogProxy.getInstance().debug(TAG, "time calibaration offset = " + offset);

    long bufferTimeStamp = shortsToUs(buffer.capacity, sampleRate, channelCount);
    int intervalCount = (int) (Math.abs(offset) / bufferTimeStamp);
    CodeLogProxy.getInstance().debug(TAG, "compensation = " + intervalCount);
    if (offset > 0) {
      for (int i = 0; i < intervalCount; i++) {
        buffer = audioPcmDataQueue.poll();
        if (buffer != null) {
          audioFirstTimeStampUs = buffer.timestampUs;
        }
      }
    }

    CodeLogProxy.getInstance().debug(TAG, "check1 mAudioFirstTimeStamp = " + audioFirstTimeStampUs);
  }

  /**
   * Fills one encoder input buffer from the PCM queue, or with silence once the recorder has
   * stopped and the queue is empty. Regular feeding happens only while video length exceeds
   * consumed audio plus one kilobyte's duration, so audio trails video; lastData mode pads audio
   * up to the video length and then queues end of stream.
   */
  private int feedAudioData(boolean lastData) {
    if (audioPcmDataQueue.isEmpty()) {
      if (audioUnitStopped) {
        CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, "AudioPcmDataQueue is empty and audio unit is dead");
        return feedMuteAudioData(lastData);
      } else {
        return RESULT_TRY_AGAIN;
      }
    }
    if (oneKbDurationUs <= 0) {
      oneKbDurationUs = shortsToUs(1024, sampleRate, channelCount);
      CodeLogProxy.getInstance().debug(TAG, "m1KBDuration = " + oneKbDurationUs);
    }

    // Example: video length 100000 us and consumed 46439 us gives 100000 > 46439 + 11609 = 58048,
    // so a buffer is fed. The input dequeue waits at most 10 us.
    if (lastData || (videoLastTimeStampUs - videoFirstTimeStampUs > audioConsumedTimeUs + oneKbDurationUs)) {
      int inputBufferId = audioEncoder.dequeueInputBuffer(
          10);
      if (inputBufferId >= 0) {
        // Closing path: the bytes still missing to reach the video length come from the queue, or
        // from zeros once the recorder has stopped.
        if (lastData) {
          ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferId);
          inputBuffer.clear();
          long videoTrackLength = videoLastTimeStampUs - videoFirstTimeStampUs;
          CodeLogProxy.getInstance().debug(TAG, "video track length = " + videoTrackLength);
          CodeLogProxy.getInstance().debug(TAG, "video scene distance = " + (latestFrameTimeUs - firstFrameTimeUs));
          CodeLogProxy.getInstance().debug(TAG, "video track length - audio track length = " + (videoTrackLength - audioConsumedTimeUs));
          if (videoLastTimeStampUs - videoFirstTimeStampUs > audioConsumedTimeUs) {
            // Example: video 100000 us and audio 46439 us leave 53561 us, which is
            // 53561*44100*2/1000000 = 4724 bytes to add.
            long absentCount = usToShorts(videoTrackLength - audioConsumedTimeUs, sampleRate, channelCount);
            CodeLogProxy.getInstance().debug(TAG, "sample count = " + absentCount);
            Buffer data = null;
            while (absentCount > 0) {
              data = audioPcmDataQueue.poll();
              if (data != null) {
                int size = getBufferMin(inputBuffer.remaining(), data.limit - data.offset, (int) absentCount);
                if (size > 0) {
                  inputBuffer.put(data.bytes, data.offset, size);
                  absentCount -= size;
                } else if (size < 0) {
                  CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, "data length must be greater than 0");
                  break;
                }
              } else if (audioUnitStopped) {
                if (silenceBuffer == null) {
                  silenceBuffer = new byte[SILENCE_BUFFER_SIZE];
                }
                int size = getBufferMin(inputBuffer.remaining(), silenceBuffer.length, (int) absentCount);
                if (size > 0) {
                  inputBuffer.put(silenceBuffer, 0, size);
                  absentCount -= size;
                } else if (size < 0) {
                  CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, "bytebuffer remaining =" + inputBuffer.remaining() + " ; sampleCount = " + absentCount);
                  break;
                }
                CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "audio pcm data queue is empty");
              }
              // A full input buffer ends this call; the caller loops and continues in a new
              // buffer.
              if (inputBuffer.remaining() == 0) {
                break;
              }
            }

            int endFlag;
            // End of stream is flagged only when every missing byte fit; otherwise DATA_WRITTEN
            // makes handleStopRecording call again.
            if (absentCount > 0) {
              endFlag = 0;
            } else {
              endFlag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            int limit = inputBuffer.position();
            lastAudioPtsUs = audioFirstTimeStampUs + audioConsumedTimeUs;
            inputBuffer.flip();
            audioEncoder.queueInputBuffer(inputBufferId,
                0,
                limit,
                lastAudioPtsUs,
                endFlag);
            // Consumed time advances by exactly the bytes queued, which keeps the next PTS
            // contiguous with this one.
            audioConsumedTimeUs += shortsToUs(limit, sampleRate, channelCount);
            if ((endFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
              audioInputEnded = true;
            }
            return RESULT_DATA_WRITTEN;
          } else {
            // Audio already covers the video: one zero-filled 4096-byte buffer carries the
            // end-of-stream flag, only once, and TRY_AGAIN ends the feed loop.
            if (!audioInputEnded) {
              inputBuffer.put(new byte[4096]);
              lastAudioPtsUs = audioFirstTimeStampUs + audioConsumedTimeUs;
              inputBuffer.flip();
              audioEncoder.queueInputBuffer(inputBufferId,
                  0,
                  4096,
                  lastAudioPtsUs,
                  MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              audioConsumedTimeUs += shortsToUs(4096, sampleRate, channelCount);
              audioInputEnded = true;
              CodeLogProxy.getInstance().debug(TAG, "add empty data to stop audio encoder");
            }
            CodeLogProxy.getInstance().debug(TAG, "feedAudioData end of stream");

            return RESULT_TRY_AGAIN;
          }
        } else {
          // Regular path: leftovers go in first, then polled buffers, until the input is full or
          // the queue empties.
          Buffer data = audioPcmDataQueue.poll();
          ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferId);
          inputBuffer.clear();

          if (remainBuffer.limit > remainBuffer.offset) {
            inputBuffer.put(remainBuffer.bytes, remainBuffer.offset, remainBuffer.limit - remainBuffer.offset);
            remainBuffer.reset();
          }

          // Audio PTS are rebased on the first video timestamp, replacing whatever calibration
          // set, so audio time zero matches video time zero.
          audioFirstTimeStampUs = videoFirstTimeStampUs;

          long currentTimeStamp = audioFirstTimeStampUs + audioConsumedTimeUs;

          while (inputBuffer.remaining() > 0) {
            // The polled buffer is larger than the free space: part goes in, the rest is kept in
            // remainBuffer and the buffer is recycled.
            if (inputBuffer.remaining() < (data.limit - data.offset)) {
              int firstCopyLength = inputBuffer.remaining() + data.offset;
              inputBuffer.put(data.bytes, data.offset, firstCopyLength);
              System.arraycopy(data.bytes, firstCopyLength, remainBuffer.bytes, 0, data.limit - firstCopyLength);
              remainBuffer.limit = data.limit - firstCopyLength;
              Buffer.recycle(data);
              CodeLogProxy.getInstance().debug(TAG, "byte buffer is full");
              break;
            } else {
              if (data.limit - data.offset > 0) {
                inputBuffer.put(data.bytes, data.offset, data.limit - data.offset);
              } else {
                CodeLogProxy.getInstance().debug(TAG, "warning,warning,waring");
              }
              Buffer.recycle(data);
              if (inputBuffer.remaining() == 0) {
                break;
              }
              data = audioPcmDataQueue.poll();
              if (data == null) {
                CodeLogProxy.getInstance().debug(TAG, "audio pcm data queue is empty");
                break;
              }
              CodeLogProxy.getInstance().debug(TAG, "continue add data to byte buffer");
            }
          }

          int limit = inputBuffer.position();
          if (Log.isEnabled()) {
            CodeLogProxy.getInstance().debug(TAG, "buffer size = " + limit);
            CodeLogProxy.getInstance().debug(TAG, ";last pts = " + lastAudioPtsUs + ";cur pts = " + currentTimeStamp + ";curpts - lastpts = " + (currentTimeStamp - lastAudioPtsUs));
          }
          lastAudioPtsUs = currentTimeStamp;
          inputBuffer.flip();
          audioEncoder.queueInputBuffer(inputBufferId,
              0,
              limit,
              currentTimeStamp,
              0);
          audioConsumedTimeUs += shortsToUs(limit, sampleRate, channelCount);

          if (Log.isEnabled()) {
            CodeLogProxy.getInstance().debug(TAG, "feedAudioData position = 0 ;limit = " + inputBuffer.position() + " ;mConsumedTimeStamp = " + audioConsumedTimeUs);
          }
          return RESULT_DATA_WRITTEN;
        }
      }
    }
    return RESULT_TRY_AGAIN;
  }

  /**
   * Same gating and closing logic as feedAudioData, but every byte is zero. Used for
   * VideoWithMuteAudio and when the recorder has stopped with nothing queued.
   */
  private int feedMuteAudioData(boolean lastData) {
    //encode mute audio data
    if (silenceBuffer == null) {
      silenceBuffer = new byte[SILENCE_BUFFER_SIZE];
    }

    if (oneKbDurationUs <= 0) {
      oneKbDurationUs = shortsToUs(SILENCE_BUFFER_SIZE, sampleRate, channelCount);
      CodeLogProxy.getInstance().debug(TAG, "m1KBDuration = " + oneKbDurationUs);
    }

    if ((lastData) || (videoLastTimeStampUs - videoFirstTimeStampUs > audioConsumedTimeUs + oneKbDurationUs)) {
      int inputBufferId = audioEncoder.dequeueInputBuffer(
          10);
      if (inputBufferId >= 0) {
        // Bytes of silence needed to bring audio up to the video length; zero or negative once
        // audio already matches.
        long absentCount = usToShorts(videoLastTimeStampUs - videoFirstTimeStampUs - audioConsumedTimeUs, sampleRate, channelCount);
        CodeLogProxy.getInstance().debug(TAG, "absentCount = " + absentCount);

        if (lastData) {
          ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferId);
          inputBuffer.clear();

          // Nothing missing, or end already sent: queue the single closing 4096-byte zero buffer
          // if that has not happened and end the loop.
          if (absentCount <= 0 || audioInputEnded) {
            if (!audioInputEnded) {
              inputBuffer.put(new byte[4096]);
              lastAudioPtsUs = audioFirstTimeStampUs + audioConsumedTimeUs;
              inputBuffer.flip();
              audioEncoder.queueInputBuffer(inputBufferId,
                  0,
                  4096,
                  lastAudioPtsUs,
                  MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              audioConsumedTimeUs += shortsToUs(4096, sampleRate, channelCount);
              audioInputEnded = true;
              CodeLogProxy.getInstance().debug(TAG, "add empty data to stop audio encoder");
            }

            CodeLogProxy.getInstance().debug(TAG, "feedMuteAudioData end of stream");

            return RESULT_TRY_AGAIN;
          }

          // If all missing bytes fit in this input buffer it is the last one and carries end of
          // stream; otherwise a full buffer is sent and the caller loops.
          boolean endFlag = absentCount <= inputBuffer.capacity();

          int limit = endFlag ? (int) absentCount : inputBuffer.capacity();
          while (limit > 0) {
            int size = getBufferMin(inputBuffer.remaining(), silenceBuffer.length, limit);
            inputBuffer.put(silenceBuffer, 0, size);
            limit -= size;
          }

          inputBuffer.flip();

          int flag = 0;
          if (endFlag) {
            audioInputEnded = true;
            flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            CodeLogProxy.getInstance().debug(TAG, "end of feed");
          }
          lastAudioPtsUs = audioFirstTimeStampUs + audioConsumedTimeUs;
          audioEncoder.queueInputBuffer(inputBufferId,
              0,
              inputBuffer.limit(),
              lastAudioPtsUs,
              flag);
          audioConsumedTimeUs += shortsToUs(inputBuffer.limit(), sampleRate, channelCount);
          CodeLogProxy.getInstance().debug(TAG, "add data to stop audio encoder");

          return RESULT_DATA_WRITTEN;
        }

        ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferId);
        inputBuffer.clear();
        audioFirstTimeStampUs = videoFirstTimeStampUs;
        CodeLogProxy.getInstance().debug(TAG, "check2 mAudioFirstTimeStamp = " + audioFirstTimeStampUs);
        long currentTimeStamp = audioFirstTimeStampUs + audioConsumedTimeUs;
        // Fills the free space or the missing bytes, whichever is smaller, in 1024-byte chunks.
        // Example: 4724 missing bytes with 8192 free writes four full chunks and one of 628 bytes.
        int limit = inputBuffer.remaining() < absentCount ? inputBuffer.remaining() : (int) absentCount;
        audioConsumedTimeUs += shortsToUs(limit, sampleRate, channelCount);
        while (limit > 0) {
          if (limit > silenceBuffer.length) {
            limit -= silenceBuffer.length;
            inputBuffer.put(silenceBuffer, 0, silenceBuffer.length);
          } else {
            inputBuffer.put(silenceBuffer, 0, limit);
            limit = 0;
          }
        }
        CodeLogProxy.getInstance().debug(TAG, "buffer size = " + inputBuffer.position());
        CodeLogProxy.getInstance().debug(TAG, ";last pts = " + lastAudioPtsUs + ";cur pts = " + currentTimeStamp + ";curpts - lastpts = " + (currentTimeStamp - lastAudioPtsUs));
        lastAudioPtsUs = currentTimeStamp;
        inputBuffer.flip();
        audioEncoder.queueInputBuffer(inputBufferId,
            0,
            inputBuffer.remaining(),
            currentTimeStamp,
            0);

        CodeLogProxy.getInstance().debug(TAG, "feedAudioData position = 0 ;limit = " + inputBuffer.limit() + " ;mConsumedTimeStamp = " + audioConsumedTimeUs);

        return RESULT_DATA_WRITTEN;
      }
    }
    return RESULT_TRY_AGAIN;
  }

  /**
   * Same handling as drainVideoEncoder for AAC output, without the key-frame logic.
   */
  private int drainAudioEncoder(long timeoutUs) {
    int index = audioEncoder.dequeueOutputBuffer(
        audioBufferInfo, timeoutUs);

    if (Log.isEnabled()) {
      CodeLogProxy.getInstance().debug(TAG, "drainAudioEncoder result = " + index);
    }

    if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainAudioEncoder INFO_OUTPUT_BUFFERS_CHANGED");
      }

      return RESULT_CONTINUE;
    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      if (audioOutputFormat != null) {
        throw new RuntimeException("Audio output format changed twice.");
      }
      audioOutputFormat = audioEncoder.getOutputFormat();
      queuedMuxer.setOutputFormat(
          QueuedMuxer.SampleType.AUDIO, audioOutputFormat);
      frameControlUnit.setOutputFormat(
          QueuedMuxer.SampleType.AUDIO, audioOutputFormat);
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainAudioEncoder INFO_OUTPUT_FORMAT_CHANGED");
      }

      return RESULT_CONTINUE;
    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainAudioEncoder INFO_TRY_AGAIN_LATER");
      }
      return RESULT_TRY_AGAIN;
    }

    if (audioOutputFormat == null) {
      throw new RuntimeException("Could not determine actual output format.");
    }
    // The end marker is written with zero size; audioEndOfStream ends the loop in
    // handleStopRecording.
    if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
      audioBufferInfo.set(0, 0, 0, audioBufferInfo.flags);
      audioEndOfStream = true;

      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "Audio track encode end");
      }
    }
    if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
      audioEncoder.releaseOutputBuffer(index, false);
      if (Log.isEnabled()) {
        CodeLogProxy.getInstance().debug(TAG, "drainAudioEncoder BUFFER_FLAG_CODEC_CONFIG");
      }
      return RESULT_CONTINUE;
    }

    if (Log.isEnabled()) {
      CodeLogProxy.getInstance().debug(TAG, "Audio mBufferInfo offset is " + audioBufferInfo.offset + " size is " + audioBufferInfo.size + "  flags is " + audioBufferInfo.flags + " presentationTimeUs is " + audioBufferInfo.presentationTimeUs);
    }

    ByteBuffer encodedData = audioEncoder.getOutputBuffer(index);
    if (encodedData == null) {
      throw new RuntimeException("encoderOutputBuffer " + index + " was null");
    }
    encodedData.position(audioBufferInfo.offset);
    encodedData.limit(audioBufferInfo.offset + audioBufferInfo.size);
    queuedMuxer.writeSampleData(
        QueuedMuxer.SampleType.AUDIO, encodedData, audioBufferInfo);

    audioEncoder.releaseOutputBuffer(index, false);
    return RESULT_DATA_WRITTEN;
  }

  /**
   * Opens the MP4 at targetVideoPath with the orientation hint and tells QueuedMuxer which tracks
   * the media type enables. Any failure is logged and rethrown, and the prepare handler reports it
   * as error -1001.
   */
  private void initMuxer() {
    try {
      mediaMuxer = new MediaMuxer(
          targetVideoPath,
          MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      mediaMuxer.setOrientationHint(orientation);
      queuedMuxer = new QueuedMuxer(mediaMuxer, new QueuedMuxer.Listener() {
        @Override
        public void onDetermineOutputFormat() {
        }
      });
      queuedMuxer.setTrackEnabled(hasVideoTrack, hasAudioTrack);
      CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "initMuxer");
    } catch (Exception e) {
      CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, CommonUtil.stackTraceToString(e));
      throw new RuntimeException(e);
    }
  }

  /**
   * Surface input, frame rate and bit rate from the setters, a 10 s I-frame interval and the extra
   * scenario key. Called again for the fallback configure, so no profile or level carries over.
   */
  private MediaFormat createVideoFormat() {
    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
        videoWidth,
        videoHeight);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
    format.setInteger(OPLUS_SCENARIO_KEY, OPLUS_SCENARIO_VALUE);
    return format;
  }

  /**
   * Runs the filter group's GL setup the first time it is called after initFilter, with the EGL
   * surface current.
   */
  public void initFilterForPass2(int width, int height) {
    if (filterGroup != null && !filterInitialized) {
      GLES20.glClearColor(0, 0, 0, 1);
      GLES20.glDisable(GLES20.GL_DEPTH_TEST);
      filterGroup.init();
      filterGroup.onOutputSizeChanged(width, height);
      filterInitialized = true;
    }
  }

  public void setOnErrorListener(OnErrorListener onErrorListener) {
    this.onErrorListener = onErrorListener;
  }

  public void setOnStoppedListener(OnStoppedListener onStoppedListener) {
    this.onStoppedListener = onStoppedListener;
  }

  /**
   * Length of the encoded video in microseconds from the first and last presentation times; 0
   * before any sample.
   */
  public long getSourceDuration() {
    return videoLastTimeStampUs - videoFirstTimeStampUs;
  }

  public String getTargetVideoPath() {
    return targetVideoPath;
  }

  public void setOutputDirectory(String dir) {
    this.outputDirectory = dir;
  }

  /**
   * Hands the result to frameControlUnit, preferring the explicit target path and otherwise a
   * timestamped name in outputDirectory. Returns null when neither is set, when output fails, or
   * on any exception.
   */
  public String outputVideo() {
    try {
      String targetVideoPath;
      if (!TextUtils.isEmpty(this.targetVideoPath)) {
        targetVideoPath = this.targetVideoPath;
      } else if (!TextUtils.isEmpty(outputDirectory)) {
        targetVideoPath = outputDirectory + File.separator + "output" + System.currentTimeMillis() + ".mp4";
      } else {
        CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, "targetVideoPath is null");
        return null;
      }
      boolean result = frameControlUnit.outputVideo(targetVideoPath);
      if (!result) {
        CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, "MediaRecorderUnit outputVideo failed");
        return null;
      }
      return targetVideoPath;
    } catch (Exception e) {
      CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, "targetVideoPath is null");
      return null;
    }
  }

  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  public interface OnPreparedListener {
    void onPrepared();
  }

  public interface OnErrorListener {
    void onError(int errorCode, String errorMessage);
  }

  public interface OnStoppedListener {
    void onStopped();
  }

  public void setUseHighProfileH264(boolean isUseHighProfileH264) {
    this.useHighProfileH264 = isUseHighProfileH264;
  }

  /**
   * Audio: audio track only, from the microphone. Video: video plus microphone audio.
   * VideoWithoutAudio: video track only. VideoWithMuteAudio: video plus an audio track of
   * generated silence.
   */
  public enum MediaType {
    Audio,
    Video,
    VideoWithoutAudio,
    VideoWithMuteAudio
  }

  /**
   * Runs each step on the encoder thread. Failures are reported with their code (-1001 prepare,
   * -1002 frame, -1004 audio encoding, -1005 stop) and followed by onStop and quitting the Looper.
   */
  private class EncoderHandler extends Handler {

    public EncoderHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_PREPARE: {
          try {
            onPrepared();
          } catch (Exception e) {
            String eMessage = "onPrepared failed , e = " + CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().error(MediaRecorderUnit.class, eMessage);
            if (onErrorListener != null) {
              onErrorListener.onError(-1001, eMessage);
            }

            onStop();

            Looper looper = Looper.myLooper();
            if (looper != null) {
              looper.quit();
            }
          }
          break;

        }
        case MSG_FRAME_AVAILABLE: {
          // In Video mode, losing the recorder during recording ends the recording and the thread
          // without calling onErrorListener here.
          if (recording && (mediaType == MediaType.Video) && audioUnitStopped) {
            String eMessage = "audio unit is dead and stop video encode thread";
            CodeLogProxy.getInstance().logWarning(MediaRecorderUnit.class, eMessage);
            CodeLogProxy.getInstance().debug(TAG, eMessage);

            onStop();

            Looper looper = Looper.myLooper();
            if (looper != null) {
              looper.quit();
            }
            return;
          }

          // Masking the low word avoids sign extension. Example: 0x180000000 ns arrives as arg1 =
          // 1 and arg2 = 0x80000000, which is negative as an int; the mask keeps it as 0x80000000,
          // so the sum is 0x180000000 again.
          long timestamp = (((long) msg.arg1) << 32) |
              (((long) msg.arg2) & 0xffffffffL);
          try {
            handleFrameAvailable(timestamp);
          } catch (Exception e) {
            String eMessage = "handleFrameAvailable failed , e = " + CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().error(MediaRecorderUnit.class, eMessage);
            if (onErrorListener != null) {
              onErrorListener.onError(-1002, eMessage);
            }

            onStop();

            Looper looper = Looper.myLooper();
            if (looper != null) {
              looper.quit();
            }
          }

          break;
        }
        case MSG_STOP_RECORDING: {
          try {
            handleStopRecording();
          } catch (Exception e) {
            CodeLogProxy.getInstance().error(MediaRecorderUnit.class, "handleStopRecording failed , e = " + CommonUtil.stackTraceToString(e));
            if (onErrorListener != null) {
              onErrorListener.onError(-1005, "handleStopRecording failed , e = " + CommonUtil.stackTraceToString(e));
            }
            onStop();
          }
          // The Looper quits whether stopping succeeded or not, which ends run().
          Looper looper = Looper.myLooper();
          if (looper != null) {
            looper.quit();
          }
          break;
        }
        case MSG_ENCODE_AUDIO: {
          try {
            encodeAudioData();
          } catch (Exception e) {
            CodeLogProxy.getInstance().error(MediaRecorderUnit.class, "encodeAudioData failed , e = " + CommonUtil.stackTraceToString(e));
            if (onErrorListener != null) {
              onErrorListener.onError(-1004, "encodeAudioData failed , e = " + CommonUtil.stackTraceToString(e));
            }
            onStop();
            Looper looper = Looper.myLooper();
            if (looper != null) {
              looper.quit();
            }
          }
          break;
        }

        default:
          break;
      }
    }
  }

  /**
   * End sequence: signal video end of stream, drain video to its end marker, then alternate
   * closing audio feeds and drains until the AAC end marker appears, and release. Video goes first
   * so videoLastTimeStampUs is final when the audio padding is computed.
   */
  private void handleStopRecording() {
    CodeLogProxy logProxy = CodeLogProxy.getInstance();
    long currentTimeMillis = System.currentTimeMillis();
    logProxy.logInfo(MediaRecorderUnit.class, TAG, "handleStopRecording " + currentTimeMillis);

    signalEndOfStream();
    long startTime = SystemClock.uptimeMillis();
    while (!videoEndOfStream && hasVideoTrack) {
      drainVideoEncoder(0);
      if (SystemClock.uptimeMillis() - startTime > TIMEOUT_MS) {
        throw new RuntimeException("drainVideoEncoder time out");
      }
    }

    CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "end of drainVideoEncoder");

    startTime = SystemClock.uptimeMillis();

    // Each pass feeds until the feed returns TRY_AGAIN, then drains one output; this outer 5 s
    // limit covers all passes together.
    while (!audioEndOfStream && hasAudioTrack) {
      CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "audio encoder signalEndOfInputStream");
      if (hasAudioTrack) {
        long startTime2 = SystemClock.uptimeMillis();
        if (mediaType == MediaType.VideoWithMuteAudio) {
          while (feedMuteAudioData(true) != RESULT_TRY_AGAIN) {
            if (SystemClock.uptimeMillis() - startTime2 > TIMEOUT_MS) {
              throw new RuntimeException("feedMuteAudioData time out");
            }
          }
        } else {
          while (feedAudioData(true) != RESULT_TRY_AGAIN) {
            if (SystemClock.uptimeMillis() - startTime2 > TIMEOUT_MS) {
              throw new RuntimeException("feedAudioData time out");
            }
          }
        }
      }
      drainAudioEncoder(0);

      if (SystemClock.uptimeMillis() - startTime > TIMEOUT_MS) {
        throw new RuntimeException("drainAudioEncoder time out");
      }
    }

    CodeLogProxy.getInstance().logInfo(MediaRecorderUnit.class, TAG, "end of drainAudioEncoder");

    CodeLogProxy.getInstance().debug(TAG, "videoTrack len = " + (videoLastTimeStampUs - videoFirstTimeStampUs));
    CodeLogProxy.getInstance().debug(TAG, "audioTrack len = " + audioConsumedTimeUs);
    onStop();
  }

  /**
   * Only the surface-fed video encoder is signalled here; the audio encoder gets its end flag on a
   * queued input buffer.
   */
  private void signalEndOfStream() {
    if (hasVideoTrack) {
      CodeLogProxy.getInstance().debug(TAG, "video encoder signalEndOfInputStream");
      videoEncoder.signalEndOfInputStream();
    }
  }
}
