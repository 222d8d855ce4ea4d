/*
 * Checks and unpacks downloaded bundle archives and derives resource names, and routes the
 * loader's log. Unpacking goes into a staging directory that is renamed to its final name only
 * after every entry is written, so the final directory exists only when complete. Debug messages
 * are written only when the loader's debug flag is set; error messages are written every time.
 */
package com.meituan.android.loader.impl;

import android.content.Context;
import android.util.Log;

import com.meituan.android.loader.impl.control.DynVerifyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The loader's helpers: its log, archive checks and unpacking, and resource names.
 */
public class DynLoaderUtils {
    private static final String LIB_PREFIX = "dynloader_lib-";
    private static final String ASSETS_PREFIX = "dynloader_assets-";
    private static final String TEMP_SUFFIX = "_temp.apk";

    /**
     * Written only while DynLoaderInit.debug is true, so release builds stay quiet unless debug is
     * switched on.
     */
    public static void log(String message) {
        if (DynLoaderInit.debug) {
            Log.d(DynLoaderInit.TAG, message);
        }
    }

    /**
     * Unlike log, ignores the debug flag.
     */
    public static void logError(String message) {
        Log.e(DynLoaderInit.TAG, message);
    }

    public static boolean checkMd5(String md5, File file) {
        return DynVerifyUtils.verifyMd5(md5, file);
    }

    /**
     * A bundle is a zip archive with at least one entry.
     */
    public static boolean verifyApk(Context context, String path) {
        // A file that is not a zip raises a ZipException, which is an IOException, so it lands in
        // the catch and gives false; an empty archive opens but gives false too.
        try (ZipFile zip = new ZipFile(path)) {
            return zip.entries().hasMoreElements();
        } catch (IOException e) {
            logError("not a bundle archive: " + path);
            return false;
        }
    }

    /**
     * Unpacks the archive md5_temp.apk into the directory md5 beside it (replacing what was there)
     * and returns that directory. An entry that would land outside it fails the whole archive.
     */
    public static String unzipApkFile(String archivePath, String dir) throws IOException {
        // The unpacked directory is named after the archive: "abc_temp.apk" becomes "abc", while a
        // name without the suffix is used whole, so "abc.zip" becomes "abc.zip".
        String name = new File(archivePath).getName();
        if (name.endsWith(TEMP_SUFFIX)) {
            name = name.substring(0, name.length() - TEMP_SUFFIX.length());
        }
        File target = new File(dir, name);
        // The old copy is removed before unpacking, so a failed unpack leaves neither the old nor
        // a partial copy.
        FileUtils.deleteFile(target);
        File unpacking = new File(dir, name + "_tmp_");
        // Clears staging left over from an earlier interrupted unpack.
        FileUtils.deleteFile(unpacking);
        // The trailing separator keeps a sibling such as "abc_tmp_x" from passing the prefix check
        // below.
        String root = unpacking.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipFile zip = new ZipFile(archivePath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(unpacking, entry.getName());
                // Canonical paths resolve "../" segments, so an entry like "../../x" is caught
                // here before anything is written for it.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the bundle: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries can arrive without their directory entries, so each file's parent is
                // created on demand.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            FileUtils.deleteFile(unpacking);
            throw e;
        }
        // Only a finished unpack is renamed into place; if the rename fails, the staging copy is
        // removed and nothing is left at either name.
        if (!unpacking.renameTo(target)) {
            FileUtils.deleteFile(unpacking);
            throw new IOException("can't move the bundle to " + target);
        }
        return target.getPath();
    }

    /**
     * Expects the resource to start with "dynloader_lib-"; "dynloader_lib-foo" gives "foo", and a
     * string shorter than the prefix throws.
     */
    public static String parseLibName(String resource) {
        return resource.substring(LIB_PREFIX.length());
    }

    /**
     * Same rule with "dynloader_assets-": "dynloader_assets-bar" gives "bar".
     */
    public static String parseAssetName(String resource) {
        return resource.substring(ASSETS_PREFIX.length());
    }
}
