/*
 * Gzip variant of BaseCompressionAlgorithm. Text is encoded as UTF-8 and gzipped into memory; on
 * the way back it is gunzipped in 1024-byte reads and decoded as UTF-8.
 */
package com.sankuai.saas.biz.push.operation.print.algorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils extends BaseCompressionAlgorithm {
    @Override
    byte[] compressToBytes(String data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gzipOS = new GZIPOutputStream(os);
        gzipOS.write(data.getBytes(StandardCharsets.UTF_8));
        // finish and close must run before toByteArray, or the gzip trailer and buffered deflate
        // output would be missing from the returned bytes.
        gzipOS.finish();
        gzipOS.close();
        return os.toByteArray();
    }

    @Override
    String decompressBytes(byte[] compressedData) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteArrayInputStream is = new ByteArrayInputStream(compressedData);
        // The constructor already reads the gzip header, so input that is not gzip throws here and
        // reaches the caller as an empty string.
        GZIPInputStream gzipIs = new GZIPInputStream(is);
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = gzipIs.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } finally {
            gzipIs.close();
        }
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }
}
