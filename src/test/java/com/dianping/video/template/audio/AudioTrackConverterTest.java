/*
 * Feeds interleaved 16-bit stereo frames into a converter targeting one channel and reads the
 * pending samples on the AudioInfo. This checks that each frame yields one mono sample taken from
 * the left channel.
 */
package com.dianping.video.template.audio;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.template.model.material.core.AudioMaterial;
import com.dianping.video.template.model.tracksegment.AudioTrackSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTrackConverterTest {

    @Test
    public void stereoToMonoKeepsTheLeftSixteenBitSamples() {
        // The segment has no file, so its format stays at the 16-bit stereo 44100 Hz defaults.
        AudioInfo info = new AudioInfo(new AudioTrackSegment("seg", new AudioMaterial("a")));
        AudioConfigInfo mono = new AudioConfigInfo();
        // Only the channel count is set, so the rest of the target format keeps AudioConfigInfo's
        // defaults.
        mono.channelCount = 1;

        // Eight bytes hold two stereo frames of two little-endian shorts each: (1000, -7) and
        // (-2000, 9).
        ByteBuffer frames = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        frames.putShort((short) 1000).putShort((short) -7).putShort((short) -2000).putShort((short) 9);
        // flip sets the limit to the 8 bytes written and the position to 0, so the converter reads
        // both frames.
        frames.flip();
        new AudioTrackConverter(info, mono).convert(frames, 0);

        ShortBuffer out = info.getPendingSamples();
        // Position 2 means one sample per frame was written: the left values 1000 and -2000, with
        // the right values -7 and 9 dropped.
        assertEquals(2, out.position());
        assertEquals(1000, out.get(0));
        assertEquals(-2000, out.get(1));
    }
}
