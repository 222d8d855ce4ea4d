package com.meituan.android.privacy.aop;

/**
 * Marks the stretch of code that handles an activity result. Privacy checks made inside it know
 * they answer the user's own action (a permission or picker screen the user just left).
 */
public final class ActivityResultAOP {

    private static final ThreadLocal<int[]> DEPTH = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private ActivityResultAOP() {
    }

    public static void onActivityResultEnter() {
        DEPTH.get()[0]++;
    }

    public static void onActivityResultExit() {
        int[] depth = DEPTH.get();
        if (depth[0] > 0) {
            depth[0]--;
        }
    }

    /**
     * True while the current thread is handling an activity result.
     */
    public static boolean isInActivityResult() {
        return DEPTH.get()[0] > 0;
    }
}
