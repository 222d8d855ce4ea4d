/*
 * Holds an ordered, unmodifiable list of parts, each a body plus optional headers, and writes them
 * between boundary lines. For each part, partHead builds "--boundary", the part's header lines,
 * the Content-Type and Content-Length taken from the body, and a blank line; the body and a CRLF
 * follow. A final "--boundary--" line closes the output. contentLength adds up the same pieces
 * through the same partHead, so the two agree as long as each body reports a stable length.
 * Builder collects the parts and checks the type and that at least one part exists.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A multipart request body (RFC 2046), e.g. multipart/form-data.
 */
public final class MultipartBody implements RequestBody {

    public static final String MIXED = "multipart/mixed";
    public static final String FORM = "multipart/form-data";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHDASH = {'-', '-'};

    private final String boundary;
    private final String type;
    private final List<Part> parts;

    MultipartBody(String boundary, String type, List<Part> parts) {
        this.boundary = boundary;
        this.type = type;
        // The builder's list is copied, so parts added to the builder after build stay out of this
        // body.
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
    }

    public String boundary() {
        return boundary;
    }

    public List<Part> parts() {
        return parts;
    }

    @Override
    public String contentType() {
        return type + "; boundary=" + boundary;
    }

    /**
     * Known only when every part's body knows its length.
     */
    @Override
    public long contentLength() {
        long length = 0;
        for (Part part : parts) {
            long bodyLength = part.body.contentLength();
            // One part of unknown length makes the total unknown, so -1 is returned as soon as
            // such a part is found.
            if (bodyLength == -1) {
                return -1;
            }
            length += partHead(part).length + bodyLength + CRLF.length;
        }
        // Example: boundary "b" and one part whose body is "hi" with no content type. The head
        // lines "--b", "Content-Length: 2" and the blank line take 5 + 19 + 2 = 26 bytes, the body
        // and its CRLF 4 more, and the closing "--b--" plus CRLF 7, for 37 in all.
        return length + DASHDASH.length + boundary.getBytes(UTF_8).length + DASHDASH.length + CRLF.length;
    }

    private byte[] partHead(Part part) {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        try {
            head.write(DASHDASH);
            head.write(boundary.getBytes(UTF_8));
            head.write(CRLF);
            if (part.headers != null) {
                for (Header header : part.headers) {
                    head.write((header.getName() + ": " + header.getValue()).getBytes(UTF_8));
                    head.write(CRLF);
                }
            }
            String contentType = part.body.contentType();
            if (contentType != null) {
                head.write(("Content-Type: " + contentType).getBytes(UTF_8));
                head.write(CRLF);
            }
            long contentLength = part.body.contentLength();
            // A body of unknown length gets no Content-Length line, and the whole body's
            // contentLength then reports -1.
            if (contentLength != -1) {
                head.write(("Content-Length: " + contentLength).getBytes(UTF_8));
                head.write(CRLF);
            }
            head.write(CRLF);
        } catch (IOException e) {
            // Writing to a ByteArrayOutputStream only grows an in-memory array, so the checked
            // IOException does not occur and is turned into an error.
            throw new AssertionError(e);
        }
        return head.toByteArray();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            out.write(partHead(part));
            part.body.writeTo(out);
            out.write(CRLF);
        }
        out.write(DASHDASH);
        out.write(boundary.getBytes(UTF_8));
        out.write(DASHDASH);
        out.write(CRLF);
    }

    public static final class Part {
        final List<Header> headers;
        final RequestBody body;

        private Part(List<Header> headers, RequestBody body) {
            this.headers = headers;
            this.body = body;
        }

        public static Part create(RequestBody body) {
            return create(null, body);
        }

        public static Part create(List<Header> headers, RequestBody body) {
            // A null body is refused here, since contentLength, partHead and writeTo call it for
            // every part.
            if (body == null) {
                throw new NullPointerException("body == null");
            }
            return new Part(headers, body);
        }

        public static Part createFormData(String name, String value) {
            // The value is encoded as UTF-8 bytes with no content type, so the part gets no
            // Content-Type line. A null value fails with NullPointerException inside
            // RequestBodyBuilder.
            return createFormData(name, null, RequestBodyBuilder.build(value, null));
        }

        public static Part createFormData(String name, String filename, RequestBody body) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            // Builds, e.g., form-data; name="avatar"; filename="a.png" for a file part.
            StringBuilder disposition = new StringBuilder("form-data; name=");
            appendQuotedString(disposition, name);
            if (filename != null) {
                disposition.append("; filename=");
                appendQuotedString(disposition, filename);
            }
            List<Header> headers = new ArrayList<>();
            headers.add(new Header("Content-Disposition", disposition.toString()));
            return create(headers, body);
        }

        public RequestBody body() {
            return body;
        }

        public List<Header> headers() {
            return headers;
        }

        /**
         * Quotes the text and percent-escapes CR, LF and the double quote, so the value can
         * neither end the header line nor close the quotes early; e.g. a"b becomes "a%22b".
         */
        private static void appendQuotedString(StringBuilder target, String key) {
            target.append('"');
            for (int i = 0, len = key.length(); i < len; i++) {
                char ch = key.charAt(i);
                switch (ch) {
                    case '\n':
                        target.append("%0A");
                        break;
                    case '\r':
                        target.append("%0D");
                        break;
                    case '"':
                        target.append("%22");
                        break;
                    default:
                        target.append(ch);
                        break;
                }
            }
            target.append('"');
        }
    }

    public static final class Builder {
        private final String boundary;
        private String type = MIXED;
        private final List<Part> parts = new ArrayList<>();

        public Builder() {
            // A random UUID gives a boundary that is unlikely to occur inside any part's bytes.
            this(UUID.randomUUID().toString());
        }

        public Builder(String boundary) {
            this.boundary = boundary;
        }

        public Builder setType(String type) {
            if (type == null || !type.startsWith("multipart/")) {
                throw new IllegalArgumentException("multipart != " + type);
            }
            this.type = type;
            return this;
        }

        public Builder addPart(Part part) {
            if (part == null) {
                throw new NullPointerException("part == null");
            }
            parts.add(part);
            return this;
        }

        public Builder addFormDataPart(String name, String value) {
            return addPart(Part.createFormData(name, value));
        }

        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            return addPart(Part.createFormData(name, filename, body));
        }

        public MultipartBody build() {
            // An empty multipart body is refused, so writeTo always emits at least one part before
            // the closing boundary.
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            return new MultipartBody(boundary, type, parts);
        }
    }
}
