/*
 * Static file helpers for the offline ad resources: copying assets, downloading, hashing, reading,
 * writing and unpacking zips. Paths are mostly built by concatenating a directory and a name, so
 * directory arguments need a trailing separator. Copies go through writeStream, which creates
 * missing parent directories and moves data in 8 KB chunks. Helpers report failure as false or
 * null rather than throwing, and some of them also log the error.
 */
package com.soldedor.ad.util;

import android.content.Context;
import android.util.Log;

import com.dianping.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the offline ad resources: the package directory, its meta.json, the downloaded
 * zip files and the templates unpacked from them.
 */
public class MidasFileTool {
    private static final String TAG = "MidasFileTool";

    /**
     * Copies the app asset fileName to dirPath + fileName; false when the asset is absent.
     */
    public static boolean copyFromAssets(String dirPath, String fileName, Context context) {
        // A missing asset and a write error both land in the catch, so the caller sees false
        // either way.
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                // dirPath is concatenated, not joined, e.g. "/data/res/" + "meta.json", so it must
                // end with a separator.
                return writeStream(in, new File(dirPath + fileName));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "copyFromAssets " + fileName + ": " + e);
            return false;
        }
    }

    /**
     * Makes the directory and its parents when missing; true when it is there afterwards.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void deleteDirectory(File dir) {
        FileUtils.deleteRecursively(dir);
    }

    public static void deleteFile(String path) {
        // The result of delete is ignored, so a missing file is not an error.
        new File(path).delete();
    }

    /**
     * Fetches url into the file at path; true when the server answered 200 and the file was written.
     */
    public static boolean download(String url, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                return writeStream(in, new File(path));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "download " + url + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                // The connection is closed on every path: success, bad status or exception.
                connection.disconnect();
            }
        }
    }

    /**
     * The last segment of a path or url, e.g. "static.zip" for "https://host/res/static.zip".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Without a '/', lastIndexOf gives -1 and the whole string is returned; a trailing '/'
        // gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file's SHA-1 in lower-case hex, or null when it can't be read.
     */
    public static String getFileSha1(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(path);
            try {
                // The file is hashed in 8 KB chunks, so it is never held in memory whole.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lower-case hex digits, so the 20-byte SHA-1 yields 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file's text (UTF-8), or null when it can't be read.
     */
    public static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
                // across two reads stays intact.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Unpacks srcDir + zipName into the directory destDir + folder.
     */
    public static boolean unzipFile(String srcDir, String destDir, String zipName, String folder) {
        // Entries go below destDir + folder, each keeping the subpath of its entry name.
        File target = new File(destDir + folder);
        try {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(srcDir + zipName));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Files are written through writeStream, which also creates their parents, so
                    // archives without directory entries still unpack.
                    File file = new File(target, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else if (!writeStream(zip, file)) {
                        // The first failed write stops unpacking and returns false; entries
                        // already unpacked stay on disk.
                        return false;
                    }
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unzipFile " + zipName + ": " + e);
            return false;
        }
    }

    public static boolean writeFile(String path, String content) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                // FileOutputStream truncates an existing file, so the content replaces it rather
                // than being appended.
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies in to file until the end of the stream without closing in; the caller owns in and
     * closes it.
     */
    private static boolean writeStream(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        // A parent directory that can't be made yields false rather than an exception.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
        return true;
    }
}
