package com.meituan.android.mrn.update;

/**
 * Where an installed bundle came from, as its reports name it.
 */
public enum BundleSourceType {
    DOWNLOAD_LOCAL("local"),
    DOWNLOAD_REMOTE("remote"),
    DOWNLOAD_ASYNC_UPDATE("asyncUpdate"),
    DOWNLOAD_TAG_HOMEPAGE("tagHomepage"),
    DOWNLOAD_TAG_OTHER("tagOther"),
    DOWNLOAD_OTHER("other");

    private final String value;

    BundleSourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
