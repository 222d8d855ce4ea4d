package com.dianping.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Both lists hold the same buffers, so every add or remove must touch both. currentSize is their
 * total length.
 */
public class ByteArrayPool {

	/**
	 * buffers in the order they were returned, oldest first
	 */
	private List<byte[]> recentBuffers = new LinkedList<byte[]>();

	/**
	 * the list of buffers, sorted from smallest to largest
	 */
	private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);

	/**
	 * total size of the buffers in bytes
	 */
	private int currentSize = 0;

	private final int sizeLimit;

	/**
	 * compares buffers by increasing size
	 */
	protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {

		@Override
		public int compare(byte[] lhs, byte[] rhs) {
			// Array lengths are non-negative, so this difference cannot overflow.
			return lhs.length - rhs.length;
		}
	};

	public ByteArrayPool(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	private synchronized void trimToSize() {
		while (currentSize > sizeLimit) {
			// Evicts the oldest returned buffer first.
			byte[] buf = recentBuffers.remove(0);
			buffersBySize.remove(buf);
			currentSize -= buf.length;
		}
	}

	/**
	 * return a byte[] whose length is >= len
	 * 
	 * @param len
	 *            minimum length
	 */
	public synchronized byte[] getBuffer(int len) {
		// The list is sorted ascending, so the first match is the smallest buffer that fits.
		for (int i = 0; i < buffersBySize.size(); i++) {
			byte[] buf = buffersBySize.get(i);
			if (buf.length >= len) {
				currentSize -= buf.length;
				buffersBySize.remove(i);
				recentBuffers.remove(buf);
				return buf;
			}
		}
		return new byte[len];
	}

	/**
	 * return byte[] only used by getBuffer(int len).
	 * 
	 * @param buf
	 *            buffer to put back into the pool
	 */
	public synchronized void returnBuffer(byte[] buf) {
		// A buffer over the limit would be evicted at once, so it is dropped here.
		if (buf == null || buf.length > sizeLimit) {
			return;
		}
		recentBuffers.add(buf);
		// The insertion point keeps buffersBySize sorted, and equal sizes land beside each other.
		int pos = Collections.binarySearch(buffersBySize, buf, SIZE_COMPARATOR);
		if (pos < 0) {
			pos = -pos - 1;
		}
		buffersBySize.add(pos, buf);
		currentSize += buf.length;
		trimToSize();
	}

}
