/*
 * UUID access: a cached read, an asynchronous request through a listener, and a direct fetch.
 */
package com.meituan.android.common.horn.extra.uuid;

import android.content.Context;

public interface IUUIDService {

    String getCachedUUID(Context context);

    void requestUUID(Context context, IUUIDListener listener);


    String getUUID(Context context);

}
