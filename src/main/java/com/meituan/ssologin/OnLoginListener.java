package com.meituan.ssologin;

/**
 * Result of an account/password login started through {@link SsoLoginAgent}.
 */
public interface OnLoginListener {

    /** @param loginResultJson the LoginResult as JSON */
    void onSuccess(String loginResultJson);

    /** @param message the reason, or null when there is none to show */
    void onFailure(String message);

    /** The login moved to the web page instead (degraded login). */
    void onCancel();
}
