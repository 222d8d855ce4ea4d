package com.dianping.codelog.Utils;

/**
 * Told whether an upload handed to {@link UploadUtils#upload} was taken.
 */
public interface UploadListener {

    void onSuccess();

    void onFail();
}
