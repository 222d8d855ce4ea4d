/*
 * Supplies the user, city and APK hash values that SnifferService.init forwards.
 */
package com.sankuai.meituan.mapfoundation.sniffer;

import androidx.annotation.NonNull;

public interface ISnifferCallback {
    public  @NonNull String getUserId();
    public  String getCityId();
    public  String getApkHash();
}
