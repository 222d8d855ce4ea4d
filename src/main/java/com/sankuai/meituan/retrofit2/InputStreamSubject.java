/*
 * Wraps an InputStream, passes every call to it, and reports the result of each read to an
 * optional observer. A single-byte read reports 1 or -1. An array read reports the count it
 * returned, which is -1 at the normal end of the stream. If the source throws, the finally block
 * reports -1 because bytesRead still holds its starting value. close closes the source and then
 * notifies the observer, while mark, reset, skip and available pass through without a report.
 */
package com.sankuai.meituan.retrofit2;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

class InputStreamSubject extends InputStream {
    private InputStreamObserver observer = null;
    private InputStream source = null;

    /**
     * 使用者需自行处理线程安全问题
     */
    public InputStreamSubject(InputStream source) {
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        // If source.close throws, onClose is not called.
        source.close();
        if (observer != null) {
            observer.onClose();
        }
    }

    @Override
    public int read() throws IOException {
        int bytesRead = -1;
        try {
            bytesRead = source.read();
        } finally {
            if (observer != null) {
                // A single-byte read returns the byte value, not a count, so 1 is reported for any
                // byte read.
                observer.onRead(-1 == bytesRead ? -1 : 1);
            }
        }

        return bytesRead;
    }

    @Override
    public synchronized void reset() throws IOException {
        source.reset();
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        int bytesRead = -1;
        try {
            bytesRead = source.read(buffer);
        } finally {
            if (observer != null) {
                // At the end of the stream this reports -1, the same value as an error, so the
                // observer also flushes then.
                observer.onRead(bytesRead);
            }
        }

        return bytesRead;
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int bytesRead = -1;
        try {
            bytesRead = source.read(buffer, byteOffset, byteCount);
        } finally {
            if (observer != null) {
                observer.onRead(bytesRead);
            }
        }

        return bytesRead;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    void setObserver(InputStreamObserver observer) {
        this.observer = observer;
    }

    @Override
    public void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes are not reported to the observer, so its totals leave them out.
        return source.skip(byteCount);
    }
}
