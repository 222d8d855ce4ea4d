package com.meituan.android.mrn.config;

import com.meituan.android.mrn.container.IMRNScene;

/**
 * One implementation both decides whether an error is consumed and maps a message string to a
 * numeric code.
 */
public interface IMRNExceptionCallback {

    /**
     * 是否消费
     * @param scene IMRNScene
     * @param mrnErrorType MRNErrorType
     * @return boolean
     */
    boolean onException(IMRNScene scene, MRNErrorType mrnErrorType);

    /**
     * 根据错误信息匹配具体错误码
     * @param s 错误信息
     * @return error code
     */
    int getErrorCode(String s);
}
