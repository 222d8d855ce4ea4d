/*
 * Parses a WebP file's RIFF chunks into a canvas size, a loop count and a list of WebPFrame
 * objects, each holding its own copies of chunk bytes. create walks the top-level chunks once.
 * VP8X gives the flags and canvas size, ANIM gives the loop count and each ANMF gives one frame.
 * Loose ALPH, VP8 or VP8L chunks are gathered into a single still frame when the animation flag is
 * unset. Nothing here decodes pixels; that waits for WebPFrame.renderFrame.
 */
package com.dianping.animated.webp;

import com.dianping.animated.base.AnimatedImageFrameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebP image read from its RIFF container: the canvas size, the loop count and each frame
 * (ANMF chunks of an animated image, or the one bitstream of a still image). Frames are decoded
 * one at a time by {@link WebPFrame#renderFrame}.
 */
public class WebPImage {

    private static final int FLAG_ANIMATION = 0x02;

    private final int width;
    private final int height;
    private final int loopCount;
    private final List<WebPFrame> frames;

    private WebPImage(int width, int height, int loopCount, List<WebPFrame> frames) {
        this.width = width;
        this.height = height;
        this.loopCount = loopCount;
        this.frames = frames;
    }

    public static WebPImage create(byte[] data) {
        // Twenty bytes is the least that holds the 12-byte RIFF header plus one 8-byte chunk
        // header.
        if (data == null || data.length < 20 || !fourCC(data, 0, "RIFF") || !fourCC(data, 8, "WEBP")) {
            throw new IllegalArgumentException("not a WebP image");
        }
        // The RIFF size counts from byte 8, so 8 + size is the file's end; a shorter array clamps
        // the walk to the bytes actually present.
        int end = Math.min(data.length, 8 + (int) readUInt(data, 4, 4));
        int width = 0;
        int height = 0;
        int loopCount = 0;
        boolean animated = false;
        List<WebPFrame> frames = new ArrayList<>();
        List<byte[]> stillChunks = new ArrayList<>();
        int pos = 12;
        while (pos + 8 <= end) {
            String tag = new String(data, pos, 4);
            // A four-byte size of 2^31 or more turns negative in the int cast and is rejected just
            // below.
            int size = (int) readUInt(data, pos + 4, 4);
            int payload = pos + 8;
            if (size < 0 || payload + size > end) {
                throw new IllegalArgumentException("truncated WebP chunk " + tag);
            }
            switch (tag) {
                case "VP8X":
                    animated = (data[payload] & FLAG_ANIMATION) != 0;
                    // Canvas sizes are stored minus one in 24 bits: a stored 399 gives 400.
                    width = (int) readUInt(data, payload + 4, 3) + 1;
                    height = (int) readUInt(data, payload + 7, 3) + 1;
                    break;
                case "ANIM":
                    // The loop count follows the four-byte background colour in the ANIM payload.
                    loopCount = (int) readUInt(data, payload + 4, 2);
                    break;
                case "ANMF": {
                    // Frame offsets are stored halved, so a stored 5 places the frame at 10; the
                    // 16-byte ANMF header is followed by the frame's own chunks, which chunks()
                    // slices out.
                    int x = (int) readUInt(data, payload, 3) * 2;
                    int y = (int) readUInt(data, payload + 3, 3) * 2;
                    int w = (int) readUInt(data, payload + 6, 3) + 1;
                    int h = (int) readUInt(data, payload + 9, 3) + 1;
                    int duration = (int) readUInt(data, payload + 12, 3);
                    int flags = data[payload + 15];
                    AnimatedImageFrameInfo info = new AnimatedImageFrameInfo(x, y, w, h,
                            (flags & 0x02) != 0 ? AnimatedImageFrameInfo.BlendOperation.NO_BLEND
                                    : AnimatedImageFrameInfo.BlendOperation.BLEND_WITH_PREVIOUS,
                            (flags & 0x01) != 0 ? AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                                    : AnimatedImageFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
                    frames.add(new WebPFrame(info, duration, chunks(data, payload + 16, payload + size)));
                    break;
                }
                case "ALPH":
                case "VP8 ":
                case "VP8L":
                    stillChunks.add(copy(data, pos, 8 + size));
                    // Only set when no VP8X came first; an ALPH chunk yields 0 by 0, leaving width
                    // 0 so the VP8 chunk after it still sets the size.
                    if (width == 0) {
                        int[] size2 = bitstreamSize(tag, data, payload);
                        width = size2[0];
                        height = size2[1];
                    }
                    break;
                default:
                    break;
            }
            // Chunks are padded to an even length: a size of 7 moves pos to payload + 8.
            pos = payload + size + (size & 1);
        }
        // In a file flagged as animated the loose bitstream chunks are dropped; otherwise they
        // become one full-canvas frame at 0,0 with duration 0.
        if (!animated && !stillChunks.isEmpty()) {
            AnimatedImageFrameInfo info = new AnimatedImageFrameInfo(0, 0, width, height,
                    AnimatedImageFrameInfo.BlendOperation.NO_BLEND,
                    AnimatedImageFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
            frames.add(new WebPFrame(info, 0, stillChunks));
        }
        // Rejects a file that yields no frame or no size, e.g. a VP8X with the animation flag but
        // no ANMF chunk.
        if (width <= 0 || height <= 0 || frames.isEmpty()) {
            throw new IllegalArgumentException("WebP image has no frame");
        }
        return new WebPImage(width, height, loopCount, frames);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public WebPFrame getFrame(int n) {
        return frames.get(n);
    }

    public AnimatedImageFrameInfo getFrameInfo(int n) {
        return frames.get(n).getInfo();
    }

    /**
     * Durations as stored in each ANMF header; the still frame reports 0.
     */
    public int[] getFrameDurations() {
        int[] durations = new int[frames.size()];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = frames.get(i).getDuration();
        }
        return durations;
    }

    /** Frames are rendered at their own size and placed at their offsets on the canvas. */
    public boolean drawsFramesAtOffset() {
        return true;
    }

    /** Releases the frames' data; the image has no frames after this. */
    @Override
    public void finalize() {
        // Afterwards getFrameCount is 0 and getFrame throws for any index.
        frames.clear();
    }

    /** The chunks (header included) in [from, to), as one frame's bitstream. */
    private static List<byte[]> chunks(byte[] data, int from, int to) {
        List<byte[]> chunks = new ArrayList<>();
        int pos = from;
        while (pos + 8 <= to) {
            int size = (int) readUInt(data, pos + 4, 4);
            // Same bounds rule as in create, but measured against the end of the ANMF payload.
            if (size < 0 || pos + 8 + size > to) {
                throw new IllegalArgumentException("truncated WebP frame");
            }
            chunks.add(copy(data, pos, 8 + size));
            pos += 8 + size + (size & 1);
        }
        return chunks;
    }

    /** Width and height that a still image's VP8 or VP8L bitstream header gives. */
    private static int[] bitstreamSize(String tag, byte[] data, int payload) {
        if ("VP8 ".equals(tag)) {
            // A VP8 header has a 3-byte frame tag and a 3-byte start code before two 16-bit sizes;
            // masking with 0x3fff drops the top two scale bits.
            return new int[]{(int) readUInt(data, payload + 6, 2) & 0x3fff,
                    (int) readUInt(data, payload + 8, 2) & 0x3fff};
        }
        if ("VP8L".equals(tag)) {
            // After a one-byte signature come 14 bits of width minus one, then 14 bits of height
            // minus one: low bits of 99 give a width of 100.
            long bits = readUInt(data, payload + 1, 4);
            return new int[]{(int) (bits & 0x3fff) + 1, (int) ((bits >> 14) & 0x3fff) + 1};
        }
        return new int[]{0, 0};
    }

    private static byte[] copy(byte[] data, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, from, out, 0, length);
        return out;
    }

    private static boolean fourCC(byte[] data, int pos, String tag) {
        return new String(data, pos, 4).equals(tag);
    }

    /**
     * Little-endian: bytes 0x10 0x27 read with bytes = 2 give 0x2710, that is 10000.
     */
    static long readUInt(byte[] data, int pos, int bytes) {
        long value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | (data[pos + i] & 0xff);
        }
        return value;
    }
}
