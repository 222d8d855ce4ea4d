/*
 * Decodes the video track of a file or content URI with MediaCodec on a worker thread and passes
 * the decoded frames, one at a time, to a GL-side caller through an external OES texture.
 * prepare() builds the texture, SurfaceTexture and output Surface and then starts run(). run()
 * opens the extractor, picks and starts a decoder, then alternates between seeking and
 * decodeFrames(). Each decoded frame is released to the Surface and awaited through
 * onFrameAvailable(), and the decode thread then parks on mDrainLock until load() latches the
 * image and reports its timestamp. seek(), cancel() and release() change shared flags under the
 * two locks and wake whichever side is blocked, and errors on the decode thread are stored for
 * load() to rethrow.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;
import android.webkit.URLUtil;

import com.dianping.video.config.PeacockHornConfig;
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
 * 视频解码，输出到 surfaceTexture
 */
public class VideoAsyncDecoder extends MediaDecoder implements SurfaceTexture.OnFrameAvailableListener, Runnable {
	/**
	 * Type digit for buildSelectDecoderCode, as returned by getDecoderType(), which also returns 2
	 * when no codec name is available.
	 */
	private static final int HARDWARE_DECODER = 0;
	private static final int SOFTWARE_DECODER = 1;
	public MediaCodec codec;
	/**
	 * Filled by each dequeueOutputBuffer in drainDecoder(). load() reads its presentationTimeUs
	 * while the decode thread is parked on mDrainLock, so the value belongs to the frame that was
	 * just rendered.
	 */
	public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	/**
	 * Capabilities of the most recently created codec, filled by updateCodecCapabilities() and
	 * used only in log and error text.
	 */
	private MediaCodecVideoInfo mMediaCodecVideoInfo = new MediaCodecVideoInfo();
	/**
	 * Counts INFO_TRY_AGAIN_LATER results; drainDecoder() logs on every 200th one.
	 */
	private int mDrainCount;
	/**
	 * Optional looper thread that receives onFrameAvailable callbacks. prepare() creates it only
	 * when PeacockHornConfig.useAsyncDecoderHandlerThread is set, and release() quits it.
	 */
	private HandlerThread mDecodeThread;

	/**
	 * Legacy input buffer array from getInputBuffers(), indexed by the value that
	 * dequeueInputBuffer returns.
	 */
	private ByteBuffer[] mInputBuffers;
	private final String logTag = VideoAsyncDecoder.class.getSimpleName();
	/**
	 * Results of drainExtractor() and drainDecoder(); decodeFrames() uses them to decide when to
	 * stop feeding input and when to stop polling for output.
	 */
	private static final int DRAIN_OK = 0;
	private static final int DRAIN_TRACK_CHANGED = 1;
	private static final int DRAIN_EOS = 2;
	private static final int DRAIN_NO_INPUT_BUFFER = 3;
	private static final int DRAIN_RETRY_LATER = 4;
	/**
	 * Kept open while the extractor reads through its file descriptor; releaseResources() closes
	 * it.
	 */
	private FileInputStream fileInputStream;
	/**
	 * Codec name tried first by stage 0 of createDecoder() when it is not empty.
	 */
	private String preferredCodecName;

	/**
	 * Set when the decoder emits an end-of-stream buffer. load() then returns without waiting, and
	 * run() clears the flag on each seek.
	 */
	private boolean mIsDecoderEOS = false;

	/**
	 * Guards mFrameAvailable and mAwaitingFrame, the handshake between onFrameAvailable() and
	 * awaitNewImage().
	 */
	private final Object mFrameLock = new Object();
	/**
	 * Set by the first decodeFrames() call. run() flushes the codec on a seek only after this is
	 * set.
	 */
	public boolean decodeStarted = false;
	/**
	 * Output format from the first INFO_OUTPUT_FORMAT_CHANGED; later format changes are not
	 * recorded.
	 */
	private MediaFormat actualOutputFormat;
	private MediaExtractor mExtractor;
	private int mVideoTrackIndex;
	private MediaFormat mInputFormat;
	/**
	 * Set once the end-of-stream flag has been queued to the codec, so that drainExtractor() stops
	 * reading samples; cleared on seek.
	 */
	private boolean mIsExtractorEOS = false;
	private boolean mCodecStarted;
	/**
	 * Condition of the decode loop; cleared by cancel(), release() and any failure in run().
	 */
	private boolean mIsRunning = true;
	private volatile boolean mFrameAvailable;
	/**
	 * 0 means a seek is pending and run() must reposition before decoding; 1 means decoding. It
	 * starts at 0, so the first pass of run() seeks to mSeekTimeUs, which defaults to 0.
	 */
	private volatile int mDecodeState = 0;
	/**
	 * Guards the producer/consumer handshake: mProductorWaiting, mConsumerWaiting and changes to
	 * mDecodeState. The decode thread waits on it in drainDecoder() and the caller waits on it in
	 * load().
	 */
	private final Object mDrainLock = new Object();
	private long mSeekTimeUs = 0;
	/**
	 * Whether the next seek flushes the codec. seek() always sets it, while onFrameAvailable2()
	 * takes it from its caller.
	 */
	private volatile boolean mNeedFlush;
	/**
	 * True while the decode thread waits in awaitNewImage(). cancel(), release() and seeks set
	 * mFrameAvailable only in that case, so that the wait can exit.
	 */
	private volatile boolean mAwaitingFrame = false;
	/**
	 * True while the decode thread is parked on mDrainLock with a rendered frame ready for load().
	 */
	private boolean mProductorWaiting;
	private boolean mConsumerWaiting;
	/**
	 * Set together with mError when run() fails; throwIfErrored() turns them into the exception
	 * that load() throws.
	 */
	private boolean mHasError = false;
	private Exception mError;
	public volatile boolean mCanceled = false;

