/*
 * Bundles a FaceDetectionLoginFragment with a HashMap, a String and a File, and when run hands all
 * four to the fragment's static access$5700, so that call can be scheduled as a Runnable.
 */
package com.meituan.android.yoda.fragment;

import java.io.File;
import java.util.HashMap;

public final class FaceDetectionLoginFragment$$Lambda$9 implements Runnable {

    private final FaceDetectionLoginFragment fragment;
    private final HashMap map;
    private final String text;
    private final File file;

    private FaceDetectionLoginFragment$$Lambda$9(FaceDetectionLoginFragment fragment, HashMap map
            , String text, File file) {
        this.fragment = fragment;
        this.map = map;
        this.text = text;
        this.file = file;
    }

    public static Runnable create(FaceDetectionLoginFragment fragment, HashMap map
            , String text, File file) {
        return new FaceDetectionLoginFragment$$Lambda$9(fragment, map, text, file);
    }

    @Override
    public void run() {
        // Arguments keep the order create received them in, and none are checked here, so a null
        // given to create reaches access$5700 unchanged.
        FaceDetectionLoginFragment.access$5700(fragment, map, text, file);
    }
}
