package com.sankuai.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 text for bytes and files. encode and encodeFile give one line with no line breaks;
 * encodeWithFlags takes android.util.Base64 flags.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String encodeWithFlags(byte[] data, int flags) {
        return android.util.Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    /** The file's content as Base64; null when it cannot be read. */
    public static String encodeFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = inputStream.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return encode(offset == data.length ? data : java.util.Arrays.copyOf(data, offset));
        } catch (IOException e) {
            return null;
        }
    }
}
