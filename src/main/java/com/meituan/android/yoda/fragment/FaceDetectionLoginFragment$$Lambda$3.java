package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes the clicked view to access$5000. Each create call builds a new
 * listener object.
 */
public final class FaceDetectionLoginFragment$$Lambda$3 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$3(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginFragment$$Lambda$3(fragment);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment.access$5000(fragment, view);
    }
}
