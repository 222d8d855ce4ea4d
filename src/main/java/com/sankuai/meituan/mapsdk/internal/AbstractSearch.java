/*
 * Search base that logs "RELEASE" and the configured base URL when each instance is built, and
 * fixes the reported source to "meituan".
 */
package com.sankuai.meituan.mapsdk.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapfoundation.logcenter.LogCenter;

abstract class AbstractSearch extends BaseSearch {

    AbstractSearch(@NonNull Context context) {
        super(context);
        LogCenter.log("MTMapSearch " + "release".toUpperCase() + ", baseUrl: " + GlobalConfig.getBaseUrl());
    }

    @Override
    final String getSource() {
        return "meituan";
    }

}
