/*
 * Captures a FaceDetectionLoginFragment and a List at creation and, when run, passes both to the
 * fragment's static access$4900, so that call is deferred until the Runnable executes.
 */
package com.meituan.android.yoda.fragment;

import java.util.List;

public final class FaceDetectionLoginFragment$$Lambda$12 implements Runnable {

    private final FaceDetectionLoginFragment fragment;
    private final List list;

    private FaceDetectionLoginFragment$$Lambda$12(FaceDetectionLoginFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    public static Runnable create(FaceDetectionLoginFragment fragment, List list) {
        return new FaceDetectionLoginFragment$$Lambda$12(fragment, list);
    }

    @Override
    public void run() {
        // The list is the same reference given to create, so changes made to it before run are
        // what access$4900 receives.
        FaceDetectionLoginFragment.access$4900(fragment, list);
    }
}
