package com.meituan.ssologin;

/**
 * Result of switching to another associated account.
 */
public interface OnChangeAccountListenter {

    /** @param loginResultJson the LoginResult of the new account as JSON */
    void onSuccess(String loginResultJson);

    void onFailed(int code, String message);
}
