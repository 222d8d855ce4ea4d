/*
 * Builds an animated WebP in memory, chunk by chunk, and checks that AnimatedWebpDecoder reports
 * its size, frame count, loop count and delays. It then checks that the frames are rendered onto
 * one canvas in turn. bitstream() encodes each one-colour frame with the platform's lossless WebP
 * encoder, which runs under Robolectric's native graphics mode, and keeps only its image chunk.
 * chunk(), le() and concat() wrap payloads into RIFF chunks. Each test calls advance() before
 * every getNextFrame(), and the data reaches the decoder either whole or through a stream that
 * delivers it in pieces.
 */
package com.dianping.animated.webp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.animated.base.AnimatedImageDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedWebpDecoderTest {

    /** A red 4x4 frame, then a blue 2x2 frame at (2,2) blended over it, 100 and 250 ms, looping 3 times. */
    private static byte[] twoFrameWebp() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(chunk("VP8X", new byte[]{0x02, 0, 0, 0, 3, 0, 0, 3, 0, 0}));
        body.write(chunk("ANIM", new byte[]{0, 0, 0, 0, 3, 0}));
        body.write(chunk("ANMF", concat(new byte[]{0, 0, 0, 0, 0, 0, 3, 0, 0, 3, 0, 0, 100, 0, 0, 0x02},
                bitstream(4, Color.RED))));
        body.write(chunk("ANMF", concat(new byte[]{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, (byte) 250, 0, 0, 0},
                bitstream(2, Color.BLUE))));
        byte[] riff = body.toByteArray();
        // The RIFF size counts the 4 bytes of the "WEBP" tag plus all chunks; the 8 bytes of the
        // "RIFF" tag and the size field itself are not counted.
        return concat(concat("RIFF".getBytes(), le(riff.length + 4)), concat("WEBP".getBytes(), riff));
    }

    /** The VP8L chunk of a lossless still WebP of one colour. */
    private static byte[] bitstream(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        byte[] still = out.toByteArray();
        // A still WebP file opens with a 12-byte header ("RIFF", its size, "WEBP"). Dropping it
        // leaves the image chunk with its own tag and size, ready to sit inside an ANMF payload.
        return Arrays.copyOfRange(still, 12, still.length);
    }

    private static byte[] chunk(String tag, byte[] payload) {
        byte[] out = concat(concat(tag.getBytes(), le(payload.length)), payload);
        // RIFF chunks are padded to an even length, while the size field keeps the unpadded
        // length. For example, a 5-byte payload becomes 4 + 4 + 5 + 1 = 14 bytes.
        return payload.length % 2 == 0 ? out : concat(out, new byte[1]);
    }

    private static byte[] le(int v) {
        // Little-endian, low byte first: 0x0102 becomes {0x02, 0x01, 0, 0}.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void decodesFramesOntoTheCanvasInTurn() throws Exception {
        AnimatedWebpDecoder decoder = new AnimatedWebpDecoder();
        assertEquals(AnimatedImageDecoder.STATUS_OK, decoder.read(twoFrameWebp()));
        assertEquals(4, decoder.getWidth());
        assertEquals(2, decoder.getFrameCount());
        assertEquals(3, decoder.getLoopCount());
        assertEquals(250, decoder.getFrameDelay(1));

        decoder.advance();
        Bitmap first = decoder.getNextFrame();
        // The first frame fills the whole 4x4 canvas, so its far corner (3,3) is red.
        assertEquals(Color.RED, first.getPixel(3, 3));

        decoder.advance();
        Bitmap second = decoder.getNextFrame();
        // The 2x2 second frame placed at (2,2) covers only x and y 2..3. So (0,0) keeps the first
        // frame's red, and (3,3) turns blue.
        assertEquals(Color.RED, second.getPixel(0, 0));
        assertEquals(Color.BLUE, second.getPixel(3, 3));
    }

    @Test
    public void readsAStreamThatArrivesInPieces() throws Exception {
        byte[] data = twoFrameWebp();
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping every read at 16 bytes makes readFromStream loop many times to gather
                // the data.length bytes it was told to expect.
                return super.read(b, off, Math.min(len, 16));
            }
        };
        AnimatedWebpDecoder decoder = new AnimatedWebpDecoder();
        assertEquals(AnimatedImageDecoder.STATUS_OK, decoder.readFromStream(trickle, data.length));
        assertEquals(2, decoder.getFrameCount());
        decoder.advance();
        assertEquals(Color.RED, decoder.getNextFrame().getPixel(3, 3));
    }

    @Test
    public void rejectsDataThatIsNoWebp() {
        AnimatedWebpDecoder decoder = new AnimatedWebpDecoder();
        // The status returned by read() is also kept as the decoder's status.
        assertEquals(AnimatedImageDecoder.STATUS_OPEN_ERROR, decoder.read("GIF89a not a webp".getBytes()));
        assertEquals(AnimatedImageDecoder.STATUS_OPEN_ERROR, decoder.getStatus());
    }
}
