/*
 * Streams a file from disk as an OkHttp request body. It copies the file into the sink in chunks
 * of progressUploadCacheSizeKb kilobytes and reports the cumulative byte count to a Listener as
 * the copy goes. Each writeTo call opens a new source, so a retried request re-reads the file from
 * the start.
 */
package com.sankuai.statictunnel.upload;

import com.sankuai.statictunnel.Tunnel.TunnelConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final Listener listener;

    private final String contentType;
    private final int chunkSize;

    public ProgressRequestBody(String filePath, String contentType,
            TunnelConfig config, Listener listener) {
        this.file = new File(filePath);
        // A null content type is stored as an empty string, so contentType() never passes null to
        // MediaType.parse.
        this.contentType = contentType == null ? "" : contentType;
        // The config value is in kilobytes; for example, 64 gives a 65536-byte chunk.
        this.chunkSize = config.progressUploadCacheSizeKb * 1024;
        this.listener = listener;
    }

    public interface Listener {
        void onProgressUpdate(long total, long current);
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        long uploaded = 0;
        Source source = null;
        try {
            source = Okio.source(file);
            long mark = 0;
            long read;
            // Each read moves at most chunkSize bytes into the sink's buffer, and the flush right
            // after pushes them downstream, so buffered data stays near one chunk.
            while ((read = source.read(sink.buffer(), chunkSize)) != -1) {
                uploaded += read;
                sink.flush();
                // 每累计一个分片或写完整个文件时回调一次进度
                if ((uploaded - mark) >= chunkSize || uploaded == fileLength) {
                    mark = uploaded;
                    if (listener != null) {
                        listener.onProgressUpdate(fileLength, uploaded);
                    }
                }
            }
        } finally {
            // The source is closed even when a read or flush throws.
            Util.closeQuietly(source);
        }
    }
}
