package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The host of the verify pages: switches a verification to another of its verify groups, or
 * opens a page of its own (a web page for type Integer.MAX_VALUE - 3, with "wenview_url").
 */
public interface IVerifyNavigator {
    int TYPE_WEB_PAGE = Integer.MAX_VALUE - 3;

    void switchType(String requestCode, int groupIndex, @Nullable Bundle data);

    void openPage(String requestCode, int type, @Nullable Bundle data);
}
