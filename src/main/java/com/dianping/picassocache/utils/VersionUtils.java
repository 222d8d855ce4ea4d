package com.dianping.picassocache.utils;

import android.content.Context;

import com.dianping.picassocache.model.InternalJSInfo;
import com.dianping.picassocache.model.JSFileBean;

public class VersionUtils {

    /**
     * A stored file stays valid while the app bundles no file of its name, or while it was stored by this app
     * version or after the bundled files' time record; otherwise the bundled file is newer and replaces it.
     */
    public static boolean isVersionValid(Context context, JSFileBean file) {
        if (!InternalJSInfo.Companion.loadJsInfoMap(context).containsKey(file.getName())) {
            return true;
        }
        return file.getAppVersion() == CommonInfoUtils.getAppVersion(context)
                || file.getTime() >= InternalJSInfo.Companion.loadLastTimeRecord(context);
    }
}
