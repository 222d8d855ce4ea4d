// Stand-in for the old Android framework's internal multipart entity (gone from the platform): an
// Apache HttpEntity that writes its parts as multipart/form-data.
package com.android.internal.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartEntity extends AbstractHttpEntity {
    private final byte[] content;

    /**
     * The multipart body, already encoded, and its boundary.
     */
    public MultipartEntity(byte[] content, String boundary) {
        this.content = content;
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
