/*
 * Callbacks for the cache and data cleaning events of one named business. Each method gets the
 * business name and its configuration, and MapStorageManager forwards each event it receives to
 * the listener registered under that name.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import com.meituan.android.cipstorage.ICIPSStrategyController;

public interface IMapStorageEventListener {
    void onClearCacheStart(String name, ICIPSStrategyController.BusinessConfiguration config);

    void onStorageExceed(String name, ICIPSStrategyController.BusinessConfiguration config, long exceed);

    void onConfigExceed(String name, ICIPSStrategyController.BusinessConfiguration config, long cacheMaxSize, long exceedSize);

    void onClearCacheOver(String name, ICIPSStrategyController.BusinessConfiguration config);

    /**
     * The start and end of expired-cache cleaning both carry the cleaner's triggerTime, which
     * MapStorageManager passes on unchanged.
     */
    void onCleanExpiredCacheStart(String name, ICIPSStrategyController.BusinessConfiguration config, long triggerTime);

    void onClearDataStart(String name, ICIPSStrategyController.BusinessConfiguration config);

    void onCleanExpiredCacheOver(String name, ICIPSStrategyController.BusinessConfiguration config, long triggerTime);

    void onClearDataOver(String name, ICIPSStrategyController.BusinessConfiguration config);

}
