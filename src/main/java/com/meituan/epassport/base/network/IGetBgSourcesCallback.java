/*
 * Receives a bgSources list or an error from GetBgSourcesRequest.
 */
package com.meituan.epassport.base.network;

import java.util.List;

public interface IGetBgSourcesCallback {


    void onSuccess(List<Integer> bgSources);

    void onError(Throwable throwable);
}
