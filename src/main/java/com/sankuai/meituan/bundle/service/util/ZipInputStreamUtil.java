/*
 * Extracts zip data from a file or a stream into one target file, plus a retrying variant for
 * files. unzipFile and unzipStream both hand a ZipInputStream to extractEntries. extractEntries
 * reports success as a boolean instead of throwing, and it closes the stream when it is done.
 * unzipWithRetry calls unzipFile up to the given number of times and stops at the first success.
 */
package com.sankuai.meituan.bundle.service.util;

import android.text.TextUtils;

import com.sankuai.meituan.bundle.service.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInputStreamUtil {

    public static boolean unzipFile(File file, File dir) {
        try {
            // Any failure to open the file, including a missing file, returns false.
            final ZipInputStream zin = new ZipInputStream(new FileInputStream(file));
            return extractEntries(zin, dir);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean unzipStream(InputStream is, File dir) {
        return extractEntries(new ZipInputStream(is), dir);
    }

    // Every valid file entry is written to the given target file itself
    public static boolean extractEntries(final ZipInputStream zin, File dir) {
        // Null arguments return false, and nothing is closed.
        if (zin == null || dir == null) {
            return false;
        }

        ZipEntry entry;
        BufferedOutputStream bos = null;
        try {
            while ((entry = zin.getNextEntry()) != null) {
                final String name = entry.getName();
                // Entries with an empty name, with "../" anywhere in the name, or with a leading
                // slash are skipped, and reading moves on to the next entry.
                if (!TextUtils.isEmpty(name) && !name.contains("../") && !name.startsWith("/")) {
                    // A directory entry only makes sure dir exists; nothing is written for it.
                    if (entry.isDirectory()) {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        continue;
                    }
                    // Parent directories are created so the target file can be made.
                    if (dir.getParentFile() != null && !dir.getParentFile().exists()) {
                        dir.getParentFile().mkdirs();
                    }

                    // The target is replaced, not appended to. With several file entries each one
                    // overwrites the last, so the last entry written is what remains.
                    if (dir.exists()) {
                        dir.delete();
                    }
                    dir.createNewFile();
                    bos = new BufferedOutputStream(new FileOutputStream(dir));
                    
                    final byte[] buf = new byte[4096];
                    int length;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies one entry.
                    while ((length = zin.read(buf)) != -1) {
                        bos.write(buf, 0, length);
                    }
                    bos.flush();
                    // Closed here so the next entry can reopen the file; the finally block closes
                    // it if a failure left it open.
                    bos.close();
                }
            }

            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                Util.d("unzip IOException:" + e.toString());
            }

            try {
                // Closing the zip stream also closes the file stream or the caller's stream
                // underneath it.
                zin.close();
            } catch (IOException e) {
                Util.d("zin unzip IOException:" + e.toString());
            }
        }
    }

    public static boolean unzipWithRetry(File file, File dir, int retryCount) {
        // A retryCount of 0 or less makes no attempt and returns false; 3 allows up to three
        // attempts.
        final int count = retryCount;
        int retry = 0;
        boolean isUnzip = false;
        while (retry < count) {
            isUnzip = unzipFile(file, dir);
            if (isUnzip) {
                break;
            }
            retry++;
        }
        return isUnzip;
    }
}
