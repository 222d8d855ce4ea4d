/*
 * Registers a fake AAC encoder with Robolectric, starts the async encoder, sends one chunk only
 * after a delay of more than a second, and then calls finish. This checks that finish still
 * completes when the first input is that late.
 */
package com.dianping.video.template.encoder;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioAsyncEncoderTest {

    @Test
    public void finishEndsWhenTheFirstChunkComesMoreThanASecondLate() throws Exception {
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // Adds an AAC encoder entry to the shadowed codec list so the encoder can find a codec for
        // the format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
        // The fake codec has 64-byte input and output buffers and copies each input buffer
        // straight to its output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        AudioAsyncEncoder encoder = new AudioAsyncEncoder(new AudioConfigInfo());
        // The muxer is built from two nulls.
        encoder.start(new QueuedMuxer(null, null));

        // The producer is still preparing when the codec offers its input buffer.
        Thread.sleep(1500);
        // One chunk of four samples with a timestamp of 1000 µs.
        AudioData chunk = new AudioData();
        chunk.samples = ShortBuffer.wrap(new short[]{1, 2, 3, 4});
        chunk.timeUs = 1000;
        encoder.encode(chunk);
        // finish runs on a daemon thread joined with a five-second limit, so a finish that never
        // returns leaves the thread behind and fails the isFinished assertion instead of hanging
        // the run.
        Thread finisher = new Thread(encoder::finish);
        finisher.setDaemon(true);
        finisher.start();
        finisher.join(5000);

        assertTrue(encoder.isFinished());
        encoder.release();
    }
}
