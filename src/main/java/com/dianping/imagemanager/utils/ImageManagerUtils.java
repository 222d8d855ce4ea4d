/*
 * Independent static helpers: string-to-ASCII bytes, a main-thread guard, collection copying,
 * Wi-Fi detection, byte-pattern matching, the configured limit, and an http/https check. They
 * share no state, and only getConfiguredLimit reads IMBaseEnvironment.
 */
package com.dianping.imagemanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dianping.imagemanager.base.IMBaseEnvironment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageManagerUtils {

    public static byte[] toAsciiBytes(final String text) {
        try {
            // Characters outside ASCII are replaced by '?' rather than raising an error; a null
            // text throws NullPointerException.
            return text.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII not found!", e);
        }
    }

    public static void checkNotMainThread() {
        final Thread t = Thread.currentThread();
        // Compares the current thread with the main looper's thread and throws when they are the
        // same.
        if (Looper.getMainLooper().getThread() == t) {
            throw new RuntimeException("you can\'t execute this method in UI Thread");
        }
    }

    /**
     * Copy a value collection to a list.
     *
     * @param values the values
     * @return the new list
     */
    public static <T> List<T> copyToList(final Collection<T> values) {
        final List<T> list = new ArrayList<T>(values.size());
        for (final T value : values) {
            list.add(value);
        }
        return list;
    }

    public static boolean isWifiConnected(final Context context) {
        if (context == null) {
            return false;
        }

        boolean isWifiActive = false;
        NetworkInfo network;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        network = connectivity.getActiveNetworkInfo();
        // Only the active network counts: a Wi-Fi link that is not the active network, or no
        // active network at all, gives false.
        if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifiActive = true;
        }
        return isWifiActive;
    }

    public static boolean regionMatchesAt(byte[] source, int sourceStart, byte[] target) {
        if (target == null || source == null) {
            return false;
        }

        final int queryLen = target.length;
        // Example: with source {1,2,3,4} and sourceStart 2, target {3,4} gives 2+2=4, within
        // length 4, and then matches. Target {3,4,5} gives 5 > 4 and returns false at once. An
        // empty target matches whenever sourceStart is at most source.length.
        if (sourceStart + queryLen > source.length) return false;

        for (int i = 0; i < queryLen; i++) {
            if (source[i + sourceStart] == target[i]) {
                continue;
            }

            return false;
        }
        return true;
    }

    /**
     * 获取当前配置的上限值，未配置时返回 0
     */
    public static int getConfiguredLimit() {
        return IMBaseEnvironment.getInstance().limitProvider == null ? 0 :IMBaseEnvironment.getInstance().limitProvider.getLimit();
    }

    /**
     * Check whether it was http or https url
     */
    public static boolean isHttpUrl(String url) {
        return (url != null &&
                (url.startsWith("http://") || url.startsWith("https://")));
    }
}
