/*
 * Checks whether a resource id names a non-empty raw resource in the app context. It opens the
 * file descriptor only to read its length and closes it afterwards.
 */
package com.sankuai.saas.foundation.audio.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.RawRes;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.utils.IOUtils;

public class ResourceUtils {

    private ResourceUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * 判断raw资源是否存在
     * @param resId resource id
     * @return false: not valid raw resource
     */
    public static boolean checkRawResourceExist(@RawRes int resId) {
        // Zero is never a valid Android resource id, so no lookup is made.
        if (resId == 0) {
            return false;
        }
        AssetFileDescriptor fileDescriptor = null;
        Resources resources = SaContext.getContext().getResources();
        try {
            // An unknown id makes this throw, and the catch below turns that into false after
            // logging a warning.
            String typeName = resources.getResourceTypeName(resId);
            // not raw resource so maybe is a path or url
            if (!TextUtils.equals(typeName, "raw")) {
                return false;
            }
            fileDescriptor = resources.openRawResourceFd(resId);
            return fileDescriptor.getLength() != 0;
        } catch (Exception e) {
            SaLogger.warnWithThrowable("ResourceUtils", "checkRawResourceExist exception", e);
            return false;
        } finally {
            // Runs on every exit, including the early returns where no descriptor was opened.
            IOUtils.closeQuietly(fileDescriptor);
        }
    }

}
