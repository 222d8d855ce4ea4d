/*
 * Holds face verification strategy values (speech mode, timeout in seconds and a retry flag), set
 * through chained setters and read through the interface getters. copyFrom takes all three values
 * from another config, and reset returns them to 0, 0 and false. The default speech mode is 0,
 * which equals MODE_DISABLED, not DEFAULT_MODE.
 */
package com.meituan.android.yoda;

import com.meituan.android.yoda.config.verify.IVerifyStrategyConfig;

/**
 * IVerifyStrategyConfig 的实现类.
 * 便于链式调用
 */
public class YodaVerifyStrategyConfig implements IVerifyStrategyConfig {

    public static final int MODE_DISABLED = 0;
    public static final int MODE_ENABLED = 1;
    public static final int MODE_STRICT = 2;
    public static final int MODE_LOOSE = 3;
    public static final int DEFAULT_MODE = MODE_ENABLED;

    private int speechMode = 0;
    private int timeoutSeconds = 0;
    private boolean retryFaceAuth = false;

    private YodaVerifyStrategyConfig() {
        // Sets the same values the field initializers give, through the same path that reset uses.
        resetFields();
    }

    private void resetFields() {
        speechMode = 0;
        timeoutSeconds = 0;
        retryFaceAuth = false;
    }

    @Override
    public void copyFrom(IVerifyStrategyConfig config) {
        // A null source leaves the current values unchanged rather than resetting them.
        if (config == null) {
            return;
        }
        // Each field is overwritten through its setter, so nothing from the previous state
        // survives a non-null copy.
        setSpeechMode(config.getSpeechMode());
        setTimeoutSeconds(config.getTimeoutSeconds());
        setRetryFaceAuth(config.isRetryFaceAuth());
    }

    public static YodaVerifyStrategyConfig create() {
        return new YodaVerifyStrategyConfig();
    }

    @Override
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    @Override
    public void reset() {
        resetFields();
    }

    @Override
    public boolean isRetryFaceAuth() {
        return retryFaceAuth;
    }

    @Override
    public int getSpeechMode() {
        return speechMode;
    }

    /**
     * Stored as given with no range check, so zero or negative values pass through.
     */
    public YodaVerifyStrategyConfig setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public YodaVerifyStrategyConfig setSpeechMode(int faceVerifySpeechMode) {
        this.speechMode = faceVerifySpeechMode;
        return this;
    }

    public YodaVerifyStrategyConfig setRetryFaceAuth(boolean retryFaceAuth) {
        this.retryFaceAuth = retryFaceAuth;
        return this;
    }
}
