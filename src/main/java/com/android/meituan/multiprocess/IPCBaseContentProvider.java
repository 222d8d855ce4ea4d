package com.android.meituan.multiprocess;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A process's door for the other processes (IPCInitializer.registerProvider names its authority):
 * asked by a module's key (ContentResolver.call with METHOD_GET_BINDER), it hands out the binder
 * registered for that module in its process (IPCInitializer.registerService), under KEY_BINDER;
 * none where nothing is registered. It holds no data.
 */
public abstract class IPCBaseContentProvider extends ContentProvider {

    public static final String METHOD_GET_BINDER = "getBinder";
    public static final String KEY_BINDER = "binder";

    /** The process name that this provider's services are registered under. */
    public abstract String getProcessName();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_GET_BINDER.equals(method)) {
            return null;
        }
        IBinder binder = ServiceRegister.getBinder(getProcessName(), arg);
        Bundle result = new Bundle();
        result.putBinder(KEY_BINDER, binder);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
