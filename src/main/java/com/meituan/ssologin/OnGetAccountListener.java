package com.meituan.ssologin;

/**
 * Result of querying the accounts associated with the logged-in one.
 */
public interface OnGetAccountListener {

    /** @param accountList the account list as the server returned it */
    void onSuccess(Object accountList);

    void onFailed(int code, String message);
}
