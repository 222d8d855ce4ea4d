/*
 * Asks the package manager for this app's own package info and returns "package:versionName". If
 * the lookup throws, it falls back to the bare package name, and a null version name prints as
 * "null".
 */
package com.kwai.video.ksmediaplayerkit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's package and version, as "package:versionName".
 */
public class AppInfoUtils {

    public static String getInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + ":" + info.versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }
}
