package com.dianping.imagemanager.utils.downloadphoto.urlcompleter;

import com.dianping.imagemanager.utils.ImageUri;

/**
 * Completes an image url before it is requested: a scheme-relative url ("//host/path") gets
 * https. Any other url is requested as given.
 */
public class UrlCompletionHelper {

    public static String completeUrl(ImageUri uri, long maxWidth, long maxHeight) {
        String url = uri == null ? null : uri.getUrl();
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
