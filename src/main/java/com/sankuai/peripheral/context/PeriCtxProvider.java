/*
 * A ContentProvider that exists only to capture the application Context when Android creates it.
 * That context is kept statically for code such as PlatformUtils, and getAppContext throws until
 * onCreate has run. Every data operation rejects calls with UnsupportedOperationException.
 */
package com.sankuai.peripheral.context;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;
import java.util.Objects;

public class PeriCtxProvider extends ContentProvider {

    /**
     * The application context is stored rather than an Activity context, so holding it statically
     * does not pin a UI component.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        // This throws NullPointerException with this message when called before the provider's
        // onCreate, for example if the provider is not declared in the manifest.
        Objects.requireNonNull(appContext, "This is unreachable! You may have an error CtxProvider config!");
        return appContext;
    }

    /**
     * Finds this process's name by matching its pid in ActivityManager's running process list.
     * Returns null when that list is null or has no match. It is used only for the log line in
     * onCreate.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // getApplicationContext is used so that the stored context lives as long as the
        // application, not the provider.
        appContext = getContext().getApplicationContext();
        Log.i("PeriCtxProvider", appContext + " is initialized in \"" + getCurrentProcessName()
                + "\" process by \"" + getClass().getName() + "\"");

        // Returning true reports a successful creation to the framework.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {

        // This provider serves no data; each CRUD entry point throws.
        throw new UnsupportedOperationException("This is a Context Provider");
    }

    @Override
    public String getType(Uri uri) {

        throw new UnsupportedOperationException("This is a Context Provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        throw new UnsupportedOperationException("This is a Context Provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        throw new UnsupportedOperationException("This is a Context Provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        throw new UnsupportedOperationException("This is a Context Provider");
    }
}
