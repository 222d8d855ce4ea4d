/*
 * Turns incoming TLS packages into binary frames, keeping one incremental Parser per opCode so a
 * frame split across packages is rebuilt over several feed calls. Each Parser reads a flag byte.
 * For a data frame it then reads a mode byte, a 7-bit variable-length size of at most four bytes
 * and a body of that size, while a zero-flag frame is queued at once as a single byte. Finished
 * frames pile up in the opCode's queue, which the caller drains with getFrames and then clears
 * with finishFrame. Malformed input ends in a DataParseException from BinaryUtil.reportParseError.
 */
package com.dianping.nvbinarytunnel;

import androidx.annotation.NonNull;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtunnelkit.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

class BinaryFrameParser {
    private final int maxSize;

    private final Map<Integer, Parser> parsers = new HashMap<>();

    BinaryFrameParser(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Drops frames still queued for this opCode; the Parser itself, with any half-read frame, is
     * removed only when isComplete reports true.
     */
    void finishFrame(int opCode) {
        Parser parser = parsers.get(opCode);
        if (parser == null) {
            return;
        }
        parser.frames.clear();
        if (parser.isComplete()) {
            parsers.remove(opCode);
        }
    }

    /**
     * Creates the opCode's Parser on first use, so partial state left by earlier packages of the
     * same opCode carries over.
     */
    void feed(TlsRPackage pkg, int opCode) throws Exception {
        Parser p;
        if (parsers.containsKey(opCode)) {
            p = parsers.get(opCode);
        } else {
            p = new Parser(maxSize);
            parsers.put(opCode, p);
        }
        p.feed(pkg);
    }

    /**
     * Meant to be called after feed for the same opCode, because an opCode that was never fed has
     * no Parser here.
     */
    Queue<BinaryFrame> getFrames(int opCode) {
        return parsers.get(opCode).getFrames();
    }

    /**
     * State flags advance in the order started, flagRead, lengthParsed, complete; lengthBytes and
     * current keep a partly read size or body between feed calls.
     */
    static class Parser {
        private final int maxSize;
        private final Queue<BinaryFrame> frames;
        private ByteArrayOutputStream lengthBytes;
        private BinaryFrame current;
        private boolean started;
        private boolean flagRead;
        private boolean lengthComplete;
        private boolean lengthParsed;
        private boolean bodyRead;
        private boolean complete;

        Parser(int maxSize) {
            this.maxSize = maxSize;
            this.frames = new LinkedList<>();
            this.lengthBytes = new ByteArrayOutputStream();
            reset();
        }

        /**
         * Little-endian base-128: byte i adds its low 7 bits times 128^i, so 0x96 0x01 gives 22 +
         * 1*128 = 150. The multiplier passes 0x10000000 only on a fifth byte, which is reported as
         * too long.
         */
        private int decodeLength(@NonNull byte[] encodedLength) throws Exception {
            int value = 0, multiplier = 1;
            int i = 0;
            for (; i < encodedLength.length; i++) {
                byte b = encodedLength[i];
                value += (b & 0x7f) * multiplier;
                multiplier *= 0x80;
                if (multiplier > 0x10000000) {
                    BinaryUtil.reportParseError("Frame length too long", BinaryUtil.ERROR_FRAME_TOO_LONG);
                }
            }
            return value;
        }

        /**
         * The body is copied only once the size is known. It waits when the input is used up but
         * body space remains, yet a zero-length body completes even with no input left.
         */
        private void readBody(ByteBuffer fb) {
            if (complete) {
                return;
            }
            if (!lengthParsed || (!fb.hasRemaining() && current.data.hasRemaining())) {
                return;
            }
            IOUtils.transferBytes(fb, current.data);
            // Body buffer is full: flip it so the frame's data reads from the start, and mark the
            // frame complete.
            if (!current.data.hasRemaining()) {
                ((Buffer) current.data).flip();
                bodyRead = true;
                complete = true;
            }
        }

        /**
         * Collects size bytes across calls. Only after the terminating byte does it decode the
         * size, clear lengthBytes for the next frame and allocate the body through
         * IOUtils.allocateLimitedBuffer with maxSize as the cap.
         */
        private void readLength(ByteBuffer fb) throws Exception {
            if (lengthParsed) {
                return;
            }
            if (!fb.hasRemaining()) {
                return;
            }
            readLengthBytes(fb);
            if (lengthComplete) {
                lengthComplete = false;
                int length = decodeLength(lengthBytes.toByteArray());
                lengthBytes.reset();
                current.length = length;
                current.data = IOUtils.allocateLimitedBuffer(length, maxSize);
                ((Buffer) current.data).clear();
                lengthParsed = true;
            }
        }

        /**
         * Reads until a byte with the high bit clear ends the size or the input runs out; a fifth
         * size byte is reported as oversize.
         */
        private void readLengthBytes(ByteBuffer buffer) throws Exception {
            if (buffer == null && !buffer.hasRemaining()) {
                return;
            }
            while (true) {
                byte b = buffer.get();
                lengthBytes.write(b);
                if (lengthBytes.size() > 4) {
                    BinaryUtil.reportParseError("Variable block oversize", BinaryUtil.ERROR_BLOCK_OVERSIZE);
                }
                if (!buffer.hasRemaining() || (b & 0x80) == 0) {
                    if ((b & 0x80) == 0) {
                        lengthComplete = true;
                    }
                    return;
                }
            }
        }

        /**
         * lengthBytes and lengthComplete are left alone here, because readLength already clears
         * both when it decodes a size.
         */
        private void reset() {
            this.started = false;
            this.flagRead = false;
            this.lengthParsed = false;
            this.bodyRead = false;
            this.complete = false;
            this.current = null;
        }

        /**
         * Loops until the package is consumed, so one package can yield several frames, and a
         * frame left unfinished resumes on the next feed.
         */
        void feed(TlsRPackage pkg) throws Exception {
            ByteBuffer buffer = pkg.getBuffer();
            while (buffer.hasRemaining()) {
                if (!started) {
                    int flag = (buffer.get() & 0xff);
                    // A zero-flag frame has no body on the wire. It is queued as a one-byte buffer
                    // with a 0 timestamp, and the loop goes on to read the next flag.
                    if (flag == BinaryTunnel.FRAME_TYPE_ZERO) {
                        current = new BinaryFrame(0L);
                        current.type = BinaryTunnel.FRAME_TYPE_ZERO;
                        current.data = ByteBuffer.wrap(new byte[1]);
                        frames.add(current);
                        continue;
                    }
                    if (flag == BinaryTunnel.FRAME_TYPE_TWO) {
                        current = new BinaryFrame(pkg.getTimestamp());
                        current.type = BinaryTunnel.FRAME_TYPE_TWO;
                        started = true;
                    } else {
                        // Any flag other than zero or two throws here.
                        BinaryUtil.reportParseError("binary frame flag error", BinaryUtil.ERROR_FLAG);
                    }
                }
                if (current.type == BinaryTunnel.FRAME_TYPE_TWO) {
                    parseBuffer(buffer);
                }
                // Once complete, finish the frame, queue it and reset, so the next byte is read as
                // a new flag.
                if (complete) {
                    current.finish();
                    frames.add(current);
                    reset();
                }
            }
        }

        void parseBuffer(ByteBuffer buffer) throws Exception {
            if (buffer == null) {
                return;
            }
            if (!flagRead && buffer.hasRemaining()) {
                // The mode byte follows the flag and is read once per frame, even when it arrives
                // in a later package.
                current.mode = (byte) (buffer.get() & 0xff);
                flagRead = true;
            }
            readLength(buffer);
            readBody(buffer);
        }

        Queue<BinaryFrame> getFrames() {
            return frames;
        }

        boolean isComplete() {
            return complete;
        }
    }
}
