/*
 * Starts a navigation activity described by NavActivityInfo; the result callback may be null when
 * no result is wanted.
 */
package com.meituan.msi.context;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.meituan.msi.bean.NavActivityInfo;

public interface INavActivity {
    void startNavActivity(Intent intent, NavActivityInfo navActivityInfo, @Nullable IActivityResultCallBack iActivityResultCallBack);
}
