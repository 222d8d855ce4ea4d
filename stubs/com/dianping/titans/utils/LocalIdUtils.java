// Stand-in for the web container's local media ids: a local id is a "knb-media://url?url=<file path>"
// link (the form the app's KnbCompatUtils documents) naming a file on the device.
package com.dianping.titans.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public final class LocalIdUtils {

    private LocalIdUtils() {
    }

    public static boolean isValid(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        Uri uri = Uri.parse(localId);
        return "knb-media".equals(uri.getScheme()) && uri.isHierarchical()
                && !TextUtils.isEmpty(uri.getQueryParameter("url"));
    }

    public static File getFile(String localId, String sceneToken) {
        return isValid(localId) ? new File(Uri.parse(localId).getQueryParameter("url")) : null;
    }

    public static Uri getUri(String localId) {
        File file = getFile(localId, null);
        return file != null && file.isFile() ? Uri.fromFile(file) : null;
    }
}
