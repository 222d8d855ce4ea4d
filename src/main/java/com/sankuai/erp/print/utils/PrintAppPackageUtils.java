/*
 * Locates and inspects the companion print app, identified by PACKAGE_NAME and its service class
 * SERVICE_CLASS_NAME, through PackageManager and ActivityManager. resolveExplicitIntent turns an
 * implicit service intent into an explicit one. hasPrintServiceComponent and isPrintAppInstalled
 * check that the service is declared, and isPrintServiceRunning checks that it is currently
 * running. getPackageVersionCode reads an installed package's version. For a missing package these
 * methods return null, false or -1 rather than throwing.
 */
package com.sankuai.erp.print.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;

public class PrintAppPackageUtils {

    private static final Logger logger = LoggerFactory.getLogger("PrintAppPackageUtils");

    public static final String PACKAGE_NAME = "com.sankuai.erp.print.app";
    public static final String ACTION_PRINTER_SERVICE = "com.sankuai.erp.print.app.PRINTER_SERVICE";
    public static final String SERVICE_CLASS_NAME = "com.sankuai.erp.print.linkedup.AidlService";

    /**
     * 通过Service返回的Intent补齐显式设置（包名、类名）
     */
    public static Intent resolveExplicitIntent(Context context, Intent intent) {
        // Returns a copy of the intent with its component set only when exactly one service
        // resolves. Zero or several matches give null, so an ambiguous intent is not bound to one
        // of the candidates.
        if (context == null || intent == null) {
            return null;
        }

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() == 1) {
            ServiceInfo serviceInfo = resolveInfoList.get(0).serviceInfo;
            String packageName = serviceInfo.packageName;
            String className = serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // Copying leaves the caller's intent unchanged while keeping its action, extras and
            // other fields.
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        } else {
            return null;
        }
    }

    /**
     * 获取安装包的版本号，失败返回-1
     *
     * @param packageName 安装包名
     * @return 安装包的版本号
     */
    public static int getPackageVersionCode(final Context context, final String packageName) {
        if (context == null || StringUtil.isEmpty(packageName)) {
            logger.debug("PrintAppPackageUtils.getPackageVersionCode,packageName:{},context={}", packageName, context);
            return -1;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // A null packageInfo also falls through to -1.
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("PrintAppPackageUtils->getPackageVersionCode失败:packageName:{}", packageName, e);
        }
        return -1;
    }

    /**
     * 打印APP是否安装
     *
     * @return true已安装，false未安装
     */
    public static boolean isPrintAppInstalled() {
        // Uses the context held by AndroidEnvironment, so this reports false while that context is
        // unavailable.
        final Context context = AndroidEnvironment.getContext();
        if (context == null) {
            return false;
        }
        return hasPrintServiceComponent(context);
    }

    public static boolean hasPrintServiceComponent(Context context) {
        if (context == null) {
            return false;
        }
        // Setting both package and component makes the query match only that exact service class.
        // A non-empty result therefore means the app is installed and declares the service,
        // whether or not the service is running.
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME);
        ComponentName componentName = new ComponentName(PACKAGE_NAME, SERVICE_CLASS_NAME);
        intent.setComponent(componentName);

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(intent, 0);
        return !CollectionsUtil.isEmpty(resolveInfoList);
    }

    public static boolean isPrintServiceRunning(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service rather than a capped list. The loop
        // returns on the first entry whose class name and package both match.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (CollectionsUtil.isEmpty(runningServiceInfoList)) {
            return false;
        }
        for (final ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
            final ComponentName componentName = runningServiceInfo.service;
            if (componentName != null && SERVICE_CLASS_NAME.equals(componentName.getClassName()) && PACKAGE_NAME.equals(runningServiceInfo.service.getPackageName())) {
                logger.info("打印服务存在");
                return true;
            }
        }
        logger.info("打印服务不存在!");
        return false;
    }

}
