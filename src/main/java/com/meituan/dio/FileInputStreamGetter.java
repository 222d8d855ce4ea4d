/*
 * Opens a new FileInputStream on the stored file at each openStream call, throwing
 * FileNotFoundException when no file was given; callers close each returned stream.
 */
package com.meituan.dio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 保留文件句柄的实现
 */
public class FileInputStreamGetter implements InputStreamGetter {

    protected final File file;

    public FileInputStreamGetter(File file) {
        this.file = file;
    }

    @Override
    public FileInputStream openStream() throws IOException {
        if (file == null) {
            throw new FileNotFoundException();
        }
        return new FileInputStream(file);
    }

    public File getFile() {
        return file;
    }
}
