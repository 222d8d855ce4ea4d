/*
 * Gives UI code short access to the navigator singleton's common data, its application context and
 * the cloud business config; each call goes through Navigator.getInstance().
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.horn.HornManager;

/**
 * UI用来与外部的某些通信代码可以放在这里
 */
public class UIAbbr {
    public static Context getAppContext() {
        return Navigator.getInstance().getCommonData().getApplicationContext();
    }

    @NonNull
    public static ICommonData getCommonData() {
        return Navigator.getInstance().getCommonData();
    }

    @NonNull
    public static HornManager.BusinessConfig getBusinessConfig() {
        return Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
    }
}
