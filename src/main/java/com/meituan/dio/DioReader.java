package com.meituan.dio;

import com.meituan.dio.utils.ConversionUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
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

    /**
     * True when the file opens with the two ints that {@link DioWriter} writes first.
     */
    public static boolean isDioArchive(File file) {
        try {
            return isDioFile(new FileInputStream(file), true);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the stream opens with the two ints that {@link DioWriter} writes first; closes the
     * stream when asked to.
     */
    public static boolean isDioFile(InputStream is, boolean close) {
        byte[] head = new byte[8];
        try {
            new DataInputStream(is).readFully(head);
        } catch (IOException e) {
            return false;
        } finally {
            if (close) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Arrays.equals(Arrays.copyOfRange(head, 0, 4), ConversionUtil.intToBytes(-1624407522, false))
                && Arrays.equals(Arrays.copyOfRange(head, 4, 8), ConversionUtil.intToBytes(-517418248, false));
    }

    /**
     * Whether the reader's file is still a dio archive; with readEntries, also whether its
     * entries can be read.
     */
    public static boolean isValid(DioReader reader, boolean readEntries) {
        if (reader == null || !isDioArchive(reader.file)) {
            return false;
        }
        if (readEntries) {
            try {
                reader.getEntries();
            } catch (RuntimeException e) {
                return false;
            }
        }
        return true;
    }

    public List<DioEntry> getEntries() {
        throw new IllegalStateException("no entries read from " + file);
    }

    public InputStream getInputStream(DioEntry entry) throws IOException {
        throw new IOException("no entries read from " + file);
    }
}
