package com.meituan.android.yoda.callbacks;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;

/**
 * The answer to a dialog page's check (the image captcha's): onPreVerify runs as the check is
 * sent, then onSuccess or onError with the server's answer.
 */
public interface YodaVerifyCallback extends IRequestListener<YodaResult> {

    /** The check of the verification requestCode is about to be sent. */
    void onPreVerify(String requestCode);
}
