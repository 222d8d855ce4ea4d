package com.meituan.android.common.fingerprint.info;

import java.util.List;

/**
 * The hashes of a device's media files, with how many files there are.
 */
public class HashInfoWithNumber {

    public final List<HashInfo> hashInfos;
    public final int number;

    public HashInfoWithNumber(List<HashInfo> hashInfos, int number) {
        this.hashInfos = hashInfos;
        this.number = number;
    }
}
