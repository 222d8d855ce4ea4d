/*
 * Contract for a server reply: its payload, success flag, error code and error message.
 */
package com.sankuai.reco.android.network;

import androidx.annotation.Nullable;

public interface Response<T> {

    @Nullable
    String getErrorMessage();

    int getErrorCode();

    T getData() throws ServerException;

    boolean isSuccessful();

}
