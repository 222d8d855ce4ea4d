/*
 * No-op base callback for token refresh, with a start, a success that carries a RefreshToken, and
 * two Throwable callbacks for failure and error. All four return false.
 */
package com.meituan.epassport.base.plugins.callbacks;

import com.meituan.epassport.base.network.model.RefreshToken;

public class EPassportTokenRefreshHook {

    public boolean onTokenRefreshStart() {
        return false;
    }

    public boolean onTokenRefreshSuccess(RefreshToken accessToken) {
        return false;
    }

    public boolean onTokenRefreshFailure(Throwable err) {
        return false;
    }

    public boolean onTokenRefreshError(Throwable err) {
        return false;
    }
}
