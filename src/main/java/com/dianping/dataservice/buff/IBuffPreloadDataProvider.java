/*
 * Supplies a preloaded MApiResponse for a given MApiRequest, or null when none is available.
 */
package com.dianping.dataservice.buff;

import android.support.annotation.Nullable;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public interface IBuffPreloadDataProvider {

    @Nullable
    MApiResponse getPreloadResponse(MApiRequest request);
}
