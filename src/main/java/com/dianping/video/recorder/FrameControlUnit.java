/*
 * Collects encoder output MediaFormats through setOutputFormat and later writes an MP4 with
 * MediaMuxer in outputVideo. Only the first format of each sample type is kept, and the
 * hasVideoTrack and hasAudioTrack flags it sets pick the muxing branch. Each track gets a single
 * zero-size end-of-stream sample before the muxer stops. The rotation from setVideoRotation
 * becomes the orientation hint.
 */
package com.dianping.video.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import java.nio.ByteBuffer;

public class FrameControlUnit {

	private static final String TAG = "FrameControlUnit";
	private static final boolean ENABLED = true;

	private MediaFormat videoFormat;
	private MediaFormat audioFormat;

	/**
	 * Used as the orientation hint when no rotation is set.
	 */
	private int videoRotation = 90;
	private int audioSampleRate;
	private int audioChannelCount;
	/**
	 * Set only when the first format of that type arrives.
	 */
	private boolean hasVideoTrack;
	private boolean hasAudioTrack;

	public FrameControlUnit() {

	}

	/**
	 * Without a video format neither branch runs, so no file is written and true is still
	 * returned.
	 */
	public boolean outputVideo(String targetVideoPath) throws Exception {
		CodeLogProxy.getInstance().debug(TAG, "outputVideo 11111111");
		// Its content is never read, because every sample written has size 0.
		ByteBuffer byteBuffer = ByteBuffer.allocate(128 * 1024);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		MediaMuxer muxer = null;
		int videoIndex;
		int audioIndex;
		CodeLogProxy.getInstance().debug(TAG, "targetVideoPath = " + targetVideoPath);
		Exception mErrorCause = null;
		try {
			if (hasVideoTrack && hasAudioTrack) {
				muxer = new MediaMuxer(targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				muxer.setOrientationHint(videoRotation);
				// Tracks must be added before start; indices follow the order of addTrack calls.
				videoIndex = muxer.addTrack(videoFormat);
				audioIndex = muxer.addTrack(audioFormat);
				CodeLogProxy.getInstance().debug(TAG, "videoIndex = " + videoIndex + ";" + "audioIndex = " + audioIndex);
				muxer.start();
				bufferInfo.size = 0;
				bufferInfo.offset = 0;
				bufferInfo.presentationTimeUs = 0;
				// A zero-size end-of-stream sample at time 0 closes each track.
				bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
				muxer.writeSampleData(audioIndex, byteBuffer, bufferInfo);
				muxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
				CodeLogProxy.getInstance().debug(TAG, "muxer writeSampleData audio and video bufferInfo = " + bufferInfoToString(bufferInfo));
				muxer.stop();
			} else if (hasVideoTrack) {
				muxer = new MediaMuxer(targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				muxer.setOrientationHint(videoRotation);
				videoIndex = muxer.addTrack(videoFormat);
				CodeLogProxy.getInstance().debug(TAG, "videoIndex = " + videoIndex);
				muxer.start();
				bufferInfo.size = 0;
				bufferInfo.offset = 0;
				bufferInfo.presentationTimeUs = 0;
				bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
				CodeLogProxy.getInstance().debug(TAG, "muxer writeSampleData video bufferInfo = " + bufferInfoToString(bufferInfo));
				muxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
				muxer.stop();
			}

		} catch (Exception e) {
			// Saved so the muxer is released in finally before the original exception is rethrown.
			mErrorCause = e;
			e.printStackTrace();
		} finally {
			if (muxer != null) {
				muxer.release();
			}
		}

		if (null != mErrorCause) throw mErrorCause;
		return true;
	}

	/**
	 * 设置混合 Muxer 的 format，复用此函数最理想的情况下视频编码通道与音频编码通道只会收到一次
	 **/

	public void setOutputFormat(QueuedMuxer.SampleType sampleType, MediaFormat format) {

		CodeLogProxy.getInstance().debug(TAG, "setOutputFormat SampleType = " + sampleType);
		switch (sampleType) {
			case VIDEO:
				// Later formats of the same type go to the empty duplicate hooks and do not
				// replace the first.
				if (videoFormat == null) {
					videoFormat = format;
					hasVideoTrack = true;
				} else {
					onDuplicateVideoFormat();
				}
				break;
			case AUDIO:
				if (audioFormat == null) {
					audioFormat = format;
					// audioFormat is assigned before these reads, so if one throws, audioFormat
					// stays set while hasAudioTrack stays false.
					audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					audioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					hasAudioTrack = true;
				} else {
					onDuplicateAudioFormat();
				}
				break;
			default:
				throw new RuntimeException("Sample Type (" + sampleType + ") not supported");
		}
	}

	/**
	 * 根据 PCM data 长度获取音频 sample 时长（使用us单位），注意：audioSampleRate audioChannelCount 一定会有值
	 */
	private long calculateAudioDurationUs(int size, int audioSampleRate, int audioChannelCount) {
		// Bytes divided by 2 per 16-bit sample, by the rate and by channels, in microseconds with
		// int arithmetic; for example, 1764 bytes at 44100 Hz mono gives 1764000000 / 2 / 44100 =
		// 20000 us.
		return size * 1000000 / (16 / 8) / audioSampleRate / audioChannelCount;
	}

	private void onDuplicateAudioFormat() {

	}

	private void onDuplicateVideoFormat() {

	}

	/**
	 * Takes effect at the next outputVideo; a value the muxer rejects surfaces there as the
	 * rethrown exception.
	 */
	public void setVideoRotation(int rotation) {
		CodeLogProxy.getInstance().debug(TAG, "setVideoRotation");
		this.videoRotation = rotation;
	}

	/**
	 * Formats the four BufferInfo fields for the debug logs.
	 */
	public static String bufferInfoToString(MediaCodec.BufferInfo bufferInfo) {
		return "size = " + bufferInfo.size + " ; " + "flags = " + bufferInfo.flags + " ; " + "offset = " + bufferInfo.offset + " ; " + "presentationTimeUs = " + bufferInfo.presentationTimeUs;
	}

}
