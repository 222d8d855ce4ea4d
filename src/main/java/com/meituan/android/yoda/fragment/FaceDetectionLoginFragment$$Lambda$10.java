package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that passes the clicked view to the fragment's access$5800. It keeps the fragment
 * referenced while the listener lives.
 */
public final class FaceDetectionLoginFragment$$Lambda$10 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$10(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginFragment$$Lambda$10(fragment);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment.access$5800(fragment, view);
    }
}
