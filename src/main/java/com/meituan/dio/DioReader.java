package com.meituan.dio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reader side of the dio archive format written by {@link DioWriter}. The archive index and the
 * entries are masked; this build has no unmasking, so opening an archive fails with an
 * IOException, which callers already treat as an unreadable archive.
 */
public class DioReader {

    private final File file;

    public DioReader(File file) throws IOException {
        this.file = file;
        throw new IOException("dio archives can't be read in this build: " + file);
    }

    public List<DioEntry> getEntries() {
        throw new IllegalStateException("no entries read from " + file);
    }

    public InputStream getInputStream(DioEntry entry) throws IOException {
        throw new IOException("no entries read from " + file);
    }
}
