package com.meituan.android.yoda.config.verify;

/**
 * How the face verification behaves: its speech mode, its time limit in seconds (0: none) and
 * whether a failed try may be retried.
 */
public interface IVerifyStrategyConfig {
    void copyFrom(IVerifyStrategyConfig config);

    int getTimeoutSeconds();

    void reset();

    boolean isRetryFaceAuth();

    int getSpeechMode();
}
