/*
 * Sends a typed captcha code to the verify endpoint as the "captchacode" parameter, with type id 1
 * and the given url; the response goes to the callback inherited from BaseCaller.
 */
package com.meituan.android.yoda.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.util.HashMap;

/**
 * 验证验证码的调用类
 */
public final class CaptchaVerifyCaller extends BaseCaller {
    private static final String TAG = "CaptchaVerifyCaller";
    private String captchaCode;
    private String url;

    public CaptchaVerifyCaller(FragmentActivity context,IRequestListener<YodaResult> listener,String captchaCode, String url) {
        super(context,listener);
        this.captchaCode = captchaCode;
        this.url = url;
    }

    @Override
    public void call(String uuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("captchacode", captchaCode);
        NetworkHelper.getInstance().verify(TAG, 1, url, uuid, "0", params, callback);
    }



    /**
     * pageUrl is not used; this sends exactly the same request as call(uuid).
     */
    @Override
    public void call(String pageUrl, String uuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("captchacode", captchaCode);
        NetworkHelper.getInstance().verify(TAG, 1, url, uuid, "0", params, callback);
    }
}
