package com.meituan.snare;

/**
 * Watches the process's standard error around a crash.
 */
class StderrWatchDog {

    private static final StderrWatchDog INSTANCE = new StderrWatchDog();

    private StderrWatchDog() {
    }

    static StderrWatchDog getInstance() {
        return INSTANCE;
    }

    /**
     * A crash is on disk: what was printed to standard error before it is flushed out before the
     * process dies.
     */
    void notifyCrash() {
        System.err.flush();
    }
}
