/*
 * Writes 16-bit big-endian PCM files, mixes two of them with composeAudio, and reads the output
 * back as samples. This checks that an offset drops no samples of the first track and that a gain
 * pushing samples past the 16-bit range clips them.
 */
package com.dianping.video.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.video.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioEngineTest {

    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /**
     * Fills a file with `samples` copies of one value, at two bytes per sample in big-endian
     * order, matching what samples() decodes.
     */
    private File pcm(String name, int samples, short value) throws IOException {
        short[] shorts = new short[samples];
        Arrays.fill(shorts, value);
        byte[] bytes = new byte[samples * 2];
        CommonUtil.shortsToBytes(shorts, samples, bytes, Variable.BIG_ENDIAN);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Decodes pairs of bytes back into shorts, so the number of samples is the file length divided
     * by 2.
     */
    private short[] samples(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        short[] shorts = new short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = CommonUtil.bytesToShort(bytes[i * 2], bytes[i * 2 + 1], Variable.BIG_ENDIAN);
        }
        return shorts;
    }

    @Test
    public void anOffsetKeepsEveryByteOfTheLeadingTrack() throws IOException {
        // 1024 samples of 1000 against 256 samples of silence: mixing in zeros must leave every
        // voice sample at 1000.
        File voice = pcm("voice.pcm", 1024, (short) 1000);
        File music = pcm("music.pcm", 256, (short) 0);
        File out = new File(dir, "mixed.pcm");

        assertTrue(AudioEngine.composeAudio(voice.getPath(), music.getPath(), out.getPath(),
                false, 1f, 1f, 512));

        short[] mixed = samples(out);
        // The output is as long as the 1024-sample first track, not the 256-sample second one.
        assertEquals(1024, mixed.length);
        for (short s : mixed) {
            assertEquals(1000, s);
        }
    }

    @Test
    public void aGainAboveOneClipsLoudSamples() throws IOException {
        // The first gain, 2f, doubles 20000 to 40000. That exceeds 32767, so every sample must
        // clip to Short.MAX_VALUE.
        File voice = pcm("loud.pcm", 512, (short) 20000);
        // The second track is empty, so the output depends on the first track alone.
        File music = pcm("empty.pcm", 0, (short) 0);
        File out = new File(dir, "louder.pcm");

        assertTrue(AudioEngine.composeAudio(voice.getPath(), music.getPath(), out.getPath(),
                false, 2f, 1f, 0));

        short[] mixed = samples(out);
        assertEquals(512, mixed.length);
        for (short s : mixed) {
            assertEquals(Short.MAX_VALUE, s);
        }
    }
}
