/*
 * Accumulates sent and received byte counts into a TrafficRecord, together with headers and
 * detail, and passes the record to MetricsTrafficManager.onTrafficRecord a single time. Every
 * finishing path goes through report(), whose flag turns later calls into no-ops. The streamed
 * flag that the factory chooses decides what finishes the record. Without it, the first response
 * bytes do; with it, only the end or close of the wrapped input stream, a disconnect or an error
 * does.
 */
package com.meituan.metrics.traffic;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Counts one request's bytes and hands its record to the traffic manager once. A call tracker
 * ({@link #create}) is told the whole response at once, so its record is complete with the
 * response bytes or an error; a connection tracker ({@link #createConnectionTracker}) counts the
 * bytes that pass through its streams, so its record is complete when the response stream ends or
 * closes, the connection is dropped, or the call fails.
 */
public final class HttpTracker implements HttpConnectionTracker {

    private final TrafficRecord record;
    private final MetricsTrafficManager manager;
    private final boolean streamed;
    /**
     * Set under the instance lock in report(), so concurrent finishing paths hand the record over
     * only once.
     */
    private boolean reported;

    private HttpTracker(String url, MetricsTrafficManager manager, boolean streamed) {
        this.record = new TrafficRecord(url);
        this.manager = manager;
        this.streamed = streamed;
    }

    public static HttpConnectionTracker create(String url, MetricsTrafficManager manager) {
        return new HttpTracker(url, manager, false);
    }

    public static HttpConnectionTracker createConnectionTracker(String url, MetricsTrafficManager manager) {
        return new HttpTracker(url, manager, true);
    }

    private synchronized void report() {
        if (reported) {
            return;
        }
        reported = true;
        manager.onTrafficRecord(record);
    }

    @Override
    public void onRequest(String dns, Map<String, List<String>> header) {
        // dns is not stored; only the header map is kept.
        record.requestHeaders = header;
    }

    @Override
    public void onResponse(int responseCode, String responseMessage, Map<String, List<String>> header) {
        record.responseHeaders = header;
    }

    @Override
    public void recordDetail(TrafficRecord.Detail detail) {
        record.setDetail(detail);
    }

    @Override
    public InputStream wrapInputStream(InputStream baseStream) {
        // A null stream is passed back as null, and nothing is counted or reported through it.
        if (baseStream == null) {
            return null;
        }
        return new FilterInputStream(baseStream) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                // A negative result means end of stream, which completes a streamed record. Bytes
                // read earlier were already counted, so the record holds all of them when it is
                // reported.
                if (b < 0) {
                    report();
                } else {
                    onResponseBytes(1);
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                int n = super.read(buffer, offset, count);
                if (n < 0) {
                    report();
                } else {
                    onResponseBytes(n);
                }
                return n;
            }

            @Override
            public void close() throws IOException {
                // Closing reports the record even when the body was not read to its end.
                super.close();
                report();
            }
        };
    }

    @Override
    public OutputStream wrapOutputStream(OutputStream baseStream) {
        if (baseStream == null) {
            return null;
        }
        return new FilterOutputStream(baseStream) {
            @Override
            public void write(int b) throws IOException {
                // The byte is counted only after the underlying write returns, so a write that
                // throws adds nothing.
                out.write(b);
                onRequestBytes(1);
            }

            @Override
            public void write(byte[] buffer, int offset, int count) throws IOException {
                out.write(buffer, offset, count);
                onRequestBytes(count);
            }
        };
    }

    @Override
    public synchronized void onRequestBytes(long bytes) {
        record.txBytes += bytes;
    }

    @Override
    public void onResponseBytes(long bytes) {
        synchronized (this) {
            record.rxBytes += bytes;
        }
        // A call tracker is given the whole body in one call, so its first onResponseBytes
        // completes it. A streamed tracker waits for end, close, error or disconnect.
        if (!streamed) {
            report();
        }
    }

    @Override
    public void error(Throwable error) {
        // The error itself is not kept; the record is reported with whatever bytes were counted so
        // far.
        report();
    }

    @Override
    public void disconnect() {
        report();
    }
}
