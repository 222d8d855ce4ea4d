// Stand-in for the immersive-bar library's view flag helper: adds system UI visibility flags to a view.
package com.yunxian.immerse.utils;

import android.view.View;

public final class ViewFlagUtils {

    private ViewFlagUtils() {
    }

    /**
     * Adds the given system UI visibility flags to the view's current ones.
     */
    public static void addSystemUiFlags(View view, int flags) {
        if (view != null) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
        }
    }
}
