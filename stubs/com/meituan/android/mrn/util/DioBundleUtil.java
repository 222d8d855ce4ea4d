// Stand-in for the MRN engine's helper for files inside a bundle kept as one dio archive (a "file" uri whose path runs through a ".dio" file).
package com.meituan.android.mrn.util;

import android.net.Uri;

import com.meituan.dio.easy.DioFile;

public class DioBundleUtil {

    public static boolean isDioUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null
                && uri.getPath().contains(DioFile.SUFFIX + "/");
    }

    public static DioFile getDioFile(Uri uri) {
        return new DioFile(uri.getPath());
    }
}
