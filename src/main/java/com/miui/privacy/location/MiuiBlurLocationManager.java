package com.miui.privacy.location;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.android.internal.app.IMessenger;

import java.lang.reflect.Method;

/**
 * Asks a content provider for the location state and passes the answer to an observer through a
 * binder callback.
 */
public class MiuiBlurLocationManager {
    public static final int STATE_ENABLED = 1;
    public static final int STATE_DISABLED = 0;
    public static final int STATE_UNKNOWN = 0;

    public static final int ERROR_NOT_FOUND = -1;
    public static final int ERROR_DENIED = -2;
    public static final int ERROR_TIMEOUT = -3;
    /**
     * reported when the location state query is not supported on this system.
     */
    public static final int ERROR_NOT_SUPPORTED = -4;

    private static final String TAG = "MiuiBlurLocationManager";
    private static final String QUERY_METHOD = "queryLocationState";
    private static final String KEY_LONGITUDE = "key_longitude";
    private static final String KEY_LATITUDE = "key_latitude";
    private static final String KEY_ACCURACY = "key_accuracy";
    private static final String KEY_CALLBACK = "callback";
    private static final Uri CONTENT_URI = Uri.parse("content://com.lbe.security.miui.autostartmgr");
    private static boolean sBlurLocationSupported = false;

    static {
        // Reads the system property through reflection. A missing property gives 0, and any
        // reflection failure leaves support false, so every query then reports
        // ERROR_NOT_SUPPORTED.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("getInt", String.class, int.class);
            int versionSdk = (Integer) method.invoke(clazz, "ro.miui.ui.version.code", 0);
            sBlurLocationSupported = versionSdk >= 11;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BlurLocationObserver {
        public void onStateReceived(int result, double latitude, double longitude, int accuracy);
    }

    /**
     * do query of location state.
     * @param context    used to reach the content provider; nothing happens if it is null.
     * @param observer   receives the location state; may be null.
     */
    public static void queryLocationState(Context context, BlurLocationObserver observer) {
        // A null context returns without ever calling the observer.
        if (context == null) {
            return;
        }

        if (!sBlurLocationSupported) {
            if (observer != null) {
                // Latitude, longitude and accuracy are -1 whenever no real answer exists.
                observer.onStateReceived(ERROR_NOT_SUPPORTED, -1, -1, -1);
            }
            return;
        }

        final ContentResolver contentResolver = context.getContentResolver();
        Bundle args = new Bundle();
        if (observer != null) {
            final BlurLocationObserver locationListener = observer;
            // The observer is wrapped in an IMessenger binder so the provider can answer later.
            // msg.arg1 carries the result code and the Bundle carries the coordinates; each value
            // defaults to -1 when absent.
            args.putBinder(KEY_CALLBACK, new IMessenger.Stub() {
                @Override
                public void send(Message msg) {
                    Bundle data = msg.getData();
                    double latitude = data.getDouble(KEY_LATITUDE, -1);
                    double longitude = data.getDouble(KEY_LONGITUDE, -1);
                    int accuracy = data.getInt(KEY_ACCURACY, -1);
                    locationListener.onStateReceived(msg.arg1, latitude, longitude, accuracy);
                }
            }.asBinder());
        }
        // Without an observer the call is still made, but the result goes nowhere. Any exception
        // from the provider is reported as ERROR_NOT_SUPPORTED.
        try {
            contentResolver.call(CONTENT_URI, QUERY_METHOD, null, args);
        } catch (Exception ex) {
            Log.e(TAG, "operation not support!", ex);
            if (observer != null) {
                observer.onStateReceived(ERROR_NOT_SUPPORTED, -1, -1, -1);
            }
        }
    }

}
