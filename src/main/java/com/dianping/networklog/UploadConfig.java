package com.dianping.networklog;

/**
 * The shared upload settings the upload tasks send with.
 */
class UploadConfig {
    private static final UploadConfig INSTANCE = new UploadConfig();

    static UploadConfig getInstance() {
        return INSTANCE;
    }
}
