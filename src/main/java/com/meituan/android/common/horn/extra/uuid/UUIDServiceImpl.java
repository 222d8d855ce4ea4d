/*
 * Wraps GetUUID for the UUID service. getCachedUUID loads the self-cached value once under a lock,
 * and a change listener keeps the cached field current afterwards; the other two methods pass
 * straight through to GetUUID.
 */
package com.meituan.android.common.horn.extra.uuid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDChangedListener;
import com.meituan.uuid.UUIDListener;

class UUIDServiceImpl implements IUUIDService {

    /**
     * Registered during the first load; it overwrites cachedUUID whenever the UUID changes, so
     * later cached reads return the new value.
     */
    private final UUIDChangedListener changeListener = new UUIDChangedListener() {
        @Override
        public void notifyChanged(String previousUUID, String nowUUID) {
            cachedUUID = nowUUID;
        }
    };
    private volatile String cachedUUID;
    private volatile boolean uuidLoaded = false;

    @Override
    public String getCachedUUID(@NonNull Context context) {
        // double check
        if (uuidLoaded) {
            return cachedUUID;
        }

        // lock to avoid multi call
        synchronized (this) {
            // Checked again under the lock so only one thread performs the load.
            if (uuidLoaded) {
                return cachedUUID;
            }

            // do loading
            cachedUUID = GetUUID.getInstance().loadUUIDFromSelfCache(context, changeListener);
            // Set after the value is stored, so a thread that sees the flag also sees the UUID. A
            // null result still counts as loaded.
            uuidLoaded = true;
            return cachedUUID;
        }
    }

    @Override
    public void requestUUID(@NonNull Context context, final IUUIDListener listener) {
        GetUUID.getInstance().getUUID(context, new UUIDListener() {
            @Override
            public void notify(Context context, String s) {
                // A null listener is allowed; the result is then dropped.
                if (listener != null) {
                    listener.notify(context, s);
                }
            }
        });
    }

    @Override
    public String getUUID(@NonNull Context context) {
        return GetUUID.getInstance().getUUID(context);
    }

}
