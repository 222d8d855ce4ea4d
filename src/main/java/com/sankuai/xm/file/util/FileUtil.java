package com.sankuai.xm.file.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the file module.
 */
public class FileUtil {

    /**
     * Opens the file at path for reading; buffered wraps the stream in a BufferedInputStream.
     */
    public static InputStream openInputStream(String path, boolean buffered) throws IOException {
        InputStream is = new FileInputStream(path);
        return buffered ? new BufferedInputStream(is) : is;
    }
}
