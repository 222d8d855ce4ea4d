/*
 * Mixes chunks from several sources into one buffer as long as the longest input. Each input is
 * scaled by its volume. A single input is only scaled, while several are summed with a running
 * gain that drops when a sum would clip and then eases back toward 1.
 */
package com.dianping.video.template.audio;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.List;

public class NewAudioMixer {
    public static ShortBuffer mix(List<AudioData> inputs) {
        float[] mixers = new float[inputs.size()];
        int maxLength = 0;
        for (int i = 0; i < inputs.size(); i++) {
            maxLength = Math.max(inputs.get(i).samples.limit(), maxLength);
            mixers[i] = inputs.get(i).volume;
        }

        short[][] data = new short[inputs.size()][];
        short[] output = new short[maxLength];
        for (int i = 0; i < inputs.size(); i++) {
            data[i] = new short[inputs.get(i).samples.limit()];
            // Reads limit shorts from the current position, so each input must sit at position 0;
            // clear() then resets the input buffer.
            inputs.get(i).samples.get(data[i]);
            ((Buffer) inputs.get(i).samples).clear();
        }

        if (inputs.size() == 1) {
            for (int i = 0; i < maxLength; i++) {
                output[i] = (short) (data[0][i] * mixers[0]);
            }
        } else {
            double factor = 1f;
            for (int i = 0; i < output.length; ++i) {
                double mix = 0.0f;
                for (int j = 0; j < inputs.size(); ++j) {
                    // Shorter inputs add nothing past their end.
                    if (i < data[j].length) {
                        mix += data[j][i] * mixers[j] * factor;
                    }
                }
                if (mix > Short.MAX_VALUE) {
                    // The gain is set so this sum would just fit, minus 0.001. For example, a sum
                    // of 40000 gives about 0.8182, and each later sample closes 1/16 of the gap to
                    // 1, so the next is about 0.8296.
                    factor = Short.MAX_VALUE / mix - 0.001;
                    mix = Short.MAX_VALUE;
                }
                if (mix < Short.MIN_VALUE) {
                    factor = Short.MIN_VALUE / mix - 0.001;
                    mix = Short.MIN_VALUE;
                }
                if (factor < 1f) {
                    factor = factor + (1f - factor) / 16f;
                }

                short sh = (short) mix;
                output[i] = sh;
            }
        }
        ShortBuffer res = ShortBuffer.allocate(maxLength);
        res.clear();
        res.put(output);
        res.flip();
        return res;
    }
}
