/*
 * An input stream whose source comes from the subclass's openSource, opened lazily on the first
 * read, skip or available call, each of which delegates to it. The first IOException from
 * openSource is stored and rethrown by every later call, and reset does not clear it. Marking is
 * reported as supported but mark records nothing, so after reset reading continues from whatever a
 * fresh openSource returns.
 */
package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

public abstract class WrapInputStream extends InputStream {

    private IOException error;
    private InputStream source;

    /**
     * Synchronized so two threads opening at once open the source only once.
     */
    private synchronized InputStream inputStream() throws IOException {
        if (error != null) {
            throw error;
        }
        if (source == null) {
            try {
                source = openSource();
            } catch (IOException e) {
                error = e;
                throw e;
            }
        }
        return source;
    }

    protected abstract InputStream openSource() throws IOException;

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int i) {

    }

    @Override
    public void close() throws IOException {
        // Closing before any read does not open the source just to close it.
        if (source == null) {
            return;
        }
        inputStream().close();
    }

    @Override
    public int read() throws IOException {
        return inputStream().read();
    }

    @Override
    public synchronized void reset() throws IOException {
        // Closes and drops the current source, so the next read calls openSource() again.
        InputStream old = source;
        source = null;
        if (old != null) {
            old.close();
        }
    }

    @Override
    public long skip(long n) throws IOException {
        return inputStream().skip(n);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return inputStream().read(b, off, len);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return inputStream().read(b);
    }

    @Override
    public int available() throws IOException {
        return inputStream().available();
    }
}
