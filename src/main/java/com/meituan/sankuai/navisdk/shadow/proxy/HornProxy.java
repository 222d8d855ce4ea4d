/*
 * Routes remote-config calls to the Horn library using AppProxy's stored context. It adapts Horn's
 * change callback to HornProxyCallBack, so callers deal only with the proxy types.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.HashMap;

@Keep
public class HornProxy {
    public static void debug(String horn, boolean debug) {
        Horn.debug(AppProxy.getContext(), horn, debug);
    }

    public static void debug(boolean debug) {
        Horn.debug(AppProxy.getContext(), debug);
    }

    public static String accessCache(String horn) {
        return Horn.accessCache(horn);
    }

    public static void register(String horn, HornProxyCallBack callBack, final HashMap<String, Object> options) {
        // Each register call creates a new adapter that passes the changed flag and content
        // through unchanged; options go to Horn as given.
        Horn.register(horn, new HornCallback() {
            @Override
            public void onChanged(boolean changed, String content) {
                callBack.onChanged(changed, content);
            }
        }, options);
    }

    @Keep
    public interface HornProxyCallBack {
        void onChanged(boolean changed, String content);
    }
}
