/*
 * Registers and unregisters pos location listeners; registration also passes a reporting interval
 * and a minimum distance.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter.locate;

import com.meituan.android.common.pos.ILocateListener;

/**
 * 封装pos中的LocateController
 */
@Deprecated
public interface ILocateController {
    void unregisterListener(ILocateListener iLocateListener);

    void registerListener(ILocateListener iLocateListener, int interval, int minDistance);
}
