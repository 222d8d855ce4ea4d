/*
 * Static factories that each return an anonymous RequestBody. String bodies are encoded to bytes
 * up front, byte bodies write their array as given, and file bodies read the file afresh on every
 * writeTo, reporting progress as they go.
 */
package com.sankuai.meituan.retrofit2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Builds {@link RequestBody} instances from strings, bytes and files.
 */
public final class RequestBodyBuilder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private RequestBodyBuilder() {
    }

    /**
     * Reports (bytes written, total bytes) while a file body is written.
     */
    public interface FileTransferCallbacks {
        void onProgressUpdate(long transferred, long total);
    }

    /**
     * The string is encoded with the charset of contentType, or UTF-8 when it names none.
     */
    public static RequestBody build(String content, String contentType) {
        // Example: contentType "text/plain; charset=ISO-8859-1" encodes "é" as 1 byte, while a
        // null or charset-less content type uses UTF-8 and gives 2 bytes. An unsupported charset
        // name also falls back to UTF-8, and a null content throws NullPointerException.
        Charset charset = UTF_8;
        MediaType mediaType = MediaType.parse(contentType);
        if (mediaType != null && mediaType.charset() != null) {
            charset = mediaType.charset();
        }
        return build(content.getBytes(charset), contentType);
    }

    public static RequestBody build(final byte[] content, final String contentType) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // The array is held by reference, so changing it after build changes both what is
                // sent and the length reported.
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }
        };
    }

    public static RequestBody build(File file, String contentType) {
        return build(file, contentType, null);
    }

    /**
     * The file is read when the body is written; callbacks, when given, hear of each chunk.
     */
    public static RequestBody build(final File file, final String contentType, final FileTransferCallbacks callbacks) {
        if (file == null) {
            throw new NullPointerException("file == null");
        }
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Read from the file system on each call; for a missing file, File.length reports
                // 0.
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                long total = file.length();
                long transferred = 0;
                // The file is copied in 8192-byte chunks. For example, if every read fills the
                // buffer, a 20000-byte file reports (8192, 20000), (16384, 20000) and (20000,
                // 20000).
                byte[] buffer = new byte[8192];
                // try-with-resources closes the file even when writing to out fails.
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        transferred += read;
                        if (callbacks != null) {
                            callbacks.onProgressUpdate(transferred, total);
                        }
                    }
                }
            }
        };
    }
}
