/*
 * Answers environment questions for the SDK: whether the running app's package name is in one of
 * two fixed lists, whether an InfoProvider reports one fixed app id, and whether a network type
 * code is in a small sorted table. The package checks read the name from NaviInit's context and
 * scan the arrays through ListUtils helpers. The network check uses a binary search instead of a
 * scan.
 */
package com.meituan.sankuai.navisdk.utils;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;

import java.util.Arrays;

/**
 * 用于检查是否处于一些特殊的环境下
 */
public class EnvUtils {

    //具体sdk环境检查
    private static final String[] sdkPackages = {
            "com.meituan.sankuai.mtnavisdk"
    };

    //具体包名检查
    private static final String[] sdkAndExamplePackages = {
            "com.meituan.sankuai.mtnavisdk",
            "com.meituan.qcsflutternaviexample"
    };

    //有序数组，供二分查找使用
    private static final int[] networkTypes = {
            16, 17
    };

    public static boolean isSdkPackage() {
        // NaviInit.getContext() is dereferenced directly, so calling this before a context is
        // available throws NullPointerException if it returns null.
        String packageName = NaviInit.getContext().getPackageName();
        for (int i = 0; i < ListUtils.arrayLength(sdkPackages); i++) {
            if (TextUtils.equals(packageName, ListUtils.getArrayElement(sdkPackages, i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSdkOrExamplePackage() {
        String packageName = NaviInit.getContext().getPackageName();
        for (int i = 0; i < ListUtils.arrayLength(sdkAndExamplePackages); i++) {
            if (TextUtils.equals(packageName, ListUtils.getArrayElement(sdkAndExamplePackages, i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpecificApp(InfoProvider infoProvider) {
        // A null provider maps to -1, which never matches, so the call returns false instead of
        // throwing.
        return (infoProvider == null ? -1 : infoProvider.getAppId()) == 614;
    }

    public static boolean isNetworkTypeSupported(int type) {
        // binarySearch only works if networkTypes stays sorted ascending; an entry added out of
        // order could be missed.
        return Arrays.binarySearch(networkTypes, type) >= 0;
    }
}
