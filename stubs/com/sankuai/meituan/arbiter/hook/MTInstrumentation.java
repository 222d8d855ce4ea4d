// Stand-in for the Arbiter instrumentation chain link: each link may change how activities are created and resumed, then hands on to the next.
package com.sankuai.meituan.arbiter.hook;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each override hands the call to getNext() and falls back to the base Instrumentation only when
 * there is none; the execStartActivity forms pass straight through MTInstrumentation links and
 * reach handOn only at the first link that is not one.
 */
public class MTInstrumentation extends Instrumentation {

    private volatile Instrumentation next;

    void setNext(Instrumentation next) {
        this.next = next;
    }

    /**
     * The instrumentation this link hands on to: the next link, or the app's original one.
     */
    public Instrumentation getNext() {
        Instrumentation n = next;
        return n != null ? n : ArbiterHook.getBaseInstrumentation();
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Instrumentation n = getNext();
        return n != null ? n.newActivity(cl, className, intent) : super.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        Instrumentation n = getNext();
        if (n != null) {
            n.callActivityOnCreate(activity, icicle);
        } else {
            super.callActivityOnCreate(activity, icicle);
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        Instrumentation n = getNext();
        if (n != null) {
            n.callActivityOnResume(activity);
        } else {
            super.callActivityOnResume(activity);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        Instrumentation n = getNext();
        if (n != null) {
            n.callActivityOnNewIntent(activity, intent);
        } else {
            super.callActivityOnNewIntent(activity, intent);
        }
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode) {
        return execStartActivity(who, contextThread, token, target, intent, requestCode, null);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        Instrumentation n = getNext();
        if (n instanceof MTInstrumentation) {
            return ((MTInstrumentation) n).execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        return handOn(n, who, intent, options, new Class<?>[]{Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class},
                who, contextThread, token, target, intent, requestCode, options);
    }

    /** Fragment launches go out through their activity, as the platform's Fragment does. */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent, int requestCode) {
        return execStartActivity(who, contextThread, token, target, intent, requestCode, null);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent, int requestCode, Bundle options) {
        return execStartActivity(who, contextThread, token, target != null ? target.getActivity() : null, intent, requestCode, options);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options, UserHandle user) {
        Instrumentation n = getNext();
        if (n instanceof MTInstrumentation) {
            return ((MTInstrumentation) n).execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
        }
        return handOn(n, who, intent, options, new Class<?>[]{Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class, UserHandle.class},
                who, contextThread, token, target, intent, requestCode, options, user);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options, UserHandle user) {
        Instrumentation n = getNext();
        if (n instanceof MTInstrumentation) {
            return ((MTInstrumentation) n).execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
        }
        return handOn(n, who, intent, options, new Class<?>[]{Context.class, IBinder.class, IBinder.class, String.class, Intent.class, int.class, Bundle.class, UserHandle.class},
                who, contextThread, token, target, intent, requestCode, options, user);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options) {
        Instrumentation n = getNext();
        if (n instanceof MTInstrumentation) {
            return ((MTInstrumentation) n).execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }
        return handOn(n, who, intent, options, new Class<?>[]{Context.class, IBinder.class, IBinder.class, String.class, Intent.class, int.class, Bundle.class},
                who, contextThread, token, target, intent, requestCode, options);
    }

    /**
     * Calls the platform's hidden execStartActivity of that form on the next instrumentation; where
     * there is none (or no next), launches plainly from the caller's application context. A failure
     * is logged as "error" for the launch's LogCollector data, which is handed on when it ends.
     */
    private ActivityResult handOn(Instrumentation n, Context who, Intent intent, Bundle options, Class<?>[] types, Object... args) {
        LogCollector.instance().beginExecStartActivity();
        try {
            Method m = null;
            if (n != null) {
                try {
                    m = Instrumentation.class.getDeclaredMethod("execStartActivity", types);
                    m.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    m = null;
                }
            }
            if (m != null) {
                return (ActivityResult) m.invoke(n, args);
            }
            // In this fallback the stub starts the activity from the application context with
            // FLAG_ACTIVITY_NEW_TASK and returns null, so target, token and requestCode are
            // ignored and no result comes back to the caller.
            Intent plain = new Intent(intent);
            plain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            who.getApplicationContext().startActivity(plain, options);
            return null;
        } catch (InvocationTargetException e) {
            LogCollector.instance().addLogForExecStartActivity("error", e.getCause());
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException | RuntimeException e) {
            LogCollector.instance().addLogForExecStartActivity("error", e);
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            LogCollector.instance().endExecStartActivity();
        }
    }
}
