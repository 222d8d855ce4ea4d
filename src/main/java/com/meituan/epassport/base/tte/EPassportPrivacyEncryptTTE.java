/*
 * Lazily builds one process-wide holder around a TTE instance and uses it to encrypt privacy
 * fields into strings. getInstance uses double-checked locking, so the constructor runs once. The
 * TTE configuration, including the environment taken from EPassportEnv's port, is therefore fixed
 * when the first caller arrives and is not read again. encrypt turns the text into bytes and
 * returns the TTE result, or "" when the text is empty or encryption throws.
 */
package com.meituan.epassport.base.tte;

import android.text.TextUtils;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.EPassportEnv;
import com.meituan.epassport.base.utils.LogUtils;
import com.sankuai.meituan.tte.TTE;

public class EPassportPrivacyEncryptTTE {

    private static final String TAG = "EpPrivacyEncryptTTE";
    /**
     * Declared volatile so that a thread that sees a non-null instance also sees its fully
     * initialised tte field, which double-checked locking depends on.
     */
    private static volatile EPassportPrivacyEncryptTTE instance;

    private TTE tte;

    public static EPassportPrivacyEncryptTTE getInstance() {
        if (instance == null) {
            synchronized (EPassportPrivacyEncryptTTE.class) {
                if (instance == null) {
                    instance = new EPassportPrivacyEncryptTTE();
                }
            }
        }
        return instance;
    }

    private EPassportPrivacyEncryptTTE() {
        initTTE();
    }

    /**
     * 初始化 TTE 实例
     */
    private void initTTE() {
        // 4 为线上环境
        TTE.Env env = EPassportEnv.INSTANCE.getPort() == 4 ? TTE.Env.PROD : TTE.Env.TEST;
        // 构建一个TTE实例
        tte = TTE.create(EPassportSdkManager.getContext(),
                TTE.Config.builder()
                        .setEnv(env)
                        .setCipherSuite(TTE.CipherSuite.FIPS)
                        .setBizName("epassport-sdk")
                        .build());
    }

    /**
     * 隐私字段使用 TTE 加密
     */
    public String encrypt(String text) {
        String result = "";
        // Null or empty input returns "" without touching tte. Any exception from tte.encrypt also
        // yields "".
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            // getBytes() without an argument uses the platform default charset, so the bytes that
            // get encrypted depend on that setting.
            result = tte.encrypt(text.getBytes());
        } catch (Exception e1) {
            LogUtils.error(TAG, e1);
        }
        return result;
    }
}
