/*
 * Wraps the AccessToken of a refresh answer; TokenFetcher saves it only when this wrapper and its
 * token are both non-null.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;
import java.io.Serializable;

/**
 * Answer to a token refresh: the new tokens.
 */
@Keep
public class RefreshToken implements Serializable {
    private AccessToken accessToken;

    public RefreshToken() {
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

}
