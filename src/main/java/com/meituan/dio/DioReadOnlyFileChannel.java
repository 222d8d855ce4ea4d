package com.meituan.dio;

import com.meituan.dio.utils.XorUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class DioReadOnlyFileChannel extends FileChannel {
    protected final FileChannel channel;
    protected final DioEntry entry;
    protected final int length;

    protected final int offset;

    /**
     * Moves the underlying channel to the entry's offset so that a sequential read right after
     * construction starts at the window's first byte; a negative offset is treated as 0 without
     * repositioning.
     */
    DioReadOnlyFileChannel(FileChannel channel, DioEntry entry) throws IOException {
        if (channel == null || entry == null) {
            throw new NullPointerException();
        }
        this.channel = channel;
        this.entry = entry;
        int initialPosition = entry.getOffset();
        length = entry.getLength();
        if (length < 0) {
            throw new IllegalArgumentException("The param is not illegal");
        }
        if (initialPosition < 0) {
            initialPosition = 0;
        } else {
            channel.position(initialPosition);
        }
        offset = initialPosition;
    }

    /**
     * Maps a window-relative position to the underlying channel: with offset 100, position 20
     * becomes 120.
     */
    private long toUnderlyingPosition(long position) {
        if (position < 0) {
            throw new IllegalArgumentException("Negative position");
        }
        return offset + position;
    }

    /**
     * Limits a requested byte count to what remains in the window: with length 50, position 40 and
     * a request of 30, the result is 10; a position at or past the end gives 0.
     */
    private long clampLength(long position, long length) {
        if (length < 0) {
            throw new IllegalArgumentException("Negative size");
        }
        if (position >= this.length) {
            return 0;
        }
        return Math.min(length, this.length - position);
    }

    /**
     * Lowers the buffer's limit so it accepts at most length - position bytes: with 8 bytes left
     * in the window and 20 free in the buffer, the limit becomes position + 8. The buffer keeps
     * that lowered limit after the read.
     */
    private void clampBuffer(ByteBuffer buffer, long position) {
        int initialPos = buffer.position(), maxAvailable = buffer.limit() - initialPos;
        long remaining = length - position;
        if (maxAvailable > remaining) {
            ((Buffer) buffer).limit((int) (remaining + initialPos));
        }
    }

    @Override
    public FileLock lock(long position, long size, boolean shared) throws IOException {
        // A lock starting past the window end is pulled back to its last byte, so clampLength sees
        // a position inside the window; for an empty window the position stays as given and the
        // clamped size is 0.
        if (position >= length && length > 0) {
            position = length - 1;
        }
        return channel.lock(toUnderlyingPosition(position), clampLength(position, size), shared);
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // The position belongs to the underlying channel, so moving that channel directly also
        // shifts where this read starts.
        long position = channel.position() - offset;
        if (position < 0) {
            throw new IllegalArgumentException("Negative position");
        }
        if (position >= length) {
            return -1;
        }
        clampBuffer(dst, position);
        int bytesRead = channel.read(dst);
        // Only the bytes just added to dst are XORed, found by stepping back bytesRead from dst's
        // new position.
        if (entry.getFlag().obfuscated) {
            XorUtil.xorByteBuffer(dst, dst.position() - bytesRead, bytesRead, (byte) -85);
        }
        return bytesRead;
    }

    @Override
    public long transferTo(long position, long count, WritableByteChannel target)
            throws IOException {
        if (position < 0) {
            throw new IllegalArgumentException("Negative position");
        }
        if (position >= length) {
            return 0;
        }
        if (!entry.getFlag().obfuscated) {
            return channel.transferTo(toUnderlyingPosition(position), clampLength(position, count), target);


        }
        return channel.transferTo(toUnderlyingPosition(position), clampLength(position, count), new WritableByteChannel() {
            @Override
            public int write(ByteBuffer src) throws IOException {
                // The copy takes at most count bytes from src, so a single chunk is never longer
                // than the requested transfer.
                byte[] bb = new byte[(int) Math.min(src.remaining(), count)];
                src.get(bb);
                XorUtil.xorBytes(bb, (byte) -85);
                return target.write(ByteBuffer.wrap(bb));
            }

            @Override
            public void close() throws IOException {
                target.close();
            }

            @Override
            public boolean isOpen() {
                return target.isOpen();
            }
        });
    }

    @Override
    public FileLock tryLock(long position, long size, boolean shared) throws IOException {
        if (position >= length && length > 0) {
            position = length - 1;
        }
        return channel.tryLock(toUnderlyingPosition(position), clampLength(position, size), shared);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        throw new NonWritableChannelException();
    }

    /**
     * Throws instead of returning a negative relative position when the underlying channel sits
     * before the window start.
     */
    @Override
    public long position() throws IOException {
        long currentPosition = channel.position();
        if (currentPosition < offset) {
            throw new IndexOutOfBoundsException("position is out of bounds");
        }
        return currentPosition - offset;
    }

    @Override
    public FileChannel truncate(long size) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public long write(ByteBuffer[] srcs, int offset, int length) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public int write(ByteBuffer src, long position) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    public FileChannel position(long position) throws IOException {
        // Positions past the window end are accepted; reads then return -1 and transferTo returns
        // 0.
        channel.position(toUnderlyingPosition(position));
        return this;
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
        // Bounds check on the dsts slice, written as offset > dsts.length - length so that offset
        // + length cannot overflow.
        if (offset < 0 || length < 0 || offset > dsts.length - length) {
            throw new IndexOutOfBoundsException();
        }
        long virtualPosition = channel.position() - this.offset;
        if (virtualPosition < 0) {
            throw new IllegalArgumentException("Negative position");
        }
        if (virtualPosition >= this.length) {
            return -1;
        }

        // Remaining window bytes are shared across the buffers in order. With 10 bytes left and
        // buffers having 6 and 8 bytes free, the first keeps its limit, the second is cut to 4,
        // and any later buffer gets no room. Each starting position is saved for the XOR pass.
        long remaining = this.length - virtualPosition;
        int[] startings = new int[length];
        for (int i = offset; i < offset + length; i++) {
            ByteBuffer buffer = dsts[i];
            int p = buffer.position();
            startings[i - offset] = p;
            long currentLimit = buffer.limit() - buffer.position();
            if (remaining >= currentLimit) {
                remaining -= currentLimit;
            } else {
                ((Buffer) buffer).limit((int) (remaining + p));
                remaining = 0;
            }
        }
        long readCount = channel.read(dsts, offset, length);
        // 仅对新增部分进行异或操作
        if (entry.getFlag().obfuscated) {
            for (int i = offset; i < offset + length; i++) {
                ByteBuffer buffer = dsts[i];
                int starting = startings[i - offset], count = buffer.position() - starting;
                XorUtil.xorByteBuffer(buffer, starting, count, (byte) -85);
            }
        }
        return readCount;
    }

    @Override
    public int read(ByteBuffer dst, long position) throws IOException {
        // Positional read: it uses the given window position and, by the FileChannel contract,
        // leaves the channel position unchanged, unlike read(ByteBuffer).
        if (position < 0) {
            throw new IllegalArgumentException("Negative position");
        }
        if (position >= length) {
            return -1;
        }
        clampBuffer(dst, position);
        long underlyingPosition = toUnderlyingPosition(position);
        int count = channel.read(dst, underlyingPosition);
        if (entry.getFlag().obfuscated) {
            XorUtil.xorByteBuffer(dst, dst.position() - count, count, (byte) -85);
        }
        return count;
    }

    @Override
    public void force(boolean metaData) throws IOException {
        throw new NonWritableChannelException();
    }

    @Override
    protected void implCloseChannel() throws IOException {
        channel.close();
    }

    @Override
    public MappedByteBuffer map(MapMode mode, long position, long size) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long size() throws IOException {
        // Reports the window length, not the size of the underlying file.
        return length;
    }

    @Override
    public long transferFrom(ReadableByteChannel src, long position, long count) throws IOException {
        throw new NonWritableChannelException();
    }
}
