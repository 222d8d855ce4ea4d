package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes the clicked view to access$5400 on the captured fragment. It holds no
 * other state.
 */
public final class FaceDetectionLoginFragment$$Lambda$6 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$6(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginFragment$$Lambda$6(fragment);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment.access$5400(fragment, view);
    }
}
