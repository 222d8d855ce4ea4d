package com.sankuai.meituan.kernel.net.singleton;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.base.IAnalyseInfos;

/**
 * The API analyzer: the device and user that a request is analysed under go along with it, as
 * its uuid and userid parameters, where the app's analyse info knows them and the request does
 * not carry them yet.
 */
public final class ApiAnalyzerSingleton {

    private static final ApiAnalyzerSingleton INSTANCE = new ApiAnalyzerSingleton();

    private ApiAnalyzerSingleton() {
    }

    public static ApiAnalyzerSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * @param url a path with its query, or a whole URL
     */
    public String appendAnalyzeParams(String url, IAnalyseInfos infos) {
        if (TextUtils.isEmpty(url) || infos == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        boolean changed = false;
        String uuid = infos.getUuid();
        if (!TextUtils.isEmpty(uuid) && uri.getQueryParameter("uuid") == null) {
            builder.appendQueryParameter("uuid", uuid);
            changed = true;
        }
        long userId = infos.userId();
        if (userId > 0 && uri.getQueryParameter("userid") == null) {
            builder.appendQueryParameter("userid", String.valueOf(userId));
            changed = true;
        }
        return changed ? builder.build().toString() : url;
    }
}
