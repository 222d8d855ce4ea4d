/*
 * Registers a font family from either a network URL, first downloaded into the CIP storage
 * directory, or a local file path, then passes the file to FontsUtils.registerFont.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.utils.FontsUtils;
import com.meituan.android.mrn.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;

public final class DebugFontsUtils {

    private static final String fontsTag = "FontsUtils";

    public static void loadFont(Context context, String fontFamily, String value) {
        // Any null or empty argument makes the call a no-op.
        if (context == null || TextUtils.isEmpty(fontFamily) || TextUtils.isEmpty(value)) {
            return;
        }

        File fontFile;


        if (URLUtil.isNetworkUrl(value)) {
            // A URL whose path ends in a.ttf is saved as a.ttf; with no path segment nothing is
            // downloaded or registered.
            String fileName = Uri.parse(value).getLastPathSegment();

            if (TextUtils.isEmpty(fileName)) {
                return;
            }

            fontFile = new File(MRNCIPStorageCenter.getStorageDir(context), fileName);

            try {
                NetworkUtils.download(value, fontFile);
            } catch (IOException ex) {
                FLog.e(fontsTag, String.format("下载字体文件 %s 失败", value));
                ex.printStackTrace();
                // On a failed download the font is not registered.
                return;
            }

        } else {
            // Any non-URL value is used as a file path without checking that it exists.
            fontFile = new File(value);
        }

        FontsUtils.registerFont(fontFamily, fontFile);
    }

}
