/*
 * Abstract response body: subclasses supply the content type, length and input stream, and
 * string() reads the whole stream and decodes it. The deprecated create() loads a stream fully
 * into memory up front. Builder, reached through newBuilder(), keeps the type and length of an
 * existing body but takes a new stream, and its built body closes that original body when closed.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;

/**
 * 通用的响应数据体结构
 */
public abstract class ResponseBody implements Closeable {

    @Deprecated
    public static ResponseBody create(final String contentType, final long contentLength, final InputStream byteStream) throws IOException {
        // The whole stream is read into memory here, so the returned body can be read even after
        // the caller's stream is spent. A null stream gives an empty body.
        Buffer buffer = new Buffer();
        if (byteStream != null) {
            buffer.readFrom(byteStream);
        }
        final ByteArrayInputStream in = new ByteArrayInputStream(buffer.readByteArray());
        buffer.close();
        return new ResponseBody() {

            @Override
            public void close() {
                super.close();
            }

            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // The length is returned as given, not checked against the number of bytes
                // buffered.
                return contentLength;
            }

            @Override
            public InputStream source() {
                return in;
            }
        };
    }

    @Override
    public void close() {
    }

    /**
     * Returns null instead of throwing if reading or decoding fails. The stream is closed
     * afterwards whenever it was obtained, so the body can be read only once.
     */
    public String string() {
        InputStream source = null;
        String result = null;
        try {
            String charsetName = null;

            if (contentType() != null) {
                // "text/plain; charset=ISO-8859-1" decodes as ISO-8859-1, while "application/json"
                // with no charset falls back to UTF-8.
                MediaType mediaType = MediaType.parse(contentType());
                if (mediaType != null && mediaType.charset() != null) {
                    charsetName = mediaType.charset().name();
                }
            }

            if (charsetName == null) {
                charsetName = "UTF-8";
            }

            source = source();

            Buffer buffer = new Buffer();
            buffer.readFrom(source);

            result = new String(buffer.readByteArray(), charsetName);

        } catch (Throwable ignore) {
            // ignore;
        }
        if (source != null) {
            try {
                source.close();
            } catch (Throwable ignore) {
                // ignore;
            }
        }
        return result;
    }

    /**
     * Content-Type for the response body.
     */
    public abstract String contentType();

    /**
     * Content-Length for the response body.
     */
    public abstract long contentLength();

    public abstract InputStream source();

    public static final class Builder {

        private ResponseBody upstream;
        private String contentType;
        private long contentLength;
        private InputStream source;

        public Builder() {
        }

        /**
         * Only the type and length are copied, so the built body's source stays null until
         * setSource() is called.
         */
        Builder(ResponseBody responseBody) {
            this.upstream = responseBody;
            this.contentType = responseBody.contentType();
            this.contentLength = responseBody.contentLength();
        }

        public ResponseBody build() {
            return new ResponseBody() {

                @Override
                public void close() {
                    // Closing the rebuilt body also closes the body it came from, so that body's
                    // resources are not left open.
                    if (Builder.this.upstream != null) {
                        Builder.this.upstream.close();
                    }
                    super.close();
                }

                @Override
                public long contentLength() {
                    return contentLength;
                }

                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public InputStream source() {
                    return source;
                }
            };
        }

        public Builder setContentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setSource(InputStream source) {
            this.source = source;
            return this;
        }
    }

    public Builder newBuilder() {
        return new Builder(this);
    }
}
