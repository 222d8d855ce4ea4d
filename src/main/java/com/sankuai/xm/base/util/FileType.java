/*
 * Reads up to 12 leading bytes through FileUtils.openStream and tests them against each image
 * signature in turn. When the content can't be opened or no signature matches, the text after the
 * last dot of the file name decides.
 */
package com.sankuai.xm.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A file's type, as its first bytes tell it for the image formats ("jpg", "png", "gif", "webp",
 * "bmp"), else as its name's extension, lower case; "" when neither tells.
 */
public class FileType {

    public static String getFileType(String pathOrUri) {
        byte[] head = new byte[12];
        int read = 0;
        try (InputStream in = FileUtils.openStream(pathOrUri)) {
            if (in != null) {
                // A single read may return fewer bytes than asked for, so the loop goes on until
                // 12 bytes are read or the stream ends.
                for (int n; read < head.length && (n = in.read(head, read, head.length - read)) > 0; ) {
                    read += n;
                }
            }
        } catch (IOException | RuntimeException e) {
            // A failed read drops any bytes already read, so only the file name decides.
            read = 0;
        }
        if (read >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (read >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        String name = FileUtils.getFileName(pathOrUri);
        int dot = name.lastIndexOf('.');
        // For "a/b.JPEG?x=1" with unreadable content, getFileName drops the query to give
        // "b.JPEG", and the result is "jpeg"; a name without a dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
