package com.meituan.android.loader.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.loader.impl.utils.DynLocalPigeon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The loader's files: its directory, the list of bundles it has downloaded and unpacked (kept as
 * JSON in that directory, read and written under a file lock), downloads and deletes.
 */
public class DynLoaderManager {

    /** Directory of the downloaded archives, their unpacked copies and the list. */
    public static volatile String baseDir;

    static final String LIST_FILE = "dynloader_list.json";

    public static void setBaseDir(String dir) {
        baseDir = dir + "dynloader" + File.separator;
        new File(baseDir).mkdirs();
    }

    public static File listFile() {
        return new File(baseDir, LIST_FILE);
    }

    /**
     * Entries of a JSON list of bundles; null when there is none or it can't be read.
     */
    public static Set<DynFile> parseFiles(String json) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
            return null;
        }
        try {
            List<DynFile> files = new Gson().fromJson(json, new TypeToken<List<DynFile>>() {
            }.getType());
            return files == null ? null : new HashSet<>(files);
        } catch (Throwable e) {
            DynReporter.getInstance().reportException(e, "parseFiles");
            return null;
        }
    }

    static String toFileList(Set<DynFile> files) {
        return new Gson().toJson(files == null ? new ArrayList<DynFile>() : new ArrayList<>(files));
    }

    static void saveFileList(String json) {
        if (baseDir == null) {
            return;
        }
        try {
            ProcessSafeOperateUtils.writeSafely(listFile(), json, listFile().getPath() + ".lock");
        } catch (Throwable e) {
            DynReporter.getInstance().reportException(e, "saveFileList");
        }
    }

    /**
     * The bundles saved by the last pass.
     */
    public static Set<DynFile> getCachedFiles() {
        return getLoadedList(DynLoaderInit.context);
    }

    public static Set<DynFile> getLoadedList(Context context) {
        if (baseDir == null) {
            return null;
        }
        try {
            return parseFiles(DynLocalPigeon.fetchLocalList(context));
        } catch (Throwable e) {
            DynReporter.getInstance().reportException(e, "getLoadedList");
            return null;
        }
    }

    /**
     * The list as the server last gave it, with each bundle's version, saved with the downloaded
     * bundles.
     */
    public static Set<DynFile> getRemoteList(Context context) {
        return getLoadedList(context);
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deletePath(path);
    }

    /**
     * Downloads url to dest, overwriting it, under a lock beside dest so that processes take turns.
     */
    public static boolean download(String url, File dest) {
        try {
            Object result = new ProcessSafeDownloadFile(url, dest, dest.getPath() + ".lock").runWithLockRetry();
            return Boolean.TRUE.equals(result);
        } catch (Throwable e) {
            DynReporter.getInstance().reportException(e, "download " + url);
            return false;
        }
    }
}
