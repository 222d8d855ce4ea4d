// Stand-in for the device-id SDK, whose id would come from a backend: a random id made once on this
// device and kept in shared preferences.
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GetUUID {
    private static final String PREFS = "device_uuid";
    private static final String KEY = "uuid";
    private static final GetUUID INSTANCE = new GetUUID();

    private final List<UUIDListener> listeners = new CopyOnWriteArrayList<>();
    private final List<UUIDChangedListener> changedListeners = new CopyOnWriteArrayList<>();
    private volatile String uuid;

    private GetUUID() {
    }

    public static GetUUID getInstance() {
        return INSTANCE;
    }

    /**
     * The stored id, or "" when none has been made yet.
     */
    public String loadUUIDFromSelfCache(Context context, UUIDChangedListener listener) {
        if (listener != null) {
            registerUUIDChangedListener(listener);
        }
        if (uuid != null) {
            return uuid;
        }
        if (context == null) {
            return "";
        }
        String stored = prefs(context).getString(KEY, "");
        if (!stored.isEmpty()) {
            uuid = stored;
        }
        return stored;
    }

    /**
     * The id, made and stored first if needed; listener, when given, is told it too.
     */
    public synchronized String getSyncUUID(Context context, UUIDListener listener) {
        String id = loadUUIDFromSelfCache(context, null);
        if (id.isEmpty() && context != null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            prefs(context).edit().putString(KEY, id).apply();
            uuid = id;
            for (UUIDChangedListener changed : changedListeners) {
                changed.notifyChanged("", id);
            }
            for (UUIDListener registered : listeners) {
                registered.notify(context, id);
            }
        }
        if (listener != null) {
            listener.notify(context, id);
        }
        return id;
    }

    public String getUUID(Context context) {
        return getSyncUUID(context, null);
    }

    public void getUUID(Context context, UUIDListener listener) {
        getSyncUUID(context, listener);
    }

    public void registerUUIDListener(UUIDListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterUUIDListener(UUIDListener listener) {
        listeners.remove(listener);
    }

    public void registerUUIDChangedListener(UUIDChangedListener listener) {
        if (listener != null) {
            changedListeners.add(listener);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
