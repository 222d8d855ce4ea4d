/*
 * Streams one part of a file as an HTTP request body. writeTo opens the file, skips to the part's
 * offset, and copies up to contentLength bytes to the output in 1 KB chunks, closing the file
 * afterwards. The reported length and media type are the constructor's values, and fileLength is
 * read once at construction.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.utils.MssLog;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultiPartRequestBody implements RequestBody {
    private static final String TAG = "MultiPartRequestBody";

    private final File file;
    private final long contentLength;
    private final String mediaType;
    private final long fileLength;
    private final int partIndex;
    private final long partLength;

    public MultiPartRequestBody(File file, long contentLength, String mediaType, int partIndex, long partLength) {
        this.file = file;
        this.contentLength = contentLength;
        this.mediaType = mediaType;
        this.fileLength = file.length();
        this.partIndex = partIndex;
        this.partLength = partLength;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            MssLog.logDebug(TAG, "partIndex:" + partIndex + ";partLength:" + partLength);
            // Parts are 1-based, and the offset is computed in long arithmetic; for example, part
            // 3 with partLength 10 starts at byte 20. end is only logged, because the copy is
            // bounded by contentLength.
            long start = (partIndex - 1) * partLength;
            long end = Math.min(start + partLength, fileLength);
            MssLog.logDebug(TAG, "start:" + start + ";end:" + end + ";length:" + fileLength);
            input.skip(start);
            int count = 0;
            byte[] data = new byte[1024];
            do {
                // Each read is capped at the bytes still owed. The loop ends after contentLength bytes
                // or at end of stream.
                int read = input.read(data, 0, (int) Math.min(data.length, contentLength - count));
                // A read that asks for zero bytes also returns 0 here, so contentLength 0 writes
                // nothing and ends the loop.
                if (read <= 0) {
                    break;
                }
                out.write(data, 0, read);
                count += read;
            } while (count != contentLength);
        } finally {
            input.close();
        }
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public String contentType() {
        return mediaType;
    }
}
