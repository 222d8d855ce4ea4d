// Stand-in for the Arbiter instrumentation hook: installs one delegating Instrumentation in the app's ActivityThread and chains the added MTInstrumentations in front of the original.
package com.sankuai.meituan.arbiter.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ArbiterHook {

    private static final String TAG = "ArbiterHook";

    private static volatile Instrumentation base;
    private static volatile Instrumentation head;
    private static volatile boolean ready;
    private static volatile boolean debug;

    private ArbiterHook() {
    }

    static Instrumentation getBaseInstrumentation() {
        return base;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void reportError(String key, Throwable t) {
        Log.e(TAG, key, t);
    }

    public static void reportError(String key, Throwable t, Bundle extInfo) {
        Log.e(TAG, key + " " + extInfo, t);
    }

    public static void reportError(Throwable t) {
        Log.e(TAG, "arbiter error", t);
    }

    /**
     * Puts the hook into the ActivityThread. Only the platform's own Instrumentation is replaced;
     * a host's instrumentation subclass (a test runner, for example) is left alone, and the hook
     * then stays not ready.
     */
    public static synchronized void injectInstrumentationHook(Context context) {
        if (ready) {
            return;
        }
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method current = atClass.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            if (thread == null) {
                return;
            }
            Field field = atClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Instrumentation original = (Instrumentation) field.get(thread);
            if (original == null || original.getClass() != Instrumentation.class) {
                return;
            }
            HookInstrumentation hook = new HookInstrumentation();
            copyFields(original, hook);
            base = original;
            field.set(thread, hook);
            ready = true;
        } catch (Throwable t) {
            reportError("injectInstrumentationHook", t);
        }
    }

    private static void copyFields(Instrumentation from, Instrumentation to) throws IllegalAccessException {
        for (Field f : Instrumentation.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            f.set(to, f.get(from));
        }
    }

    /**
     * Puts an instrumentation at the front of the chain; it hands on to the one added before it.
     */
    public static synchronized void addMTInstrumentation(MTInstrumentation instrumentation) {
        if (instrumentation == null) {
            return;
        }
        if (!ready) {
            injectInstrumentationHook(null);
        }
        instrumentation.setNext(head != null ? head : base);
        head = instrumentation;
    }

    /**
     * The front of the chain: what creates activities when the hook is in place. A host that
     * creates activities itself can go through it to get the same activity the app would.
     */
    public static Instrumentation getInstrumentation() {
        return chain();
    }

    private static Instrumentation chain() {
        Instrumentation h = head;
        return h != null ? h : base;
    }

    /**
     * The instrumentation put in the ActivityThread: sends activity creation and the lifecycle
     * calls through the chain.
     */
    private static final class HookInstrumentation extends Instrumentation {
        @Override
        public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            return chain().newActivity(cl, className, intent);
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            chain().callActivityOnCreate(activity, icicle);
        }

        @Override
        public void callActivityOnResume(Activity activity) {
            chain().callActivityOnResume(activity);
        }

        @Override
        public void callActivityOnNewIntent(Activity activity, Intent intent) {
            chain().callActivityOnNewIntent(activity, intent);
        }
    }
}