	/**
	 * Feeds the codec as many samples as it will accept, then polls for one decoded frame. The
	 * feed loop ends on input end of stream, on a sample from another track, on cancel or release,
	 * or when no input buffer is free on any call after the first. A DRAIN_NO_INPUT_BUFFER on the
	 * very first call does not end the loop. For example, DRAIN_OK, DRAIN_OK,
	 * DRAIN_NO_INPUT_BUFFER queues two samples and then stops. Output is then polled at most 10
	 * times with a zero timeout.
	 */
	private void decodeFrames() {
		decodeStarted = true;
		try {
			// Decode one frame worth of video at the current time.
			int logRepeat = -1;
			while (true) {
				int result = drainExtractor(0);
				if (result == DRAIN_EOS || result == DRAIN_TRACK_CHANGED || (logRepeat != -1 && result == DRAIN_NO_INPUT_BUFFER) || released || mCanceled) {
					break;
				} else {
					logRepeat = result;
				}
			}

			// Skips draining when cancelled, stopping, or when a seek arrived while feeding; run()
			// then repositions before anything more is decoded.
			if (mCanceled || !mIsRunning || mDecodeState != 1) {
				return;
			}
			// Drain decoded output, retrying at most 10 times while no output is ready.
			int tryCount = 0;
			int result;
			do {
				result = drainDecoder(0);
				tryCount++;
			} while (result == DRAIN_RETRY_LATER && !released && tryCount < 10);
		} catch (MediaCodec.CodecException e) {
			// handleFatalCodecException tries to stop, reset or release the codec according to the
			// exception's kind, then throws -20040 to run().
			handleFatalCodecException("Running", e, "mediaCodec info is " + mMediaCodecVideoInfo.toString()
					+ "output Format info is" + mInputFormat.toString()
					+ "actual output Format info is " + (actualOutputFormat != null ? actualOutputFormat.toString() : "null"));
		} catch (Exception e) {
			logError("Running-20011", "mediaCodec info is " + mMediaCodecVideoInfo.toString()
					+ "output Format info is" + mInputFormat.toString()
					+ "actual output Format info is " + (actualOutputFormat != null ? actualOutputFormat.toString() : "null")
					+ "video decode runtime failed ，Error is " + CommonUtil.stackTraceToString(e));
			// Any other failure becomes -20011; run() catches it and stores it for load().
			throw new TemplateProcessException(-20011, "video decode runtime failed");
		}
	}

	/**
	 * Only codecs whose name contains "dolby" receive this vendor parameter through setParameters
	 * before start(); all other codecs keep their configuration.
	 */
	private void applyDolbyParameters() {
		if (codec.getName().contains("dolby")) {
			Bundle param = new Bundle();
			param.putString("vendor.dolby.codec.transfer.value", "transfer.sdr.high.fidelity");
			codec.setParameters(param);
		}
	}

	/**
	 * Latches the newest decoded image into the OES texture, and turns any failure into -20012.
	 * updateTexImage needs the GL context that owns the texture, so callers must be on that
	 * thread.
	 */
	private void updateSurfaceTexture() {
		try {
			surfaceTexture.updateTexImage();
		} catch (Exception e) {
			logError("SurTex-20012", "surfaceTexture updateTexImage failed , error is " + CommonUtil.stackTraceToString(e));
			throw new TemplateProcessException(-20012, "surfaceTexture updateTexImage failed ");
		}
	}

	/**
	 * Blocks the decode thread until onFrameAvailable() reports that the image just released to
	 * the Surface has arrived, so load() is signalled only once the texture has something to
	 * latch. Each wait lasts up to 10 s. Waking without a frame while not released throws, which
	 * ends run().
	 */
	private void awaitNewImage() {
		synchronized (mFrameLock) {
			mAwaitingFrame = true;
			while (!mFrameAvailable && !mCanceled) {
				try {
					mFrameLock.wait(10000);
					if (released) {
						return;
					}
					if (!mFrameAvailable) {
						// TODO: if "spurious wakeup", continue while loop
						throw new RuntimeException("Surface frame wait timed out");
					}
				} catch (InterruptedException ie) {
					// shouldn't happen
					throw new RuntimeException(ie);
				}
			}
			// Consumes the signal so that the next frame must bring its own callback.
			mFrameAvailable = false;
			mAwaitingFrame = false;
		}
	}

