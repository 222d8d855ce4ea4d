package com.meituan.passport;

/**
 * The back-click hook that {@link OnBackExtension} keeps per client.
 */
public class BackClickCompat {

    public interface OnBackClicked {
        /** True when the click is handled and the page stays. */
        boolean onBackClicked();
    }
}
