// Stand-in for the IoT link SDK's payload compressor.
package com.meituan.banma.matrix.wifi.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class DataCompressor {

    private DataCompressor() {
    }

    /** The UTF-8 text gzipped and Base64-encoded (no line breaks); null for null text or when it fails. */
    public static String gzipCompressToBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            try {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                gzip.close();
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
