/*
 * Shares one Gson instance across the A/B test code; the factory is created lazily under
 * double-checked locking, and Gson's thread safety lets all callers reuse the same object.
 */
package com.sankuai.meituan.abtestv2;

import com.google.gson.Gson;

public class ABTestGsonFactory {
    private static volatile ABTestGsonFactory instance;
    private final Gson gson;

    private ABTestGsonFactory() {
        gson = new Gson();
    }

    public static ABTestGsonFactory getInstance() {
        if (instance == null) {
            synchronized (ABTestGsonFactory.class) {
                if (instance == null) {
                    instance = new ABTestGsonFactory();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

}
