/*
 * Static checks on the installed print app: its package version code, whether its service
 * component is present, and version gates that combine the two.
 */
package com.sankuai.erp.print.support.printerapp;

import android.content.Context;

import com.sankuai.erp.print.utils.PrintAppPackageUtils;

public class PrintAppSupportHelper {

    //判断打印App是否支持Serial
    public static boolean isSerialSupported(Context context) {
        return isAppInstalled(context)
                && getAppVersion(context) >= PrintAppVersion.VERSION_2_0_0_0.versionCode;
    }

    /**
     * Differs from isSerialSupported only in the install check: it uses
     * PrintAppPackageUtils.isPrintAppInstalled instead of the service-component check in
     * isAppInstalled.
     */
    public static boolean isV2Ready(Context context) {
        return PrintAppPackageUtils.isPrintAppInstalled()
                && getAppVersion(context) >= PrintAppVersion.VERSION_2_0_0_0.versionCode;
    }

    //判断打印APP的版本是否不低于1.2.0.6
    public static boolean isV12Supported(Context context) {
        return isAppInstalled(context) && getAppVersion(context) >=
                PrintAppVersion.VERSION_1_2_0_6.versionCode;
    }


    public static int getAppVersion(Context context) {
        int versionCode = PrintAppPackageUtils.getPackageVersionCode(context, "com.sankuai.erp.print.app");
        return versionCode;
    }

    /**
     * "Installed" here means the print service component is present; PrintAppManager.destroy uses
     * this same check before unbinding.
     */
    public static boolean isAppInstalled(Context context) {
        return PrintAppPackageUtils.hasPrintServiceComponent(context);
    }
}
