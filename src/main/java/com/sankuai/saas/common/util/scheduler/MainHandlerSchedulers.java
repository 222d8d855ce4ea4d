/*
 * Static shortcuts that call the HandlerSchedulers singleton with HandlerType.MAIN, so callers
 * post, delay and remove main-thread runnables without passing a type.
 */
package com.sankuai.saas.common.util.scheduler;

/**
 * 便于使用，不想写类型后面都加(1)
 */
public final class MainHandlerSchedulers {

    public static boolean post(Runnable r) {
        return HandlerSchedulers.getInstance().post(HandlerType.MAIN, r);
    }

    public static boolean postDelayed(final Runnable r, long delayMillis) {
        return HandlerSchedulers.getInstance().postDelayed(HandlerType.MAIN, r, delayMillis);
    }

    /**
     * Removes pending posts of this runnable from the main handler only.
     */
    public static void removeCallbacks(final Runnable r) {
        HandlerSchedulers.getInstance().removeCallbacks(HandlerType.MAIN, r);
    }

}
