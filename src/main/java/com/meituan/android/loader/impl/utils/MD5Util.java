/*
 * Computes lower-case hex MD5 digests of a single file, of the file a link resolves to, or of a
 * whole directory tree. Every public method builds a digest, feeds it through update or updateDir,
 * and hex-encodes the result. Any read failure gives null instead of an exception.
 */
package com.meituan.android.loader.impl.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5 (lower-case hex) of the loader's files; null when a file can't be read.
 */
public class MD5Util {

    /**
     * MD5 of the file's bytes.
     */
    public static String getLocalFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            update(digest, file);
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * MD5 of the file a link points at.
     */
    public static String getRealFileMd5(File file) {
        try {
            // getCanonicalFile resolves links, so the bytes of the target are hashed; failing to
            // resolve gives null.
            return getLocalFileMd5(file.getCanonicalFile());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * MD5 over a directory's files in name order: each file's path below the directory, then its
     * bytes.
     */
    public static String getDirMd5(File dir) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // An empty or unlistable directory contributes no input, so the result is the digest
            // of nothing.
            updateDir(digest, dir, "");
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static void updateDir(MessageDigest digest, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // File ordering compares path names, so the result does not depend on the order listFiles
        // returns.
        Arrays.sort(children);
        for (File child : children) {
            // Paths use "/" at every level, e.g. "lib/a.so", so the same tree gives the same
            // digest wherever it is unpacked; renaming a file changes the digest, while an empty
            // subdirectory adds nothing.
            String path = prefix + child.getName();
            if (child.isDirectory()) {
                updateDir(digest, child, path + "/");
            } else {
                digest.update(path.getBytes("UTF-8"));
                update(digest, child);
            }
        }
    }

    private static void update(MessageDigest digest, File file) throws IOException {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            // read gives -1 at the end of the stream; with a non-empty buffer it never gives 0, so
            // n > 0 ends the loop exactly there.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking and %02x give two digits per byte, e.g. 0x0a becomes "0a", so an MD5 is
            // always 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