	/**
	 * Runs in the finally block of run(), on the decode thread. Each resource is nulled once it is
	 * released. Codec stop and release are attempted separately, so release still runs when stop
	 * fails, and their errors are only logged.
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
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
		if (fileInputStream != null){
			try {
				fileInputStream.close();
				fileInputStream = null;
			}catch (Exception e){
				logError("Fis", "fileInputStream is closed ,error is " + CommonUtil.stackTraceToString(e));
			}
		}
		if (codec != null) {
			try {
				// stop() applies only to a started codec, hence the flag.
				if (mCodecStarted) {
					codec.stop();
					mCodecStarted = false;
				}
			} catch (MediaCodec.CodecException e) {
				handleCodecException("Stop", e, false, "mediaCodec info is " + mMediaCodecVideoInfo.toString());
			} catch (Exception e) {
				logError("Stop", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "decoder stop is failed , error is " + CommonUtil.stackTraceToString(e));
			}

			try {
				codec.release();
			} catch (MediaCodec.CodecException e) {
				handleCodecException("Release", e, false, "mediaCodec info is " + mMediaCodecVideoInfo.toString());
			} catch (Exception e) {
				logError("Release", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "decoder released is failed , error is " + CommonUtil.stackTraceToString(e));
			}

			codec = null;
		}
	}

	/**
	 * Chooses, configures and starts a decoder for mInputFormat that renders into surface. It
	 * tries up to four stages in order and stops at the first codec that configures: stage 0 uses
	 * the constructor's name or selectCodecName(), stage 1 the platform default for the MIME type,
	 * stage 2 MediaCodecList.findDecoderForFormat(), and stage 3 each remaining CodecCIUtils name.
	 * Names that failed are kept in allCodecNames so that later stages skip them. Throws -20022
	 * when nothing configures or there are no candidates.
	 */
	private void createDecoder() {
		// A cancel or release before creation skips it, and the loop in run() then ends because
		// mIsRunning is false.
		if (!mIsRunning) {
			Log.debug(logTag, "isRunning false : decoder create cancel");
			return;
		}
		long start = System.currentTimeMillis();
		//先释放
		if (codec != null) {
			if (mCodecStarted) {
				codec.stop();
				mCodecStarted = false;
			}
			codec.release();
			codec = null;
		}
		if (Log.isEnabled()) {
			Log.debug(logTag, "decoder release : cost time = " + (System.currentTimeMillis() - start) + " : " + path);
		}
		String mimeType = mInputFormat.getString(MediaFormat.KEY_MIME);
		List<String> allCodecNames = new ArrayList<>();
		boolean selectDecoderFlag = false;
		// An empty candidate list skips every stage and leads to the -20022 failure below.
		List<String> preferredCodecNames = CodecCIUtils.getCodecNames(mimeType, false);
		if (preferredCodecNames.size() > 0) {
			logInfo("Configure", "mine Type is " + mimeType + ", all decoder codec Names is " + preferredCodecNames.toString());
			long createSelectTime = System.currentTimeMillis();
			try {
				//配置优先级最高的decoder
				if (!TextUtils.isEmpty(preferredCodecName)){
					codec = MediaCodec.createByCodecName(preferredCodecName);
					updateCodecCapabilities(mimeType);
					codec.configure(mInputFormat, surface, null, 0);
					selectDecoderFlag = true;
					logInfo("CfgZero", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "inputFormat info is " + mInputFormat.toString());
					// With a constructor-supplied name the reported type comes from
					// getDecoderType(). The selectCodecName() branch below reports
					// HARDWARE_DECODER directly.
					MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(0, getDecoderType(), true), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
				}else{
					String preferredCodecName = selectCodecName(mimeType);
					if (!TextUtils.isEmpty(preferredCodecName)) {
						codec = MediaCodec.createByCodecName(preferredCodecName);
						updateCodecCapabilities(mimeType);
						codec.configure(mInputFormat, surface, null, 0);
						selectDecoderFlag = true;
						logInfo("CfgZero", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "inputFormat info is " + mInputFormat.toString());
						MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(0, HARDWARE_DECODER, true), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
					}
				}
			} catch (MediaCodec.CodecException e) {
				handleCodecException("CfgZero", e, false, "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is " + mInputFormat.toString());
				MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(0, getDecoderType(), false), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
			} catch (Exception e) {
				logError("CfgZero", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is" + mInputFormat.toString() + "decoder create error :" + CommonUtil.stackTraceToString(e));
				MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(0, getDecoderType(), false), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
			} finally {
				// Records the constructor-supplied name as already tried.
				if (!selectDecoderFlag) {
					allCodecNames.add(preferredCodecName);
				}
			}
			if (!selectDecoderFlag) {
				String preSelectCodecName = "";
				try {
					if (codec != null) {
						codec.release();
						codec = null;
					}
					// Stage 1 configures the platform default only if that name was not already
					// tried. Otherwise the codec stays created but unconfigured, and a later stage
					// releases it before creating another.
					codec = MediaCodec.createDecoderByType(mimeType);
					preSelectCodecName = codec.getName();
					if (!allCodecNames.contains(preSelectCodecName)) {
						updateCodecCapabilities(mimeType);
						codec.configure(mInputFormat, surface, null, 0);
						logInfo("Cfg1st", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "inputFormat info is " + mInputFormat.toString());
						selectDecoderFlag = true;
					}
					MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(1, getDecoderType(), selectDecoderFlag), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
				} catch (MediaCodec.CodecException e) {
					handleCodecException("Cfg1st", e, false, "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is " + mInputFormat.toString());
					MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(1, getDecoderType(), false), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
				} catch (Exception e) {
					logError("Cfg1st", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is" + mInputFormat.toString() + "decoder create error :" + CommonUtil.stackTraceToString(e));
					MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(1, getDecoderType(), false), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
				} finally {
					if (!selectDecoderFlag) {
						allCodecNames.add(preSelectCodecName);
					}
				}
			}

			if (!selectDecoderFlag) {
				String preSelectCodecName2 = "";
				try {
					// Stage 2 matches the whole format rather than only the MIME type. A null or
					// empty result is skipped by the check below.
					MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
					preSelectCodecName2 = list.findDecoderForFormat(mInputFormat);
					if (!TextUtils.isEmpty(preSelectCodecName2) && !allCodecNames.contains(preSelectCodecName2)) {
						if (codec != null) {
							codec.release();
							codec = null;
						}
						codec = MediaCodec.createByCodecName(preSelectCodecName2);
						updateCodecCapabilities(mimeType);
						codec.configure(mInputFormat, surface, null, 0);
						selectDecoderFlag = true;
						logInfo("Cfg2nd", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "inputFormat info is " + mInputFormat.toString());
					}
					MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(2, getDecoderType(), selectDecoderFlag), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
				} catch (MediaCodec.CodecException e) {
					handleCodecException("Cfg2nd", e, false, "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is " + mInputFormat.toString());
					MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(2, getDecoderType(), selectDecoderFlag), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
				} catch (Exception e) {
					logError("Cfg2nd", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "inputFormat info is " + mInputFormat.toString() + " decoder configure  error :" + CommonUtil.stackTraceToString(e));
					MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(2, getDecoderType(), selectDecoderFlag), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
				} finally {
					if (!TextUtils.isEmpty(preSelectCodecName2) && !selectDecoderFlag) {
						allCodecNames.add(preSelectCodecName2);
					}
				}
			}
			// Stage 3 walks every remaining candidate, releasing the previous codec before each
			// attempt. A candidate that fails is logged and the next one is tried.
			if (!selectDecoderFlag) {
				for(String mediaCodecName : preferredCodecNames){
					if (allCodecNames.contains(mediaCodecName)){
						continue;
					}
					if (codec != null){
						codec.release();
						codec = null;
					}
					try {
						codec = MediaCodec.createByCodecName(mediaCodecName);
						updateCodecCapabilities(mInputFormat.getString(MediaFormat.KEY_MIME));
						codec.configure(mInputFormat, surface, null, 0);
						selectDecoderFlag = true;
						logInfo("CfgDef", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + "inputFormat is " + mInputFormat.toString());
						break;
					}catch (MediaCodec.CodecException e) {
						handleCodecException("CfgDef", e, false, "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is " + mInputFormat.toString());
					}catch (Exception e){
						logError("CfgDef", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is " + mInputFormat.toString());
					}
				}
				// A single event covers the whole stage-3 walk.
				MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "select_decoder", buildSelectDecoderCode(3, getDecoderType(), selectDecoderFlag), 0,0, (int) (System.currentTimeMillis() - createSelectTime));
			}
		} else {
			logError("Configure", "mine Type is " + mimeType + ", no supported CodecNames");
		}

		if (!selectDecoderFlag) {
			logError("Configure-20022", "all decoder codecs configure failed , mediaCodec info is " + mMediaCodecVideoInfo.toString());
			throw new TemplateProcessException(-20022, "all decoder codecs configure failed ");
		}

		try {
			// Start order is vendor parameters, then start(), then getInputBuffers(), which must
			// follow start(). Clearing mIsDecoderEOS lets drainDecoder() read output again.
			applyDolbyParameters();
			codec.start();
			mCodecStarted = true;
			mInputBuffers = codec.getInputBuffers();
			mIsDecoderEOS = false;
		} catch (MediaCodec.CodecException e) {
			handleFatalCodecException("Start", e, "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is " + mInputFormat.toString());
		} catch (Exception e) {
			logError("Start-20010", "mediaCodec info is " + mMediaCodecVideoInfo.toString() + " inputFormat info is " + mInputFormat.toString() + " video decode start failed , error is " + CommonUtil.stackTraceToString(e));
			throw new TemplateProcessException(-20010, "video decode start failed");
		}

		if (Log.isEnabled()) {
			Log.debug(logTag, "createDecoder : cost time = " + (System.currentTimeMillis() - start) + " : " + path);
		}
	}

	/**
	 * Runs on the caller's thread inside load(). It latches the image, then hands the texture id
	 * and the frame timestamp to the listener.
	 */
	private void renderFrame(int textureId, long presentationTimeUs) {
		updateSurfaceTexture();
		if (listener != null) {
			listener.onTextureReady(name, textureId, presentationTimeUs);
		}
	}

	/**
	 * Polls one output result. Empty polls and notices of format or buffer changes return
	 * DRAIN_RETRY_LATER so that decodeFrames() polls again. A real buffer is released to the
	 * Surface, the thread waits for its frame callback, wakes a waiting load() and then parks on
	 * mDrainLock until load() has latched the frame. During a seek or shutdown it returns without
	 * parking.
	 */
	private int drainDecoder(long timeoutUs) {
		if (mIsDecoderEOS) {
			logInfo(logTag, "drainDecoder error mIsDecoderEOS");
			return DRAIN_EOS;
		}
		Log.debug(logTag, "drainDecoder start");
		int result = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
		switch (result) {
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				mDrainCount++;
				if (mDrainCount % 200 == 0) {
					logInfo(logTag, "drainDecoder INFO_TRY_AGAIN_LATER drainDecodeCount is " + mDrainCount);
				}
				return DRAIN_RETRY_LATER;
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				logInfo(logTag, "drainDecoder change");
				return DRAIN_RETRY_LATER;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				// Only the first format change is recorded and reported to the listener.
				if (actualOutputFormat == null) {
					actualOutputFormat = codec.getOutputFormat();
					if (listener != null) {
						listener.onFormatChanged(name, actualOutputFormat);
					}

					logInfo("Drain", "drainDecoder  INFO_OUTPUT_FORMAT_CHANGED actualOutputFormat is " + actualOutputFormat.toString());
				}
				return DRAIN_RETRY_LATER;
			default:
				// On end of stream, marks it and zeroes the size so the buffer is released without
				// rendering. It then notifies the listener and wakes any load() already waiting.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					mIsDecoderEOS = true;
					bufferInfo.size = 0;
					if (listener != null) {
						listener.onFinished(name);
					}
					synchronized (mDrainLock) {
						if (mConsumerWaiting) {
							mDrainLock.notifyAll();
						}
					}
				}
				//到这个位置，才代表数据可以真正用了。
				boolean doRender = (bufferInfo.size > 0);
				codec.releaseOutputBuffer(result, doRender);

				if (Log.isEnabled()) {
					Log.debug(logTag, "drainDecoder suc : pts = " + bufferInfo.presentationTimeUs + " : doRender = " + doRender);
				}

				// A buffer released without rendering produces no onFrameAvailable() callback, so
				// waiting for one would end in the timeout.
				if (!mCanceled && doRender && mIsRunning && mDecodeState == 1) {
					Log.debug(logTag, "drainDecoder awaitNewImage");
					awaitNewImage();
				}

				if (!released) {
					synchronized (mDrainLock) {
						if (Log.isEnabled()) {
							Log.debug(logTag, "drainDecoder has Data mConsumerWaiting = " + mConsumerWaiting);
						}
						// && binds tighter than ||. A waiting consumer is woken while decoding is
						// active, and after a cancel it is always woken so that load() stops
						// waiting.
						if (mConsumerWaiting && mDecodeState == 1 || mCanceled) {
							mDrainLock.notifyAll();
						}
						mProductorWaiting = true;
						try {
							// Parks only while decoding, so during a seek or after shutdown it
							// returns at once. load(), a seek, cancel() or release() wake it.
							if (mIsRunning && mDecodeState == 1) {
								mDrainLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mProductorWaiting = false;
					}
				}
				return DRAIN_OK;
		}
	}

	/**
	 * Queues at most one extractor sample into a free input buffer, without waiting when called
	 * from decodeFrames() with a zero timeout. End of input is signalled with an empty buffer
	 * flagged BUFFER_FLAG_END_OF_STREAM. That flag needs an input buffer, so the end checks come
	 * after dequeueInputBuffer.
	 */
	private int drainExtractor(long timeoutUs) {
		if (mIsExtractorEOS) {
			Log.debug("Drain", "drainExtractor error mIsExtractorEOS = true");
			return DRAIN_EOS;
		}
		int trackIndex = mExtractor.getSampleTrackIndex();
		// A sample from a track other than the selected one stops the feeding.
		if (trackIndex >= 0 && trackIndex != mVideoTrackIndex) {
			Log.debug("Drain", "drainExtractor error getSampleTrackIndex");
			return DRAIN_TRACK_CHANGED;
		}
		int result = codec.dequeueInputBuffer(timeoutUs);
		if (result < 0) {
			Log.debug("Drain", "drainExtractor error result < 0 ");
			return DRAIN_NO_INPUT_BUFFER;
		}
		// A negative track index means the extractor has no more samples.
		if (trackIndex < 0) {
			Log.debug("Drain", "drainExtractor error trackIndex < 0");
			mIsExtractorEOS = true;
			codec.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			return DRAIN_EOS;
		}
		int sampleSize = mExtractor.readSampleData(mInputBuffers[result], 0);
		if (sampleSize < 0) {
			logInfo("End", "mExtractor decode end , sampleSize is " + sampleSize);
			mIsExtractorEOS = true;
			codec.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			return DRAIN_EOS;
		}
		// Sync samples are passed on as key frames. The sample time becomes the buffer's
		// presentation time, which load() later reports.
		boolean isKeyFrame = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
		codec.queueInputBuffer(result, 0, sampleSize, mExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
		if (Log.isEnabled()) {
			Log.debug(logTag, "drainExtractor suc : pts = " + mExtractor.getSampleTime());
		}
		mExtractor.advance();
		return DRAIN_OK;
	}

	/**
	 * Seeks back to the first sync sample and returns its timestamp in microseconds, or 0 when
	 * there is no extractor. initCodec() passes this value as the last argument of onStreamInfo.
	 * run() then seeks again to mSeekTimeUs.
	 */
	private long rewindExtractor() {
		long duration = 0;
		if (mExtractor != null) {
			mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			duration = mExtractor.getSampleTime() - 0;
		}
		return duration;
	}

	/**
	 * Picks a name for stage 0 of createDecoder(). isHevcStrategy stays true unless the format
	 * carries a profile other than the two Dolby Vision profiles checked. Candidates are scanned
	 * in list order. A "dolby" name is taken only when its containing "hevc" matches
	 * isHevcStrategy, and otherwise the first name with "OMX" but not "google" is taken. Example:
	 * profile DvheSt with [a.dolby.hevc, OMX.b] gives a.dolby.hevc, while another profile gives
	 * OMX.b. Returns null for an empty MIME type and "" when nothing matches.
	 */
	private String selectCodecName(String mimeType) {
		if (TextUtils.isEmpty(mimeType)){
			return null;
		}
		boolean isHevcStrategy = true;
		try {
			int profile = mInputFormat.getInteger(MediaFormat.KEY_PROFILE);
			if (profile != MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheStn && profile != MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheSt) {
				isHevcStrategy = false;
			}
		} catch (Exception e) {
			// the track format may carry no profile
		}
		List<String> codecList = CodecCIUtils.getCodecNames(mimeType, false);
		for (String codecName : codecList) {
			if (TextUtils.isEmpty(codecName)){
				continue;
			}
			if (codecName.contains("dolby")) {
				if (isHevcStrategy == codecName.contains("hevc")) {
					return codecName;
				}
			} else if (codecName.contains("OMX") && !codecName.contains("google")) {
				return codecName;
			}
		}
		return "";
	}

	/**
	 * Copies the name and the size, bitrate and frame-rate ranges of the current codec for this
	 * MIME type into mMediaCodecVideoInfo. It needs codec to be already created.
	 */
	private void updateCodecCapabilities(String mime) {
		MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(mime);
		MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
		mMediaCodecVideoInfo.codecName = codec.getName();
		mMediaCodecVideoInfo.supportedWidths = videoCapabilities.getSupportedWidths();
		mMediaCodecVideoInfo.supportedHeights = videoCapabilities.getSupportedHeights();
		mMediaCodecVideoInfo.bitrateRange = videoCapabilities.getBitrateRange();
		mMediaCodecVideoInfo.supportedFrameRates = videoCapabilities.getSupportedFrameRates();
	}

	/**
	 * Opens the source, selects the preferred video track, reports stream info and then creates
	 * the decoder. A missing file gives -20001, a trace mentioning "Permission denied" gives
	 * -20045, and any other extractor failure gives -20019.
	 */
	private void initCodec() {
		long start = System.currentTimeMillis();
		boolean isExist = MediaUtils.isFileExist(path, TemplateRenderUtils.appContext, TemplateRenderUtils.privacyToken);
		if (!isExist){
			throw new TemplateProcessException(-20001,
					"video file is not exist, path = " + path);
		}
		if (mExtractor == null) {
			mExtractor = new MediaExtractor();
		}

		try {
			// Content URIs are opened through the app context. A file path is opened as a stream
			// whose descriptor the extractor reads, and the stream stays in fileInputStream.
			if (URLUtil.isContentUrl(path)){
				mExtractor.setDataSource(TemplateRenderUtils.appContext, Uri.parse(path),null);
			}else{
				File fis = new File(path);
				fileInputStream = new FileInputStream(fis);
				FileDescriptor fd = fileInputStream.getFD();
				mExtractor.setDataSource(fd);
			}
			mVideoTrackIndex = VideoUtils.findPreferredTrack(mExtractor, "video/");
		}catch (FileNotFoundException e){
			throw new TemplateProcessException(-20001,
					"video file is not exist, path = " + path);
		}catch (Exception e){
			String errorMessage = CommonUtil.stackTraceToString(e);
			UnifyCodeLog.logError("VADInitCodecError", "video path is " + path + " , decoder extractor error :" + errorMessage);
			if(errorMessage.contains("Permission denied")){
				throw new TemplateProcessException(-20045, e);
			}else {
				throw new TemplateProcessException(-20019, e);
			}
		}
		mExtractor.selectTrack(mVideoTrackIndex);
		VideoUtils.logTrackInfo(mExtractor);
		mInputFormat = mExtractor.getTrackFormat(mVideoTrackIndex);
		// Stream info is reported only to an existing listener. Frame rate falls back to 30 and
		// duration to 0 when the format lacks them.
		if (listener != null) {
			int[] outSize = MediaUtils.getVideoSize(mInputFormat);
			int frameRate = 30;
			try {
				frameRate = mInputFormat.getInteger("frame-rate");
			} catch (Exception e) {
				e.printStackTrace();
			}
			int rotation = MediaUtils.getVideoRotation(TemplateRenderUtils.appContext, path);
			long duration = 0;
			try {
				// Microseconds to milliseconds, for example 5,000,000 µs gives 5000.
				duration = mInputFormat.getLong("durationUs") / 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
			listener.onStreamInfo(name, outSize[0], outSize[1], rotation, frameRate, duration, rewindExtractor());
		}
		Log.debug(logTag, "initCodec : cost time = " + (System.currentTimeMillis() - start) + " : " + path);
		// Decoder creation comes last because it needs mInputFormat from the selected track.
		createDecoder();
	}

	/**
	 * preferredCodecName is tried first in createDecoder(). The two-argument constructor leaves it
	 * null, so selectCodecName() decides.
	 */
	public VideoAsyncDecoder(String path, String name, String preferredCodecName) {
		super(path, name);
		this.preferredCodecName = preferredCodecName;
	}

	public VideoAsyncDecoder(String path, String name) {
		super(path, name);
	}

	@Override
	public void prepare() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		for (int i = 0; i < 1; i++) {
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[i]);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		if (PeacockHornConfig.useAsyncDecoderHandlerThread) {
			mDecodeThread = new HandlerThread("peacock-video-async-Decoder");
			mDecodeThread.start();
		}
		textureId = textures[0];
		surfaceTexture = new SurfaceTexture(textureId);

		// With the dedicated looper, callbacks no longer depend on the looper of the calling
		// thread being free.
		if (mDecodeThread != null) {
			surfaceTexture.setOnFrameAvailableListener(this, new Handler(mDecodeThread.getLooper()));
		} else {
			surfaceTexture.setOnFrameAvailableListener(this);
		}
		surface = new Surface(surfaceTexture);
		// The surface must exist before this point because createDecoder() configures codecs to
		// render into it.
		executor.execute(this);
	}

	// Release everything we can.
	@Override
	public void release() {
		// Wakes the decode thread wherever it waits: in awaitNewImage() through mFrameLock, and in
		// drainDecoder() through mDrainLock. Codec, extractor and surfaces are freed by
		// releaseResources() when run() exits.
		synchronized (mFrameLock) {
			// Only a thread that is actually waiting needs the flag. Setting it otherwise would
			// let the next frame skip its wait.
			if (mAwaitingFrame) {
				mFrameAvailable = true;
			}
			mFrameLock.notifyAll();
		}
		super.release();
		if (mDecodeThread != null) {
			mDecodeThread.quit();
		}
		synchronized (mDrainLock) {
			// Cleared under mDrainLock, where drainDecoder() checks it before parking. The decode
			// thread therefore either sees false or is already waiting and receives this notify.
			mIsRunning = false;
			mDrainLock.notify();
		}
	}

	@Override
	public void seek(long us) {
		// A plain seek always flushes.
		onFrameAvailable2(us, true);
	}

	/**
	 * Requests a reposition to us and is ignored after cancel(). Under mDrainLock it sets
	 * mDecodeState to 0, frees a thread waiting in awaitNewImage(), latches any pending image and
	 * notifies the decode thread parked in drainDecoder(). run() then seeks, and flushes if
	 * needFlush is set and decoding had started. Because it calls updateTexImage, it must be
	 * called on the texture's GL thread.
	 */
	@Override
	public void onFrameAvailable2(long us, boolean needFlush) {
		Log.debug(logTag, "seekTo suc : us = " + us);
		if (mCanceled) {
			return;
		}
		mSeekTimeUs = us;
		mNeedFlush = needFlush;
		synchronized (mDrainLock) {

			//通知运行线程执行seek操作
			mDecodeState = 0;

			synchronized (mFrameLock) {
				if (mAwaitingFrame) {
					mFrameAvailable = true;  //可能有正在执行updateTexImage的线程
				}
				mFrameLock.notifyAll();
			}
			updateSurfaceTexture(); //也有可能卡在 mDrainDecoder里面
			mDrainLock.notify();
		}
	}

	/**
	 * Blocks the caller until the decode thread has a frame ready, then latches it. If the
	 * producer is already parked and no seek is pending it renders at once, and otherwise it waits
	 * for drainDecoder(), a failure or shutdown. Stored errors are rethrown both before and after
	 * the wait. The final notifyAll releases the parked producer to decode the next frame.
	 */
	@Override
	public void load() {
		throwIfErrored();
		if (mIsDecoderEOS || mCanceled) {
			return;
		}
		synchronized (mDrainLock) {
			if (Log.isEnabled()) {
				Log.debug(logTag, "stepPipeline ask Data mProductorWaiting = " + mProductorWaiting);
			}
			if (!mProductorWaiting || mDecodeState == 0) {
				mConsumerWaiting = true;
				try {
					mDrainLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//如果解码线程出现问题，这里就会越过等待过程，直接结束
			//等待过程中，也有可能解码线程出现异常了
			throwIfErrored();
			if (!mCanceled) {
				renderFrame(textureId, bufferInfo.presentationTimeUs);
			}
			mConsumerWaiting = false;
			mDrainLock.notifyAll();
		}
	}

	/**
	 * Runs on mDecodeThread's looper when that thread exists; it tells awaitNewImage() that the
	 * released image has arrived.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		Log.debug(logTag, "onFrameAvailable");
		synchronized (mFrameLock) {
			mFrameAvailable = true;
			mFrameLock.notifyAll();
		}
	}

	/**
	 * Marks cancellation, then wakes both waits in the same way as release(). mCanceled also makes
	 * load(), seeks and the decode loops return early.
	 */
	public void cancel() {
		mCanceled = true;
		synchronized (mFrameLock) {
			if (mAwaitingFrame) {
				mFrameAvailable = true;
			}
			mFrameLock.notifyAll();
		}
		synchronized (mDrainLock) {
			mIsRunning = false;
			mDrainLock.notify();
		}
	}

	/**
	 * Body of the decode thread. A failure sets mHasError and mError and wakes every mDrainLock
	 * waiter so that load() rethrows it, and the finally block frees resources in every case.
	 */
	@Override
	public void run() {
		try {
			initCodec();
			while (mIsRunning) {
				// Repositions to the previous sync sample, flushes if requested, and clears both
				// end-of-stream flags so decoding can continue past an earlier end.
				if (mDecodeState == 0) {//Seek
					mExtractor.seekTo(mSeekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
					if (mNeedFlush && decodeStarted) {
						Log.debug(logTag, "createDecoder ");
						codec.flush();
					}
					mIsDecoderEOS = false;
					mIsExtractorEOS = false;
					mDecodeState = 1;
				} else {
					decodeFrames(); // 这个有可能，需要等待 Texture数据被上一层读走之后，才会返回
				}
			}
		} catch (Exception e) {
			mHasError = true;
			mIsRunning = false;
			mError = e;
			logError("RunError", "message is " + CommonUtil.stackTraceToString(e));
			synchronized (mDrainLock) {
				mDrainLock.notifyAll();
			}
		} finally {
			try {
				releaseResources();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Packs stage, type and result into decimal digits: stage ×10000, type ×1000, plus 100 on
	 * failure. For example, a failed stage 2 with a software codec gives 20000 + 1000 + 100 =
	 * 21100, and a successful stage 0 with a hardware codec gives 0.
	 */
	private static int buildSelectDecoderCode(int flag, int type, boolean isSuccess){
		int code = flag * 10000 + type * 1000 + (isSuccess ? 0 : 1) * 100;
		return code;
	}

	/**
	 * Prefixes every tag with "VideoAsyncDec" for the unified log.
	 */
	private void logError(String methodTag, String message) {
		UnifyCodeLog.logError("VideoAsyncDec" + methodTag, message);
	}

	private void logInfo(String methodTag, String message) {
		UnifyCodeLog.logInfo("VideoAsyncDec" + methodTag, message);
	}

	//通过codec去获取decoder name，当decoder name为"OMX.google*"时，视为软解；取不到名称时返回2
	private int getDecoderType(){
		String mediaCodecName = "";
		try {
			if (codec == null){
				return 2;
			}
			mediaCodecName = codec.getName();
		}catch (Exception e){
			UnifyCodeLog.logError("report_decoder_name", " get Decoder name is failed , error is " + CommonUtil.stackTraceToString(e));
		}
		if (TextUtils.isEmpty(mediaCodecName)){
			return 2;
		}else {
			// A name with "OMX" but without "google" counts as hardware; every other non-empty
			// name counts as software.
			return mediaCodecName.contains("OMX") && !mediaCodecName.contains("google") ? HARDWARE_DECODER : SOFTWARE_DECODER;
        }
	}

	/**
	 * A stored TemplateProcessException is rethrown unchanged so that its code survives; any other
	 * error is wrapped as -20021.
	 */
	private void throwIfErrored() {
		if (mHasError) {
			if (mError != null) {
				if (mError instanceof TemplateProcessException) {
					throw (TemplateProcessException) mError;
				} else {
					throw new TemplateProcessException(-20021, mError);
				}
			} else {
				throw new TemplateProcessException(-20021, "no error message");
			}
		}
	}

	/**
	 * Same as handleCodecException with isFatal true: it throws -20040 after cleanup, unless codec
	 * is already null.
	 */
	private void handleFatalCodecException(String methodTag, MediaCodec.CodecException e,  String message) {
		handleCodecException(methodTag, e, true, message);
	}

	/**
	 * Logs the exception, then acts on the codec according to the exception's kind. A recoverable
	 * error triggers stop(), a transient one release(), and one that is neither triggers reset()
	 * followed by release(). Failures during this are only logged. When codec is null it returns
	 * right after logging.
	 */
	private void handleCodecException(String methodTag, MediaCodec.CodecException codecException, boolean isFatal, String message) {
		UnifyCodeLog.logError("VideoAsyncDec"+ methodTag + "CodecExc" + -20040, message + " " + CommonUtil.stackTraceToString(codecException));
		if (codec == null){
			return;
		}
		try {
			if (codecException.isRecoverable()){
				codec.stop();
			}
			if (codecException.isTransient()){
				codec.release();
			}
			if (!codecException.isTransient() && !codecException.isRecoverable()){
				codec.reset();
				codec.release();
			}
		}catch (Exception e){
			UnifyCodeLog.logError("VideoAsyncDec"+ methodTag + "CodecExcHdl",  message + "handle codec exception is failed , error is " + CommonUtil.stackTraceToString(e));
		}
		if (isFatal){
			throw new TemplateProcessException(-20040, codecException);
		}
	}
}
