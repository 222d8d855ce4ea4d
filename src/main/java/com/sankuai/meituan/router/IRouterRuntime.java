/*
 * Supplies the current city id and lets callers listen for city changes.
 */
package com.sankuai.meituan.router;

public interface IRouterRuntime {
    interface OnCityChangeListener {
        void onCityChanged(long currentId);
    }

    long getCityId();

    void addCityChangeListener(OnCityChangeListener listener);
}
