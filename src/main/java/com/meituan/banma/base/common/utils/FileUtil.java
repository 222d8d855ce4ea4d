package com.meituan.banma.base.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Whether a regular file exists at the path. */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * The whole file in the charset, lines joined with "\n"; null when it cannot be read.
     */
    public static StringBuilder readFile(String path, String charsetName) {
        if (!isFileExists(path)) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName));
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    content.append('\n');
                }
                content.append(line);
                first = false;
            }
            return content;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                    // nothing more to do
                }
            }
        }
    }
}
