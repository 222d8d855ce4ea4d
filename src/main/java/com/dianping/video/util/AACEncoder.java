package com.dianping.video.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频编码器
 */
public class AACEncoder {
    private final static String TAG = "AACEncoder";
    private final static String ENCODER_NAME = "OMX.google.aac.encoder";
    MediaCodec codec;
    ByteBuffer[] inputBuffers = null;
    ByteBuffer[] outputBuffers = null;
    long presentationCount = 0;
    MediaCodec.BufferInfo bufferInfo;
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private final Config config;

    public AACEncoder() {
        this(null);
    }

    public AACEncoder(Config config) {
        this.config = config == null ? defaultConfig() : config;
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, this.config.sampleRate, this.config.channelCount);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.config.bitRate);
        // Each pcm array passed to encode must fit one input buffer; a larger one makes
        // ByteBuffer.put throw BufferOverflowException.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * PTS in microseconds, assuming 1024 samples per frame at config.sampleRate. Multiplying before
     * dividing keeps precision in long arithmetic: at 44100 Hz frame 1 gives 1024000000 / 44100 =
     * 23219, and frame 2 gives 46439.
     */
    private long computePts(long frameIndex) {
        return frameIndex * 1024 * 1000000L / config.sampleRate;
    }

    /**
     * fullFrameSize includes the 7 header bytes and fills a 13-bit field: 2 bits in data[3], 8 in
     * data[4] and 3 in data[5]. For 378 bytes, data[4] = 378 >> 3 = 0x2F and data[5] = (2 << 5) +
     * 0x1F = 0x5F. The frequency index is taken from config.sampleRate.
     */
    private static void addAdtsHeader(byte[] data, int fullFrameSize, Config config) {
        int freqIdx = sampleRateIndex(config.sampleRate);    // ADTS sampling frequency index
        int chanCfg = config.channelCount;    // 声音频道数
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC; //AAC LC

        data[0] = (byte) 0xFF;  //ADTS header 12 bit 同步字 全为1
        data[1] = (byte) 0xF9;   //同步字低4位 + ID(MPEG-2) + layer + 无CRC保护
        // The ADTS profile field is the object type minus one, so LC (2) is written as 1. The top
        // channel bit goes here and the low two bits go into data[3].
        data[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        /* 2(profile) 4(freqIdx) 1(私有位) 3bit 声音声道数-高 */
        data[3] = (byte) (((chanCfg & 3) << 6) + (fullFrameSize >> 11)); //声道数-低+中 + fullFrameSize 高位
        data[4] = (byte) ((fullFrameSize & 0x7FF) >> 3); //fullFrameSize 中间位
        data[5] = (byte) (((fullFrameSize & 7) << 5) + 0x1F); //fullFrameSize 低3位 + adts_buffer_fullness 高5位
        data[6] = (byte) 0xFC; // adts_buffer_fullness 低6位 + 帧数-1
    }

    private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private static int sampleRateIndex(int sampleRate) {
        for (int i = 0; i < ADTS_SAMPLE_RATES.length; i++) {
            if (ADTS_SAMPLE_RATES[i] == sampleRate) {
                return i;
            }
        }
        return 4;
    }

    private static Config defaultConfig() {
        Config config = new Config();
        config.bitRate = 128000;
        config.sampleRate = 44100;
        config.channelCount = 1;
        return config;
    }

    public void release() {
        try {
            codec.stop();
            codec.release();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encode(byte[] pcm) throws Exception {
        android.util.Log.d(TAG, "encode" + pcm.length + " is coming");

        // Blocks until an input buffer is free.
        int inputBufferIndex = codec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(pcm);
            inputBuffer.limit(pcm.length);

            // The count advances once per queued input buffer, not per output packet.
            long pts = computePts(presentationCount);
            codec.queueInputBuffer(inputBufferIndex, 0, pcm.length, pts, 0);
            presentationCount += 1;
        }
        // A zero timeout does not wait, so output lags input: packets from earlier calls may come
        // out now, and a call may return an empty array. Any other negative index ends the loop.
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputBufferIndex >= 0 || outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                continue;
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                codec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                continue;
            }
            int outBitsSize = bufferInfo.size;
            int outPacketSize = outBitsSize + 7; // 7 is ADTS size
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + outBitsSize);
            byte[] outData = new byte[outPacketSize];
            addAdtsHeader(outData, outPacketSize, config);
            outputBuffer.get(outData, 7, outBitsSize);
            outputBuffer.position(bufferInfo.offset);
            outputStream.write(outData);

            android.util.Log.d(TAG, "encode" + outPacketSize + " bytes written");

            codec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
        // Resetting afterwards makes each call return only the packets drained during it.
        byte[] output = outputStream.toByteArray();
        outputStream.flush();
        outputStream.reset();
        return output;
    }

    public static class Config {
        public int sampleRate;   // 采样率
        public int bitRate;  // bitRate的比特率
        public int channelCount;   //声音频道数目
    }
}
