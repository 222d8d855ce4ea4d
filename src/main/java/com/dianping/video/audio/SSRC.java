/*
 * Checks the formats and reads all the input into per-channel sample arrays. It then steps through
 * the output frames, maps each one back to a fractional input position, and writes one interleaved
 * frame per step before flushing.
 */
package com.dianping.video.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sample-rate converter for raw PCM (little-endian; 8-bit samples unsigned, 16-bit signed,
 * channels interleaved). The whole conversion runs in the constructor: it reads up to length bytes
 * at sfrq, and writes them at dfrq, each output sample interpolated linearly between the two input
 * samples around it, attenuated by att dB.
 */
public class SSRC {

    public SSRC(InputStream in, OutputStream out, int sfrq, int dfrq, int bps, int dbps, int nch,
                int length, double att, int dither, boolean twopass) throws IOException {
        // Only 1- or 2-byte samples and positive rates and channel counts are accepted; anything
        // else throws before any input is read.
        if (sfrq <= 0 || dfrq <= 0 || bps < 1 || bps > 2 || dbps < 1 || dbps > 2 || nch <= 0) {
            throw new IllegalArgumentException("unsupported conversion " + sfrq + "->" + dfrq
                    + ", " + bps + "->" + dbps + " bytes, " + nch + " channels");
        }
        double[][] samples = read(in, bps, nch, length);
        // Converts dB to a linear factor: att 6 gives 10^-0.3, about 0.501, and att 0 gives 1.
        double gain = Math.pow(10, -att / 20);
        int inFrames = samples[0].length;
        // The last output frame lands on or before the last input frame: 5 frames from 44100 to
        // 22050 give (4*22050)/44100+1 = 3 frames, at input positions 0, 2 and 4. The long keeps
        // the product from overflowing int, and empty input gives no output.
        long outFrames = inFrames == 0 ? 0 : ((long) (inFrames - 1) * dfrq) / sfrq + 1;
        byte[] frame = new byte[dbps * nch];
        for (long i = 0; i < outFrames; i++) {
            // From 22050 to 44100, i = 3 gives pos 1.5, so index 1 and fraction 0.5, halfway
            // between input frames 1 and 2.
            double pos = (double) i * sfrq / dfrq;
            int index = (int) pos;
            double fraction = pos - index;
            for (int c = 0; c < nch; c++) {
                double a = samples[c][index];
                // The last input frame has no next frame, so its sample is held.
                double b = index + 1 < inFrames ? samples[c][index + 1] : a;
                write(frame, c * dbps, dbps, (a + (b - a) * fraction) * gain);
            }
            out.write(frame);
        }
        out.flush();
    }

    /** Each channel's samples, scaled to [-1, 1). */
    private static double[][] read(InputStream in, int bps, int nch, int length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int total = 0;
        int n;
        // Stops at length bytes or at the end of the stream; a partial frame left at the end is
        // dropped by the division below.
        while (total < length && (n = in.read(buffer, 0, Math.min(buffer.length, length - total))) > 0) {
            bytes.write(buffer, 0, n);
            total += n;
        }
        byte[] data = bytes.toByteArray();
        int frames = data.length / (bps * nch);
        double[][] samples = new double[nch][frames];
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < nch; c++) {
                int at = (f * nch + c) * bps;
                // 8-bit samples center on 128, so byte 255 maps to 127/128; for 16-bit, the low
                // byte is read unsigned and the high byte is sign-extended through the short.
                samples[c][f] = bps == 1 ? ((data[at] & 0xff) - 128) / 128.0
                        : (short) ((data[at] & 0xff) | (data[at + 1] << 8)) / 32768.0;
            }
        }
        return samples;
    }

    private static void write(byte[] out, int at, int dbps, double value) {
        if (dbps == 1) {
            // Clamping makes full-scale or over-gained values saturate: 1.0 gives 128, which is
            // clipped to 127 and stored as 255.
            out[at] = (byte) (Math.max(-128, Math.min(127, Math.round(value * 128))) + 128);
        } else {
            long s = Math.max(-32768, Math.min(32767, Math.round(value * 32768)));
            // The low byte comes first, matching the little-endian input.
            out[at] = (byte) s;
            out[at + 1] = (byte) (s >> 8);
        }
    }
}
