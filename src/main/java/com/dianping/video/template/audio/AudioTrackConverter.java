/*
 * Converts the decoded PCM of one source into the mixer's target format and queues it on the
 * AudioInfo it wraps. convert takes the source format from AudioInfo and the target from
 * AudioConfigInfo. It runs bit width, channel count and sample rate conversion in that order, and
 * each step returns its input untouched when source and target already agree. The result is then
 * appended to AudioInfo's pending buffer. A config must be set, through the constructor or
 * setConfig, before convert runs, since every step reads it; an unsupported bit width or channel
 * count throws TemplateProcessException with code -20034.
 */
package com.dianping.video.template.audio;

import com.dianping.video.audio.Variable;
import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.util.CommonUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioTrackConverter {
    private static final String TAG = "AudioTrackConverter";
    /**
     * Holds the target format; the single-argument constructor leaves it null until setConfig is
     * called.
     */
    private AudioConfigInfo config;
    private AudioInfo audioInfo;


    public AudioTrackConverter(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public AudioTrackConverter(AudioInfo audioInfo, AudioConfigInfo config) {
        this.audioInfo = audioInfo;
        this.config = config;
    }

    public void setConfig(AudioConfigInfo config) {
        this.config = config;
    }

    /**
     * 把数据转换成目标audio format
     * 转换步骤：位深 -> 声道数 -> 采样率
     *
     * @param source 源数据
     */
    public AudioInfo convert(ByteBuffer source, long pts) {
        //1.位深转换
        ByteBuffer bitWidthBuffer = convertBitWidth(source, audioInfo.getBitWidth(), source.order());

        //2.声道数转换/左右声道
        ByteBuffer channelBuffer = convertChannelNum(bitWidthBuffer, audioInfo.getChannelCount(),
                bitWidthBuffer.order());

        //3.采样率 重采样
        ByteBuffer sampleBuffer = convertSampleRate(channelBuffer, audioInfo.getSampleRate(),
                channelBuffer.order());

        // Appends to the pending buffer that AudioInfo.nextAudioData reads from.
        appendToBuffer(sampleBuffer);
        return audioInfo;
    }

    public void release() {
    }

    /**
     * Keeps the pending ShortBuffer in the write and read modes that AudioInfo.hasMoreSamples
     * checks. It appends while the buffer is still filling, moves unread samples to the front once
     * the buffer has been flipped, and flips it again when 2048 shorts are present.
     */
    private void appendToBuffer(ByteBuffer input) {
        ShortBuffer shortBuffer = audioInfo.getPendingSamples();
        if (shortBuffer == null) {
            // input.capacity() counts bytes, so doubling it leaves room for four times as many
            // shorts as input holds. The extra 1 keeps a flipped buffer's limit below capacity,
            // which is how write mode is told apart.
            shortBuffer = ShortBuffer.allocate(
                    Math.max(input.capacity() * 2, 4096) + 1);
            shortBuffer.clear();
        } else {
            // A limit equal to capacity means the buffer was never flipped: it is still in write
            // mode and its position marks the end of the data.
            if (shortBuffer.limit() == shortBuffer.capacity()) {
                //满了
                if (shortBuffer.capacity() < input.capacity() * 2) {
                    // Flipping exposes the samples written so far so they can be moved into a
                    // larger buffer.
                    shortBuffer.flip();
                    short[] dst = new short[shortBuffer.remaining()];
                    shortBuffer.get(dst);
                    ShortBuffer newShortBuffer = ShortBuffer.allocate(input.capacity() * 2 + 1);
                    newShortBuffer.clear();
                    newShortBuffer.put(dst);
                    shortBuffer = newShortBuffer;
                }
            } else {//未满，position 前移
                // In a flipped buffer the unread samples between position and limit are copied out
                // and written back from index 0, dropping what readSamples has already consumed.
                short[] dst = new short[shortBuffer.remaining()];
                shortBuffer.get(dst);
                if (shortBuffer.capacity() < input.capacity() * 2) { // if is not enough, to expand
                    shortBuffer = ShortBuffer.allocate(input.capacity() * 2 + 1);
                }
                shortBuffer.clear();
                shortBuffer.put(dst);
            }
        }
        shortBuffer.put(input.asShortBuffer());
        // Below 2048 shorts the buffer stays in write mode, so hasMoreSamples reports nothing
        // until more data arrives.
        if (shortBuffer.position() >= 2048) {
            ((Buffer) shortBuffer).flip();
        }
        audioInfo.setPendingSamples(shortBuffer);
    }

    /**
     * 位宽转换
     *
     * @param source 源数据
     * @param format 源位宽
     */
    private ByteBuffer convertBitWidth(ByteBuffer source, int format, ByteOrder nativeOrder) {
        // Only 8-bit input is widened; any other mismatch throws.
        if (format == config.bitWidth) {
            return source;
        }
        ByteBuffer res;
        switch (format) {
            case 8:
                byte[] data8 = new byte[source.remaining()];
                //byte范围为-128到127，与short的范围-32768到32767做映射
                source.get(data8);
                byte[] out8 = new byte[data8.length * 2];
                for (int i = 0; i < data8.length; ++i) {
                    // Scaling by 256 maps -128..127 onto -32768..32512; for example, 64 becomes
                    // 16384.
                    byte[] bytes = CommonUtil.shortToBytes((short) ((data8[i]) * 256), Variable.BIG_ENDIAN);
                    out8[2 * i] = bytes[0];
                    out8[2 * i + 1] = bytes[1];
                }
                res = ByteBuffer.allocate(out8.length).order(nativeOrder);
                res.clear();
                res.put(out8);
                res.flip();
                return res;
            default:
                throw new TemplateProcessException(-20034,
                        "AudioTrackConverter convertBitWidth error ");
        }
    }

    /**
     * 声道数转换
     * <p>
     * demo: [l1,r1],[l2,r2] -> [l1,r1,l1,r1],[l2,r2,l2,r2]
     *
     * @param source 源数据
     * @param targetChannel 源声道数
     */
    private ByteBuffer convertChannelNum(ByteBuffer source, int targetChannel, ByteOrder nativeOrder) {
        // The switch is on the source channel count, and the target is the other of mono and
        // stereo.
        if (targetChannel == config.channelCount) {
            return source;
        }
        ByteBuffer result;
        switch (targetChannel) {
            case 1: { //1channel -> 2channel
                byte[] data = new byte[source.remaining()];
                source.get(data);
                byte[] out = new byte[data.length * 2];
                // Each 16-bit mono sample, two bytes long, is written twice, as the left and right
                // of one stereo frame.
                for (int i = 0; i < data.length; i += 2) { // copy LR to out
                    out[2 * i] = data[i];
                    out[2 * i + 1] = data[i + 1];

                    out[2 * i + 2] = data[i];
                    out[2 * i + 3] = data[i + 1];
                }
                result = ByteBuffer.allocate(out.length).order(nativeOrder);
                result.clear();
                result.put(out);
                result.flip();
                return result;
            }
            case 2: { //2channel -> 1channel
                byte[] data = new byte[source.remaining()];
                source.get(data);
                byte[] out = new byte[data.length / 2];
                // i walks the output two bytes at a time, and 2*i is the start of the matching
                // four-byte stereo frame, so the right sample is dropped.
                for (int i = 0; i < out.length; i += 2) { // keep the left 16-bit sample of each frame
                    out[i] = data[2 * i];
                    out[i + 1] = data[2 * i + 1];
                }
                result = ByteBuffer.allocate(out.length).order(nativeOrder);
                result.clear();
                result.put(out);
                result.flip();
                return result;
            }
            default:
                throw new TemplateProcessException(-20034,
                        "AudioTrackConverter convertChannelNum error ");
        }
    }

    /**
     * 重采样 使用线性插值法
     *
     * @param source 源数据
     * @param sampleRate 采样率
     */
    private ByteBuffer convertSampleRate(ByteBuffer source, int sampleRate, ByteOrder nativeOrder) {
        if (sampleRate == config.sampleRate) {
            return source;
        }
        // asShortBuffer views the bytes from the current position, in the source's byte order.
        short[] dataIn = new short[source.asShortBuffer().remaining()]; //prepare to modify the sampling data
        source.asShortBuffer().get(dataIn);

        // Uses the target channel count, which matches the data because channel conversion has
        // already run.
        short[] arrOut = resample(dataIn, sampleRate, config.sampleRate,
                config.channelCount);

        byte[] data;
        data = new byte[arrOut.length * 2];
        for (int i = 0; i < arrOut.length; i++) {
            // Each output short is written as two big-endian bytes before the buffer is given
            // nativeOrder.
            byte[] bytes = CommonUtil.shortToBytes(arrOut[i], Variable.BIG_ENDIAN);
            data[i * 2] = bytes[0];
            data[i * 2 + 1] = bytes[1];
        }
        return ByteBuffer.wrap(data).order(nativeOrder);
    }

    /**
     * 重采样,使用线性插值
     *
     * @param sourceData source data
     * @param inputSampleRate input sample rate
     * @param outputSampleRate output sample rate
     * @param channelCount channel count
     * @return resampled data array
     */
    private short[] resample(short[] sourceData, long inputSampleRate, long outputSampleRate, int channelCount) {
        int lengthIn = sourceData.length;
        // The frame count is scaled by the rate ratio and truncated, then multiplied back by
        // channels so stereo output keeps an even length. Example: 2048 stereo shorts from 48000
        // to 44100 give 1024 * 0.91875 = 940.8 frames, so 940 frames and 1880 shorts.
        int lengthOut = (int) (lengthIn * 1.0 / channelCount * outputSampleRate / inputSampleRate) * channelCount;
        double tempLengthIn = lengthIn;
        double tempLengthOut = lengthOut;
        double[] arrIn = new double[lengthIn];
        double[] arrOut = new double[lengthOut];
        short[] outputData = new short[lengthOut];
        for (int i = 0; i < lengthIn; ++i) {
            // Samples are normalized to about -1..1 for interpolation and scaled back by 32768 at
            // the end.
            arrIn[i] = sourceData[i] / 32768.0; // MAX_SHORT = 32768;
        }
        double step = (tempLengthIn - 1) / (tempLengthOut - 1);
        if (channelCount == 2) { // right & left audio data
            for (int i = 0; i < lengthOut / 2; ++i) {
                double tmpPos = i * step;
                // end and start are the input frames just below and above the position; past the
                // last frame, start alone or both are clamped to it so the indices stay in range.
                int start = (int) Math.ceil(tmpPos);
                int end = (int) Math.floor(tmpPos);
                if (start >= lengthIn / 2 && end < lengthIn / 2) {
                    start = end;
                } else if (start >= lengthIn / 2 && end >= lengthIn / 2) {
                    start = end = lengthIn / 2 - 1;
                }
                // Linear interpolation per channel: a position 0.25 past frame end takes three
                // quarters of that frame and one quarter of the next.
                arrOut[2 * i] = arrIn[2 * end] + (tmpPos - end) * (arrIn[2 * start] - arrIn[2 * end]);
                arrOut[2 * i + 1] =
                        arrIn[2 * end + 1] + (tmpPos - end) * (arrIn[2 * start + 1] - arrIn[2 * end + 1]);
            }
        } else { // mono
            for (int i = 0; i < lengthOut; ++i) {
                double tmpPos = i * step;
                int start = (int) Math.ceil(tmpPos);
                int end = (int) Math.floor(tmpPos);
                if (start >= lengthIn && end < lengthIn) {
                    start = end;
                } else if (start >= lengthIn && end >= lengthIn) {
                    start = end = lengthIn - 1;
                }
                arrOut[i] = arrIn[end] + (tmpPos - end) * (arrIn[start] - arrIn[end]);
            }
        }
        for (int i = 0; i < lengthOut; ++i) {
            outputData[i] = (short) (arrOut[i] * 32768);
        }
        return outputData;
    }
}
