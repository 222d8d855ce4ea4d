package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.content.Context;

import com.meituan.android.risk.mtretrofit.bean.MtsiInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for reading request bodies before signing, and the verification SDK reached by
 * its class names (absent from an app that does not ship it).
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads the stream to its end; the stream is left open.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Whether the confirm class is present and ready to take over a request its server challenged.
     */
    public static boolean getYodaReady(String confirmClass) {
        Object ready = invokeStatic(confirmClass, "isInterceptReady", new Class[0]);
        return Boolean.TRUE.equals(ready);
    }

    /**
     * The verification SDK's version, or null when it is absent.
     */
    public static String getYodaVersion(String confirmClass) {
        Object version = invokeStatic(confirmClass, "getVersion", new Class[0]);
        return version == null ? null : String.valueOf(version);
    }

    /**
     * Starts the verification that a challenge body names (a native challenge's request code).
     */
    public static void openYoda(Context context, String body, String confirmClass, String listenerClass) {
        MtsiInfo info = MtsiInfo.parse(body);
        if (context == null || info == null || !info.isNativeChallenge()) {
            return;
        }
        try {
            Class<?> listener = Class.forName(listenerClass);
            invokeStatic(confirmClass, "interceptConfirm", new Class[]{Context.class, String.class, listener},
                    context, info.requestCode, null);
        } catch (ClassNotFoundException e) {
            // no verification SDK
        }
    }

    private static Object invokeStatic(String className, String method, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
