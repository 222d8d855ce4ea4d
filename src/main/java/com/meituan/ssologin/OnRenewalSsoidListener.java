package com.meituan.ssologin;

import com.meituan.ssologin.entity.response.TgcLoginResponse;

/**
 * Result of an ssoid renewal (续期).
 */
public interface OnRenewalSsoidListener {

    void onSuccess(String ssoid, long ssoIdExpireTime, String firstLoginType);

    /** The whole server reply of a successful renewal, after {@link #onSuccess}. */
    void onTgcLoginResponse(TgcLoginResponse response);

    void onFailed(int code, String message);
}
