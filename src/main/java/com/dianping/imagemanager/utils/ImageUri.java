package com.dianping.imagemanager.utils;

/**
 * An image address as a request gives it: a network url, a file:// uri or a plain file path.
 */
public class ImageUri {
    private static final String FILE_SCHEME = "file://";

    private final String url;

    public ImageUri(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The local path: a file:// uri without its scheme, anything else as given.
     */
    public String getPath() {
        if (url != null && url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
