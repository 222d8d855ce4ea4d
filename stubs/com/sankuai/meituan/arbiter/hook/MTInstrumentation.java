// Stand-in for the Arbiter instrumentation chain link: each link may change how activities are created and resumed, then hands on to the next.
package com.sankuai.meituan.arbiter.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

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
}
