/*
 * Normalizes relative path strings and registers font files with React Native's font manager, so
 * that text can resolve a family name to a loaded typeface. The path helpers are pure string
 * operations. registerFont reads a file from disk and stores the typeface in the shared
 * ReactFontManager singleton, logging the attempt and any failure.
 */
package com.meituan.android.mrn.utils;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.facebook.react.views.text.ReactFontManager;

import java.io.File;

public final class FontsUtils {
    private static final String TAG = "FontsUtils";

    /**
     * 拼接两个路径
     *
     * @param prefix 前缀
     * @param append 需要加的后缀
     * @return 完整路径
     */
    @Deprecated
    public static String joinPath(String prefix, String append) {
        // An empty suffix becomes "/", so joinPath("a", "") yields "a/". Both "./x" and "../x"
        // become "/x". Any other suffix gets a leading slash if it lacks one.
        if (TextUtils.isEmpty(append)) {
            append = "/";
        } else if (append.startsWith("./")) {
            append = append.substring(1);
        } else if (append.startsWith("../")) {
            append = append.substring(2);
        } else if (!append.startsWith("/")) {
            append = "/" + append;
        }

        if (TextUtils.isEmpty(prefix)) {
            return append;
        }

        // Drops one trailing slash from the prefix, so "a/" and "b" give "a/b" rather than "a//b".
        if (prefix.endsWith("/")) {
            return prefix.substring(0, prefix.length() - 1) + append;
        } else {
            return prefix + append;
        }
    }

    public static String trimRelativePrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Strips just one leading marker, so "../../x" becomes "../x", not "x".
        if (url.startsWith("./")) {
            return url.substring(2);
        } else if (url.startsWith("../")) {
            return url.substring(3);
        } else if (url.startsWith("/")) {
            return url.substring(1);
        }
        return url;
    }

    /**
     * 注册字体
     *
     * @param fontPath 字体资源文件的路径
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void registerFont(final String fontName, final File fontPath) {
        if (TextUtils.isEmpty(fontName) || fontPath == null) {
            return;
        }
        if (fontPath.isFile() && fontPath.exists() && fontPath.canRead()) {
            LoganUtil.logInfo("[FontsUtils@registerFont]",
                    String.format("fontName: %s fontPath: %s", fontName, fontPath.getAbsolutePath()));
            // Any Throwable, including a file that cannot be parsed as a font, is logged and
            // swallowed, so callers never see an exception.
            try {
                Typeface fontTf = Typeface.createFromFile(fontPath);
                ReactFontManager fontManager = ReactFontManager.getInstance();
                if (fontManager != null) {
                    // The typeface is stored under fontName for the style the loaded file reports,
                    // not for every style.
                    fontManager.setTypeface(fontName, fontTf.getStyle(), fontTf);
                }
            } catch (Throwable t) {
                LoganUtil.logError("[FontsUtils@registerFont]", t);
            }
        }
    }
}
