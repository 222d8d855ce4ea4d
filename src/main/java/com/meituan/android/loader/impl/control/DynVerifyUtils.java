/*
 * Checks that a file or directory on disk matches an expected MD5 string, using MD5Util. A regular
 * file passes if either its getLocalFileMd5 or its getRealFileMd5 value equals the expected
 * string. A directory is compared against getDirMd5. Null, missing and empty inputs fail, and
 * every mismatch is logged with both sides.
 */
package com.meituan.android.loader.impl.control;

import android.text.TextUtils;

import com.meituan.android.loader.impl.DynLoaderUtils;
import com.meituan.android.loader.impl.utils.MD5Util;

import java.io.File;

public class DynVerifyUtils {
    public static boolean verifyMd5(String md5, File localFile) {
        if (localFile == null) {
            return false;
        }

        if (!localFile.exists()) {
            return false;
        }

        // An empty or null expected MD5 fails rather than being taken as "no check needed".
        if (TextUtils.isEmpty(md5)) {
            return false;
        }

        if (!localFile.isDirectory()) {
        String localFileMd5 = MD5Util.getLocalFileMd5(localFile);
        String realFileMd5 = MD5Util.getRealFileMd5(localFile);
        // The comparison is case-sensitive String.equals, so the expected value must use the same
        // letter case as MD5Util's output.
        if (md5.equals(localFileMd5) || md5.equals(realFileMd5)) {
            return true;
        } else {
            DynLoaderUtils.logError("啊，localfile 不可用！" +
                    "patchMd5:" + md5 + ", localFileMd5:" + localFileMd5 + ", realFileMd5:" + realFileMd5 + ", localFile:" + localFile.getAbsolutePath());
            return false;
        }
    } else {
        String localFileMd5 = MD5Util.getDirMd5(localFile);
        if (md5.equals(localFileMd5)) {
            return true;
        } else {
            DynLoaderUtils.logError(
                    "啊，assets localfile 不可用！" +
                            "patchMd5:" + md5 + ", localFileMd5:" + localFileMd5 + " localFile:" + localFile.getAbsolutePath());
            return false;
        }

    }
    }
    /**
     * Note the argument order is path then md5, the reverse of verifyMd5; a null path fails before
     * any File is built.
     */
    public static boolean verifyMd5ByPath(String localPath, String md5) {
        if (localPath == null) {
            return false;
        }

        return verifyMd5(md5, new File(localPath));
    }
}
