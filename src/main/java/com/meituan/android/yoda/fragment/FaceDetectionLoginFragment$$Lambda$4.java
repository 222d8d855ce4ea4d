package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that binds a string when it is created. Every later click passes that same string
 * and the view to access$5200.
 */
public final class FaceDetectionLoginFragment$$Lambda$4 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;
    private final String text;

    private FaceDetectionLoginFragment$$Lambda$4(FaceDetectionLoginFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment fragment, String text) {
        return new FaceDetectionLoginFragment$$Lambda$4(fragment, text);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment.access$5200(fragment, text, view);
    }
}
