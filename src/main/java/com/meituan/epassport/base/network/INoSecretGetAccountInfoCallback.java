/*
 * Reports success with no payload, or failure as a Throwable.
 */
package com.meituan.epassport.base.network;

public interface INoSecretGetAccountInfoCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
