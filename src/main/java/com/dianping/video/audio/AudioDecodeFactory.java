/*
 * Decodes one audio track of a media file to raw PCM in a file, optionally trimmed to a time
 * window and converted to a target bit width, channel count and sample rate. decode opens a
 * MediaExtractor, picks and checks the track, and configures a MediaCodec decoder. decodeLoop then
 * feeds samples in, converts each decoded chunk with convertBitWidth and resampleChannels, and
 * writes it out. Afterwards resampleFile rewrites the whole file through SSRC when the source rate
 * differs from the target. Settings are chained setters called before decode.
 */
package com.dianping.video.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecodeFactory {
    private static final String TAG = "AudioDecodeFactory";
    /**
     * Chunks whose input sample time is below this are dropped; the default 0 keeps everything
     * from the start.
     */
    private long startTimeUs;
    /**
     * Absolute end time on the presentation clock, not a length counted from startTimeUs; decode
     * may replace it with the track duration.
     */
    private long durationLimitUs;
    /**
     * Target sample width in bits, 16 by default; divided by 8 for the byte count used in
     * conversion and resampling.
     */
    private int bitWidth = 16;
    /**
     * Target rate; at 0 or less decodeLoop adopts the source rate, so no file resampling happens,
     * and that value stays for later runs.
     */
    private int sampleRate;
    /**
     * Target channel count; at 0 or less it takes the source count on the first written chunk and
     * keeps it.
     */
    private int channelCount;
    private IAudioDecodeListener listener;
    private String inputPath;
    private String outputPath;
    private boolean searchAudioTrack;
    /**
     * Set when the decode loop stops on an exception; nothing here clears it, so a reused instance
     * keeps returning false.
     */
    private boolean decodeFailed;


    public AudioDecodeFactory(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    /**
     * Converts between 1 and 2 bytes per sample; any other pair, including origin 0 when the
     * format gave no bit-width, returns the input array unchanged.
     */
    private byte[] convertBitWidth(int origin, int convert, byte[] data) {
        if (origin == convert) {
            return data;
        }
        int byteLen = data.length;
        switch (origin) {
            case 1:
                switch (convert) {
                    // 1 -> 2
                    case 2:
                        // Each 8-bit sample is scaled by 256 into a 16-bit value in
                        // Variable.BIG_ENDIAN order, e.g. byte 3 becomes 768 and -2 becomes -512.
                        byte[] retAlaw = new byte[byteLen * 2];
                        for (int i = 0; i < byteLen; ++i) {
                            byte[] shortData = CommonUtil.shortToBytes((short) (data[i] * 256), Variable.BIG_ENDIAN);
                            int index = i * 2;
                            retAlaw[index] = shortData[0];
                            retAlaw[index + 1] = shortData[1];
                        }
                        return retAlaw;
                    default:
                        break;
                }
                break;
            case 2:
                switch (convert) {
                    // 2 -> 1
                    case 1:
                        // Each byte pair is read as one sample and value / 256 is kept, which Java
                        // truncates toward zero: 768 gives 3, -300 gives -1; an odd trailing byte
                        // is ignored.
                        byte[] retByte = new byte[byteLen / 2];
                        for (int i = 0; i < byteLen / 2; ++i) {
                            //采样点移动16位，并且丢弃最后8位数据，那个是 < 256 的。
                            int index = i * 2;
                            int value = CommonUtil.bytesToShort(data[index], data[index + 1], Variable.BIG_ENDIAN);
                            retByte[i] = (byte) (value / 256);
                        }
                        return retByte;
                    default:
                        break;
                }
                break;
        }
        return data;
    }

    /**
     * Converts interleaved PCM between mono and stereo for 1- or 2-byte samples; equal counts,
     * other widths or other channel pairs return the buffer as is.
     */
    private static byte[] resampleChannels(int inputChannelCount, int outPutChannelCount, int byteNumber, byte[] pcmBuffer) {
        int byteLen = pcmBuffer.length;
        if (inputChannelCount == outPutChannelCount) {
            return pcmBuffer;
        }
        if (byteNumber != 1 && byteNumber != 2) {
            return pcmBuffer;
        }
        switch (inputChannelCount) {
            case 1:
                switch (outPutChannelCount) {
                    // 1 -> 2
                    case 2:
                        byte[] ret = new byte[byteLen * 2];
                        switch (byteNumber) {
                            case 1://8bit 1 byte
                                for (int i = 0; i < byteLen; ++i) {
                                    int di = i * 1;
                                    ret[di * 2] = pcmBuffer[i];
                                    ret[di * 2 + 1] = pcmBuffer[i];
                                }
                                return ret;
                            case 2://16bit 2 bytes
                                // One 16-bit sample per step: bytes at i land at 2i and repeat at
                                // 2i+2, e.g. input bytes 2..3 fill output 4..7.
                                for (int i = 0; i < byteLen; i += byteNumber) {
                                    int di = i * 2;
                                    ret[di] = pcmBuffer[i];
                                    ret[di + 1] = pcmBuffer[i + 1];
                                    ret[di + 2] = pcmBuffer[i];
                                    ret[di + 3] = pcmBuffer[i + 1];
                                }
                                return ret;
                            default:
                                return pcmBuffer;
                        }
                    default:
                        return pcmBuffer;
                }
            case 2:
                switch (outPutChannelCount) {
                    // 合并双声道为单声道
                    case 1: {
                        byte[] ret = new byte[byteLen / 2];
                        byte[] temp = new byte[2];
                        short tmpa, tmpb;
                        short tmp;
                        switch (byteNumber) {
                            case 1://8bit 1 byte
                                // The signed samples are summed as shorts so the sum cannot
                                // overflow a byte, then halved by an arithmetic shift: 100 and 50
                                // give 75, -3 and 0 give -2.
                                for (int i = 0; i < ret.length; i++) {
                                    tmpa = pcmBuffer[i * 2];
                                    tmpb = pcmBuffer[i * 2 + 1];
                                    tmp = (short) (tmpa + tmpb);
                                    ret[i] = (byte) (tmp >> 1);
                                }
                                return ret;
                            case 2://16bit 2 bytes
                                // i counts output bytes two at a time, so frame k reads input
                                // bytes 4k..4k+3 (left then right) and writes output bytes 2k and
                                // 2k+1 from CommonUtil.averageShortToBytes.
                                for (int i = 0; i < ret.length; i += 2) {
                                    temp = CommonUtil.averageShortToBytes(pcmBuffer[i * 2], pcmBuffer[i * 2 + 1],
                                            pcmBuffer[i * 2 + 2], pcmBuffer[i * 2 + 3], Variable.BIG_ENDIAN);
                                    ret[i] = temp[0];
                                    ret[i + 1] = temp[1];
                                }
                                return ret;
                            default:
                                return pcmBuffer;
                        }
                    }
                    default:
                        return pcmBuffer;
                }
            default:
                return pcmBuffer;
        }
    }

    /**
     * Drives the decoder to end of stream, writing converted chunks to outPath, then closes the
     * file, resamples it if needed and releases decoder and extractor. inputSampleRate and
     * inputChannelCount may be replaced when the decoder reports a new output format.
     */
    private void decodeLoop(MediaExtractor extractor, MediaCodec decoder, String outPath,
                            int inputSampleRate, int inputChannelCount, long startTimeUs,
                            long durationLimitUs, int trackIndex) {
        long time = System.currentTimeMillis();
        MediaFormat mediaFormat = null;
        try {
            // A failure here is tolerated: the byte width stays 0, so convertBitWidth passes data
            // through until a format-change event supplies bit-width.
            mediaFormat = decoder.getOutputFormat();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int inputByteNumber = 0;
        if (mediaFormat != null) {
            int bitWidth = 0;
            if (mediaFormat.containsKey("bit-width")) {
                bitWidth = mediaFormat.getInteger("bit-width");
            }
            inputByteNumber = bitWidth / 8;
        }

        // Uses the buffer-array API, so outputBuffers must be refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED; the track is selected before the first readSampleData.
        decoder.start();
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
        extractor.selectTrack(trackIndex);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long presentationTimeUs = 0;

        boolean outputDone = false;
        boolean inputDone = false;
        // When bos is null, chunks are decoded and discarded but the loop still runs, and decode
        // can still return true.
        BufferedOutputStream bos = FileUtil.openBufferedOutputStream(outPath);

        while (!outputDone) {
            long curTime = System.currentTimeMillis();
            if (curTime - time > 1000) {
                time = curTime;
            }

            // Feed more data to the decoder.
            try {
                // After end of stream is queued no more input is requested; each dequeue waits at
                // most 100 microseconds, so feeding and draining alternate without long blocking.
                int inputBufIndex = inputDone ? -1 : decoder.dequeueInputBuffer(100);
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = inputBuffers[inputBufIndex];
                    int sampleSize = extractor.readSampleData(dstBuf, 0);
                    // A negative size means no samples remain: an empty buffer flagged
                    // END_OF_STREAM is queued so the decoder flushes its remaining output.
                    if (sampleSize < 0) {
                        inputDone = true;
                        sampleSize = 0;
                    } else {
                        // presentationTimeUs holds the time of the last sample fed in, not of the
                        // chunk coming out; the trim, end and progress checks below use this input
                        // time.
                        presentationTimeUs = extractor.getSampleTime();
                    }
                    decoder.queueInputBuffer(
                            inputBufIndex,
                            0,
                            sampleSize,
                            presentationTimeUs,
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                    if (!inputDone) {
                        extractor.advance();
                    }
                }

                // Get decoded stream from the decoder.
                int outputBufIndex = decoder.dequeueOutputBuffer(info, 100);
                if (outputBufIndex >= 0) {
                    ByteBuffer buf = outputBuffers[outputBufIndex];
                    // Copied out before release, since the codec may reuse the buffer afterwards.
                    final byte[] chunk = new byte[info.size];
                    buf.get(chunk);
                    buf.clear();
                    decoder.releaseOutputBuffer(outputBufIndex, false);
                    // The end flag is noted before the chunk is handled, so the loop still ends if
                    // the continue below skips this chunk.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                    if (chunk.length > 0 && bos != null) {
                        // Dropping a chunk here also skips the end-time check and the progress
                        // callback for this pass.
                        if (presentationTimeUs < startTimeUs) continue;
                        // bitWidth here is the target field, as the local ones live in other
                        // blocks; source and target both 16 give 2 and 2, so the chunk is
                        // unchanged, while target 8 halves it.
                        byte[] data = convertBitWidth(inputByteNumber, bitWidth / 8, chunk);
                        if (channelCount <= 0) {
                            channelCount = inputChannelCount;
                        }
                        // Runs after width conversion, so it gets the target byte width rather
                        // than the source's.
                        byte[] resample = resampleChannels(inputChannelCount, channelCount, bitWidth / 8, data);
                        try {
                            bos.write(resample);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown to the outer catch, which reports it through onError and
                            // marks the decode failed.
                            throw e;
                        }
                    }

                    // Passing the end time is a normal finish, so decodeFailed stays false.
                    if (presentationTimeUs > durationLimitUs) {
                        break;
                    }

                    if (listener != null) {
                        // Fraction of the window, clamped to 0..1: start 2,000,000, end 5,000,000
                        // and input time 3,500,000 give 1,500,000 / 3,000,000 = 0.5.
                        float progress = (float) (presentationTimeUs - startTimeUs) / (float) (durationLimitUs - startTimeUs);
                        if (progress < 0) progress = 0.f;
                        if (progress > 1) progress = 1.f;
                        listener.onProgress(progress);
                    }
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                    Log.d(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED[AudioDecoder]output buffers have changed.");
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Takes the rate, channel count and byte width the decoder actually produces;
                    // these drive later conversions and the resampling decision after the loop.
                    MediaFormat format = decoder.getOutputFormat();
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                        inputSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                        inputChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    int bitWidth = 0;
                    if (format.containsKey("bit-width")) {
                        bitWidth = format.getInteger("bit-width");
                    }
                    inputByteNumber = bitWidth / 8;
                    Log.d(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED [AudioDecoder]output format has changed to " + decoder.getOutputFormat());
                    Log.d(TAG, "sampleRate:" + inputSampleRate + "    channelCount:" + inputChannelCount + "   byteNumber:" + inputByteNumber);
                } else {
                    // Any other negative index, such as MediaCodec.INFO_TRY_AGAIN_LATER when
                    // nothing is ready within 100 microseconds, is only logged and the loop
                    // continues.
                    Log.d(TAG, "error [AudioDecoder] dequeueOutputBuffer returned " + outputBufIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logDebug(AudioDecodeFactory.class, "getDecodeData", "errorMsg=" + errorMsg);
                if (listener != null) {
                    listener.onError(errorMsg);
                }
                decodeFailed = true;
                break;
            }
        }


        if (bos != null) {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (this.sampleRate <= 0) {
            this.sampleRate = inputSampleRate;
        }

        // Resampling rewrites the whole file once decoding is over, and it also runs when the loop
        // ended on an error.
        if (inputSampleRate != this.sampleRate) {
            resampleFile(inputSampleRate, outPath);
        }
        decoder.stop();
        decoder.release();
        extractor.release();
        // Sent even after an error broke the loop, so a listener can see onError followed by
        // progress 1.
        if (listener != null) {
            listener.onProgress(1.f);
        }
    }

    /**
     * Converts the file from inputSampleRate to the target rate via SSRC into a sibling file,
     * using the field's byte width for input and output, then copies it back over outPath; the
     * remaining constants pass to SSRC as they are.
     */
    private void resampleFile(int inputSampleRate, String outPath) {
        // e.g. a.pcm gets the sibling a.pcmnew.
        String newPath = outPath + "new";
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(outPath));
            fileOutputStream = new FileOutputStream(new File(newPath));
            new SSRC(fileInputStream, fileOutputStream,
                    inputSampleRate,
                    this.sampleRate,
                    this.bitWidth / 8,
                    this.bitWidth / 8,
                    1,
                    Integer.MAX_VALUE,
                    0.0,
                    0,
                    true);
            // Closed before the copy so all output reaches the sibling file first; the second
            // close in finally then does nothing.
            fileInputStream.close();
            fileOutputStream.close();
            FileUtil.copyFile(newPath, outPath);
        } catch (IOException e) {
            e.printStackTrace();
            String errorMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logDebug(AudioDecodeFactory.class, "resample", "errorMsg=" + errorMsg);
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Prints rather than throws an IOException, so one failed close cannot stop the next.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the input, chooses and checks the track, sets up the decoder and runs decodeLoop; any
     * setup failure returns false, mostly with onError. The listener first gets progress 0.
     */
    public boolean decode() {
        // The limit set by setTimeRange. It is replaced below when audio-track search is on, no end
        // time was set, or the track is shorter.
        long duration = durationLimitUs;
        MediaExtractor extractor = new MediaExtractor();
        if (listener != null) {
            listener.onProgress(0);
        }
        try {
            extractor.setDataSource(inputPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                String errorMsg = CommonUtil.stackTraceToString(e);
                listener.onError(errorMsg);
            }
            return false;
        }
        // Track 0 is used unless the search is on and finds an audio track; if none matches it
        // stays 0 and the MIME check below rejects a non-audio track.
        int trackIndex = 0;
        if (searchAudioTrack) {
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : "";
                if (!CommonUtil.isEmpty(mime) && mime.startsWith("audio/")) {
                    trackIndex = i;
                    break;
                }
            }
        }
        MediaFormat mediaFormat;
        // Fallbacks for keys the track format lacks: 44100 Hz, one channel, duration 0.
        int inputSampleRate = 44100;
        int inputChannelCount = 1;
        long inputDuration = 0;
        String mime = "";
        try {
            mediaFormat = extractor.getTrackFormat(trackIndex);
            if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                inputSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
            if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                inputChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
            if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                inputDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
            }
            if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
            extractor.release();
            String errorMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logDebug(AudioDecodeFactory.class, "decode", "errorMsg=" + errorMsg);
            if (listener != null) {
                listener.onError(errorMsg);
            }
            return false;
        }
        // With a 10,000,000 µs track, a limit of 0 or 15,000,000 becomes 10,000,000 and 4,000,000
        // stays; with track search on, the track length always wins. A missing duration key makes
        // these cases 0.
        if (searchAudioTrack) {
            duration = inputDuration;
        } else if (durationLimitUs <= 0 || durationLimitUs > inputDuration) {
            duration = inputDuration;
        }

        Log.d(TAG, "Track info: mime:" + mime + " 采样率sampleRate:" + inputSampleRate + " channels:" + inputChannelCount + " duration:" + inputDuration);
        if (CommonUtil.isEmpty(mime) || !mime.startsWith("audio/")) {
            if (listener != null) {
                listener.onError("!mime.startsWith(\"audio/\"),mime = " + mime);
            }
            extractor.release();
            return false;
        }
        // The replacement name is used both for decoder lookup and in the format passed to
        // configure.
        if (mime.equals("audio/ffmpeg")) {
            mime = "audio/mpeg";
            mediaFormat.setString(MediaFormat.KEY_MIME, mime);
        }

        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(mime);
            // No surface, crypto or flags, so decoded PCM is read from output buffers in
            // decodeLoop.
            decoder.configure(mediaFormat, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
            String errorMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logDebug(AudioDecodeFactory.class, "decode", "errorMsg=" + errorMsg);
            if (listener != null) {
                listener.onError(errorMsg);
            }
            return false;
        }

        // Returns true once decoding has run, or false if the loop stopped on an error reported
        // through onError.
        decodeLoop(extractor, decoder, this.outputPath, inputSampleRate, inputChannelCount, startTimeUs, duration, trackIndex);
        return !decodeFailed;
    }


    public AudioDecodeFactory setTimeRange(long startTimeUs, long durationLimitUs) {
        this.startTimeUs = startTimeUs;
        this.durationLimitUs = durationLimitUs;
        return this;
    }

    /**
     * Only 8 and 16 give the 1 or 2 bytes that width and channel conversion handle; other widths
     * leave data unconverted.
     */
    public AudioDecodeFactory setBitWidth(int bitWidth) {
        this.bitWidth = bitWidth;
        return this;
    }

    /**
     * 0 or less keeps the source channel count.
     */
    public AudioDecodeFactory setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return this;
    }

    public AudioDecodeFactory setListener(IAudioDecodeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 0 or less keeps the source rate.
     */
    public AudioDecodeFactory setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /**
     * When on, decode picks the first track whose MIME starts with audio/ and ignores the end time
     * from setTimeRange.
     */
    public AudioDecodeFactory setSearchAudioTrack(boolean searchAudioTrack) {
        this.searchAudioTrack = searchAudioTrack;
        return this;
    }

    /**
     * Both callbacks run on the thread that calls decode; onError receives a stack trace or
     * message text.
     */
    public interface IAudioDecodeListener {

        void onProgress(float progress);

        void onError(String errorMsg);
    }

}
