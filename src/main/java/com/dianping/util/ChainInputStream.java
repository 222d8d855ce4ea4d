/*
 * Presents several input streams as one stream that reads them in order. A read that hits the end
 * of the current stream moves to the next stream and retries, so the caller sees end of stream
 * only from the last one. close and reset act on every stream and rewind to the first. Marking and
 * skipping are refused.
 */
package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

public class ChainInputStream extends InputStream {
	protected InputStream[] streams;
	protected int currentIndex;

	/**
	 * Counts the bytes delivered from the current stream and is cleared whenever the index
	 * advances.
	 */
	protected int bytesReadInCurrent;

	public ChainInputStream(InputStream... streams) {
		this.streams = streams;
		this.currentIndex = 0;
	}

	@Override
	public int available() throws IOException {
		int current = currentIndex;
		int total = 0;
		@SuppressWarnings("unused")
		int c = 0;
		// The sum starts at the current stream, and any remaining stream that reports zero makes
		// the whole result zero.
		for (int i = current, len = streams.length; i < len; i++) {
			c = streams[i].available();
			if (c <= 0) {
				return 0;
			} else {
				total += c;
			}
		}

		// each stream's count already excludes the bytes that has been read from it.
		return total;
	}

	@Override
	public synchronized void close() throws IOException {
		for (InputStream s : streams) {
			s.close();
		}
		bytesReadInCurrent = 0;
		currentIndex = 0;
	}

	@Override
	public int read() throws IOException {
		int c = streams[currentIndex].read();
		if (c < 0) {
			// The recursion advances past one exhausted stream per call, so several empty streams
			// in a row are skipped in a single read.
			if (currentIndex < streams.length - 1) {
				currentIndex++;
				bytesReadInCurrent = 0;
				return read();
			}
		} else {
			bytesReadInCurrent++;
		}
		return c;
	}

	@Override
	public synchronized void reset() throws IOException {
		// Every underlying stream must support reset; otherwise its reset throws and the chain is
		// left partly rewound.
		for (InputStream s : streams) {
			s.reset();
		}
		bytesReadInCurrent = 0;
		currentIndex = 0;
	}

	@Override
	public synchronized void mark(int readlimit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		// A read that returns 0, as happens when len is 0, neither advances nor counts as the end.
		int c = streams[currentIndex].read(buf, off, len);
		if (c < 0) {
			if (currentIndex < streams.length - 1) {
				currentIndex++;
				bytesReadInCurrent = 0;
				return read(buf, off, len);
			}
		} else {
			bytesReadInCurrent += c;
		}
		return c;
	}

	@Override
	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	public InputStream[] getStreams() {
		return streams;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Skipping is refused, because it would bypass the stream-to-stream advance done in read.
		throw new IOException("unsupported operation: skip");
	}

}
