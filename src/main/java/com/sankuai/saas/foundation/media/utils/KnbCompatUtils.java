/*
 * Recognises paths with the knb-media scheme and turns them into local files or file URIs. getFile
 * checks the scheme through isValid, reads the url query parameter and wraps it in a File.
 * makeKnbMediaToUri builds on getFile and keeps only files that exist.
 */
package com.sankuai.saas.foundation.media.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.log.SaLogger;

import java.io.File;

public class KnbCompatUtils {

    public static final String SCHEMA = "knb-media";
    public static final String URL = "url";

    /**
     * 参数 path
     * 返回null 说明当前参数不是有效的knbMedia schema
     * 返回不为null 则说明是有效schema = knb-media://url?url=xxx
     *
     * @param path knbmedia的url knb-media://url?url=xxx
     * @return 返回localpath的file
     */
    public static File getFile(String path) {
        if (isValid(path)) {
            final Uri uri = Uri.parse(path);
            // getQueryParameter throws on opaque URIs, so a knb-media string without the slashes
            // returns null here instead of reaching it.
            if (!uri.isHierarchical()) {
                return null;
            }
            final String filePath = uri.getQueryParameter(URL);
            if (!TextUtils.isEmpty(filePath)) {
                return new File(filePath);
            }
        }
        return null;
    }

    public static boolean isValid(String path) {
        // Any exception while parsing the path or reading its scheme is logged and treated as not
        // valid.
        try {
            return isValid(Uri.parse(path));
        } catch (Exception e) {
            SaLogger.warnWithThrowable("KnbCompatUtils", "isValid exception", e);
        }
        return false;
    }

    /**
     * 兼容配置的knbmedia的schema : knb-media
     * 转换为uri的 file://
     *
     * @param path knbmedia的url knb-media://url?url=xxx
     * @return uri
     */
    @Nullable
    public static Uri makeKnbMediaToUri(String path) {
        final File file = getFile(path);
        // A path naming a directory or a missing file gives null even when the knb-media URL is
        // well formed.
        if (file != null && file.exists() && file.isFile()) {
            final Uri uri = Uri.fromFile(file);
            return uri;
        }
        return null;
    }

    public static boolean isValid(Uri uri) {
        return TextUtils.equals(uri.getScheme(), SCHEMA);
    }
}
