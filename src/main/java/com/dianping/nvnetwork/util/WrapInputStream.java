/*
 * Opens its real source lazily: reads, skip and available all go through inputStream, which calls
 * the subclass's createDelegate on first use and then reuses that stream. A failed open is stored
 * and rethrown on every later call. reset closes and drops the delegate, so the next read opens a
 * new one.
 */
package com.dianping.nvnetwork.util;

import java.io.IOException;
import java.io.InputStream;

public abstract class WrapInputStream extends InputStream {
    private InputStream delegate;
    /**
     * Once this is set, every call through inputStream throws it; nothing clears it.
     */
    private IOException openError;

    private synchronized InputStream inputStream() throws IOException {
        if (openError != null) {
            throw openError;
        }

        if (delegate == null) {
            try {
                delegate = createDelegate();
            }
            catch (IOException e) {
                openError = e;
                throw e;
            }
        }

        return delegate;
    }

    protected abstract InputStream createDelegate() throws IOException;

    @Override
    public void close() throws IOException {
        // A stream never opened, or dropped by reset, has nothing to close, so close does not
        // create a delegate just to close it.
        if(delegate == null) {
            return;
        }
        inputStream().close();
    }

    @Override
    public int read() throws IOException {
        final InputStream inputStream = inputStream();
        return inputStream.read();
    }

    @Override
    public void mark(int readlimit) {
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void reset() throws IOException {
        final InputStream old = delegate;
        delegate = null;
        if (old != null) {
            old.close();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        final InputStream inputStream = inputStream();
        return inputStream.skip(byteCount);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        final InputStream inputStream = inputStream();
        return inputStream.read(buffer, offset, length);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        final InputStream inputStream = inputStream();
        return inputStream.read(buffer);
    }

    @Override
    public int available() throws IOException {
        final InputStream inputStream = inputStream();
        return inputStream.available();
    }
}
