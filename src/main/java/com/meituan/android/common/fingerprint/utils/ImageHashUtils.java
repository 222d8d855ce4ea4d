/*
 * Produces an empty image hash result: computeImageHash ignores its context and always returns an
 * empty HashInfo list paired with the number 0.
 */
package com.meituan.android.common.fingerprint.utils;

import android.content.Context;

import com.meituan.android.common.fingerprint.info.HashInfo;
import com.meituan.android.common.fingerprint.info.HashInfoWithNumber;

import java.util.ArrayList;

public class ImageHashUtils {


    public static HashInfoWithNumber computeImageHash(Context context) {
        ArrayList<HashInfo> hashInfos = new ArrayList<>();
        return new HashInfoWithNumber(hashInfos, 0);
    }
}
