// Stand-in for the device-badge SDK: keeps the app's identity source and options; no badge service is reached.
package com.meituan.android.common.badge;

import android.app.Application;

public final class BadgeEngine {

    private static volatile Application application;
    private static volatile BadgeProducer producer;
    private static volatile Strategy strategy;

    private BadgeEngine() {
    }

    public static void init(Application app, BadgeProducer badgeProducer, Strategy badgeStrategy) {
        application = app;
        producer = badgeProducer;
        strategy = badgeStrategy;
    }

    public static BadgeProducer getProducer() {
        return producer;
    }

    public static Strategy getStrategy() {
        return strategy;
    }
}
