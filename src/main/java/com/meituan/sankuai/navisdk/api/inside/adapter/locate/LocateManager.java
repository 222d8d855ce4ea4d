/*
 * Implements ILocateController on top of the pos library's LocateController singleton.
 * registerListener calls startLocate2 and unregisterListener calls stopLocate2, passing every
 * argument through unchanged.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter.locate;

import com.meituan.android.common.pos.ILocateListener;
import com.meituan.android.common.pos.LocateController;

public class LocateManager implements ILocateController {

    /**
     * Created eagerly at class load and exposed only as ILocateController, so callers see just the
     * two interface methods.
     */
    private static final LocateManager instance = new LocateManager();

    public static ILocateController getInstance() {
        return instance;
    }

    @Override
    public void unregisterListener(ILocateListener iLocateListener) {
        LocateController.getInstance().stopLocate2(iLocateListener);
    }

    @Override
    public void registerListener(ILocateListener iLocateListener, int interval, int minDistance) {
        LocateController.getInstance().startLocate2(iLocateListener, interval, minDistance);
    }
}
