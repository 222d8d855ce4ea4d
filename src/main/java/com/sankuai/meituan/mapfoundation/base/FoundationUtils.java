/*
 * Looks up facts about the host app through the Context stored by MapFoundation.init and keeps
 * them in static fields. Package name, version name and signature hash are cached, and an empty
 * field means "not fetched yet". A lookup that fails or runs before init therefore returns "" and
 * is tried again on the next call. The version code is fetched on every call instead.
 */
package com.sankuai.meituan.mapfoundation.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sankuai.meituan.mapfoundation.security.HashUtils;

public final class FoundationUtils {

    private static String versionName = "";
    private static int versionCode;
    private static String packageName = "";
    private static String signatureSha1 = "";

    public static String getVersionName() {

        // Needs getPackageName and MapFoundation.getContext to succeed; a null versionName from
        // the package info also leaves the cache empty, so the next call tries again.
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        String pkgName = getPackageName();
        Context context = MapFoundation.getContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, 0);
                versionName = pkgInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }

    public static String getPackageName() {

        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        Context context = MapFoundation.getContext();
        if (context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取签名信息
     *
     * @return 签名信息
     */
    public static String getSignatureSha1() {
        if (!TextUtils.isEmpty(signatureSha1)) {
            return signatureSha1;
        }
        Context context = MapFoundation.getContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                // Only the first signature is hashed, with "SHA1" and a ":" separator; if the
                // package has no signatures, indexing throws, the exception is caught, and "" is
                // returned.
                signatureSha1 = HashUtils.hash(pkgInfo.signatures[0].toByteArray(),"SHA1",":",true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return signatureSha1;
    }

    public static int getVersionCode() {
        // With no cache check, each call queries PackageManager; on failure the last value found
        // is returned, or 0 if none was ever found.
        String pkgName = getPackageName();
        Context context = MapFoundation.getContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, 0);
                versionCode = pkgInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

}
