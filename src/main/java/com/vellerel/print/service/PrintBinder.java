/*
 * Binds a caller's ServiceConnection to a print service by turning an intent into an explicit one
 * and handing it to Context.bindService. The three public bind methods share one flow and differ
 * only in the fixed action they use on VELLEREL devices; elsewhere they resolve the caller's own
 * intent. Each returns false when an argument is null or resolution finds no usable service, and
 * otherwise returns bindService's result. unbindPrintService releases a connection bound here.
 */
package com.vellerel.print.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;

/**
 * Binds a print service. On a VELLEREL device the caller's intent only has to be non-null, because a
 * fixed package and action replace it.
 */
public class PrintBinder {
    private static final String TAG = "PrintBinder";

    /**
     * 绑定打印服务
     */
    public static boolean bindVellerelPrintService(Context context, Intent serviceIntent, ServiceConnection conn, int flags) {

        // All three arguments are checked before any lookup; flags pass through to bindService
        // unchanged.
        if (serviceIntent == null || context == null || conn == null) {
            return false;
        }
        Log.d(TAG, "///  bindVellerelPrintService | packpage = " + context.getPackageName());
        Intent intent;
        // Build.MANUFACTURER is compared ignoring case, so "vellerel" and "VELLEREL" both take the
        // fixed-intent path.
        if ("VELLEREL".equalsIgnoreCase(Build.MANUFACTURER)) {
            // On these devices the caller's intent is not used; this package and action take its
            // place.
            Intent localIntent = new Intent();
            localIntent.setPackage("com.vellerel.print.service");
            localIntent.setAction("com.vellerel.print.service.landiprinterservice");
            intent = resolveServiceIntent(context, localIntent);
        } else {
            intent = resolveServiceIntent(context, serviceIntent);
        }

        // Null means no service answered the intent, or several did and the intent named no
        // package.
        if (intent == null) {
            return false;
        }
        return context.bindService(intent, conn, flags);
    }

    /**
     * 绑定打印服务
     */
    public static boolean bindEscPrintService(Context context, Intent serviceIntent, ServiceConnection conn, int flags) {

        if (serviceIntent == null || context == null || conn == null) {
            return false;
        }
        Log.d(TAG, "///  bindEscPrintService | packpage = " + context.getPackageName());
        Intent intent;
        // Same flow as bindVellerelPrintService; only the fixed action differs.
        if ("VELLEREL".equalsIgnoreCase(Build.MANUFACTURER)) {
            Intent localIntent = new Intent();
            localIntent.setPackage("com.vellerel.print.service");
            localIntent.setAction("com.vellerel.print.service.escprinterservice");
            intent = resolveServiceIntent(context, localIntent);
        } else {
            intent = resolveServiceIntent(context, serviceIntent);
        }

        if (intent == null) {
            return false;
        }
        return context.bindService(intent, conn, flags);
    }

    /**
     * 绑定打印服务
     */
    @Deprecated
    public static boolean bindPrintService(Context context, Intent serviceIntent, ServiceConnection conn, int flags) {

        if (serviceIntent == null || context == null || conn == null) {
            return false;
        }
        Log.d(TAG, "///  bindPrintService | packpage = " + context.getPackageName());
        Intent intent;
        if ("VELLEREL".equalsIgnoreCase(Build.MANUFACTURER)) {
            Intent localIntent = new Intent();
            localIntent.setPackage("com.vellerel.print.service");
            localIntent.setAction("com.vellerel.print.service.Printer");
            intent = resolveServiceIntent(context, localIntent);
        } else {
            intent = resolveServiceIntent(context, serviceIntent);
        }

        if (intent == null) {
            return false;
        }
        return context.bindService(intent, conn, flags);
    }

    /**
     * Returns a copy of the intent that is made explicit when exactly one service matches and
     * carries the caller's package name in the pkgName extra.
     */
    private static Intent resolveServiceIntent(Context context, Intent serviceIntent) {

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> items = pm.queryIntentServices(serviceIntent, 0);
        ComponentName component = null;
        Intent theIntent = null;
        if (items == null || items.size() == 0) {
            return null;
        }

        // Several matches are accepted only when the intent is already limited to one package; the
        // copy then keeps a null component, and the package filter decides which service binds.
        if (items.size() > 1) {
            if (serviceIntent.getPackage() == null) {
                return null;
            }
        } else {
            ServiceInfo si = items.get(0).serviceInfo;
            component = new ComponentName(si.packageName, si.name);
        }
        // Copying leaves the caller's intent untouched.
        theIntent = new Intent(serviceIntent);
        theIntent.setComponent(component);
        // Carries the calling app's own package name, not the service's.
        theIntent.putExtra("pkgName", context.getPackageName());

        return theIntent;
    }

    /**
     * 解绑定打印服务
     */
    @Deprecated
    public static void unbindPrintService(Context context, ServiceConnection conn) {
        // 解绑定
        Log.d(TAG, "\u89e3\u7ed1Service");
        // conn must be one bound earlier; Context.unbindService throws IllegalArgumentException
        // for a connection it does not hold.
        context.unbindService(conn);
    }
}
