package com.meituan.android.downloadmanager.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Where downloads are saved: a name that is an absolute path is used as it is; otherwise the file
 * goes into the app's download folder, named by the name or else by the url's last segment.
 */
public final class DownloadUtils {

    private static final String DIR = "downloads";

    private static volatile File downloadDir;

    private DownloadUtils() {
    }

    public static void init(Context context) {
        if (context != null) {
            downloadDir = new File(context.getFilesDir(), DIR);
        }
    }

    public static String getDefaultFilePath(Context context, String name) {
        if (!TextUtils.isEmpty(name) && new File(name).isAbsolute()) {
            return name;
        }
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        return new File(new File(context.getFilesDir(), DIR), name).getAbsolutePath();
    }

    public static String getFilePath(String url, String name) {
        if (!TextUtils.isEmpty(name) && new File(name).isAbsolute()) {
            return name;
        }
        String fileName = name;
        if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url)) {
            fileName = Uri.parse(url).getLastPathSegment();
            if (fileName != null) {
                fileName = new File(fileName).getName();
                if (".".equals(fileName) || "..".equals(fileName)) {
                    fileName = null;
                }
            }
        }
        File dir = downloadDir;
        if (dir == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
