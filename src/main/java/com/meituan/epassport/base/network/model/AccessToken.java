/*
 * Holds the token pair of a signed-in account as a plain mutable bean. TokenFetcher saves such an
 * object, taken from a RefreshToken answer, through EPassportPersistUtil.saveAccessToken.
 * Constructors and setters store values as given, without checks. A default-built instance has
 * null tokens and zero lifetimes.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;
import java.io.Serializable;

/**
 * The tokens of a signed-in account: the access token, the refresh token and their lifetimes in seconds.
 */
@Keep
public class AccessToken implements Serializable {
    private String accessToken;
    private String refreshToken;
    /**
     * Zero until set; the class itself never counts it down or compares it with a clock.
     */
    private int expireIn;
    private int refreshIn;

    public AccessToken() {
    }

    public AccessToken(String accessToken, String refreshToken, int expireIn, int refreshIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expireIn = expireIn;
        this.refreshIn = refreshIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public int getRefreshIn() {
        return refreshIn;
    }

    public void setRefreshIn(int refreshIn) {
        this.refreshIn = refreshIn;
    }

}
