/*
 * Provides a map function that rewrites the access token inside TokenBaseModel or RefreshToken
 * responses, from relative lifetimes to absolute times. Other responses pass through unchanged.
 */
package com.meituan.epassport.base.rx;

import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;

import rx.functions.Func1;

/**
 * token处理的rx mapper
 */
public class TokenMapper {

    // Turns the relative refresh/expire durations (seconds) into absolute epoch seconds.
    private static void applyTokenTimestamp(AccessToken accessToken) {
        if (accessToken == null) {
            return;
        }
        int refreshIn = accessToken.getRefreshIn();
        int expireIn = accessToken.getExpireIn();
        // Seconds since the epoch, truncated to int. For example, a now of 1,000,000 with
        // refreshIn 3600 and expireIn 7200 gives 1,003,600 and 1,007,200.
        int now = (int) (System.currentTimeMillis() / 1000L);
        accessToken.setRefreshIn(refreshIn + now);
        accessToken.setExpireIn(expireIn + now);
    }

    /**
     * Changes the response in place and returns the same object, so mapping one response twice
     * adds the current time twice.
     */
    private static EPassportApiResponse applyTokenExpiry(EPassportApiResponse response) {
        if (response.getData() instanceof TokenBaseModel) {
            TokenBaseModel model = (TokenBaseModel) response.getData();
            if (model != null) {
                applyTokenTimestamp(model.getAccessToken());
            }
        } else if (response.getData() instanceof RefreshToken) {
            RefreshToken model = (RefreshToken) response.getData();
            if (model != null) {
                applyTokenTimestamp(model.getAccessToken());
            }
        }
        return response;
    }

    /**
     * Generic so it fits a typed map() chain; the response type is left unchanged.
     */
    public static <T> Func1<EPassportApiResponse<T>, EPassportApiResponse<T>> responseMapper() {
        return response -> applyTokenExpiry(response);
    }
}
