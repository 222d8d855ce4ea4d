/*
 * Collects name-value pairs through Builder and encodes them once, in the constructor, into a byte
 * array. Both contentLength and writeTo use that array, so the reported length always matches the
 * bytes written, and writeTo can run any number of times.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An application/x-www-form-urlencoded body: name-value pairs in the order they were added,
 * written UTF-8 URL-encoded as name=value joined with &amp;.
 */
public final class FormBody implements RequestBody {

    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    private final List<String> names;
    private final List<String> values;
    private final byte[] encoded;

    private FormBody(List<String> names, List<String> values) {
        // The builder's lists are copied, so pairs added to the builder after build leave this
        // body unchanged.
        this.names = Collections.unmodifiableList(new ArrayList<>(names));
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            // Example: add("q", "a b") and add("n", null) encode to "q=a+b&n=", which is 8 bytes.
            // URLEncoder turns a space into '+', and encode turns null into an empty string.
            sb.append(encode(names.get(i))).append('=').append(encode(values.get(i)));
        }
        this.encoded = sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch marks a condition that
            // cannot occur.
            throw new AssertionError(e);
        }
    }

    /** The number of pairs. */
    public int size() {
        return names.size();
    }

    public String name(int index) {
        return names.get(index);
    }

    public String value(int index) {
        return values.get(index);
    }

    @Override
    public String contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        return encoded.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(encoded);
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        public FormBody build() {
            return new FormBody(names, values);
        }
    }
}
