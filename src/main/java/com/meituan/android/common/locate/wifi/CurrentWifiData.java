/*
 * Tracks, per MAC, the latest signal strength from Wi-Fi scans and the elapsed-realtime moment it
 * last changed, so callers can ask how long a MAC's reading has stayed the same. setWifiLists
 * rebuilds the map under wifiLock from each scan, and getWifiAge reads it under the same lock; the
 * instance is a lazily built singleton.
 */
package com.meituan.android.common.locate.wifi;

import android.os.SystemClock;
import android.util.LongSparseArray;

import com.meituan.android.common.locate.util.WifiUtils;

import java.util.List;

public final class CurrentWifiData {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CurrentWifiData instance;
    private static final Object lock = new Object();
    private LongSparseArray<CurrentDataItem> lastWifiList = new LongSparseArray<>();
    private final Object wifiLock = new Object();

    public static CurrentWifiData getInstance() {
        if(instance == null) {
            synchronized(lock){
                if(instance == null) {
                    instance = new CurrentWifiData();
                }
            }
        }
        return instance;
    }

    private CurrentWifiData() {

    }

    /**
     * 每个wifi信号强度的变化对应的时刻
     */
    private static class CurrentDataItem {

        //信号强度变化时的时间
        long realTime;
        //信号强度
        int strength;
        //是否初始化信息被附加上去
        boolean isInit;
    }

    /**
     * An empty scan is ignored, so the previous map and its timestamps survive it.
     */
    final void setWifiLists(List<IBaseData> list) {
        if(!list.isEmpty()) {
            synchronized(wifiLock) {
                lastWifiList = updateDataLists(list, lastWifiList);
            }
        }
    }

    public final long getWifiAge(String ssid) {
        long mac = WifiUtils.getMac(ssid);
        synchronized(wifiLock) {
            return getAge(lastWifiList, mac);
        }
    }

    // 根据新的扫描结果生成每个mac的信号强度及其最近一次变化的时刻
    private static LongSparseArray<CurrentDataItem> updateDataLists(List<IBaseData> list, LongSparseArray<CurrentDataItem> lastDataList)
    {
        LongSparseArray<CurrentDataItem> longSparseArray = new LongSparseArray<>();
        long timeStamp = SystemClock.elapsedRealtime();

        // The first non-empty scan only seeds the baseline; afterwards a MAC keeps its old
        // timestamp unless its strength differs or it is newly seen.
        if (lastDataList.size() != 0)
        {
            for(IBaseData item:list){
                long mac = item.getMac();
                CurrentDataItem obj = lastDataList.get(mac);
                if(obj == null) {
                    obj = new CurrentDataItem();
                    obj.strength = item.getStrength();
                    obj.realTime = timeStamp;
                    obj.isInit = true;
                } else if (obj.strength != item.getStrength()) {
                    obj.strength = item.getStrength();
                    obj.realTime = timeStamp;
                    obj.isInit = true;
                }
                // Only MACs in this scan go into the new map, so one absent from it is dropped and
                // later reports age 0.
                longSparseArray.put(mac, obj);
            }
        }
        else
        {
            for(IBaseData item:list){
                CurrentDataItem obj = new CurrentDataItem();
                obj.strength = item.getStrength();
                obj.realTime = timeStamp;
                obj.isInit = false;
                longSparseArray.put(item.getMac(), obj);
            }
        }
        return longSparseArray;
    }

    /**
     * @param oldDataList mac对应的最新信号
     * @param mac 基站或wifi的mac地址
     * @return mac变化了多久
     */
    private static long getAge(LongSparseArray<CurrentDataItem> oldDataList, long mac) {
        // An unknown MAC or an empty map yields 0, the same as a reading that has just changed.
        if (oldDataList == null || oldDataList.size() == 0) {
            return 0;
        }

        CurrentDataItem item = oldDataList.get(mac);
        if (item == null) {
            return 0;
        }

        // Example: a reading that changed at 5000 ms and is queried at 8000 ms gives 3000.
        return SystemClock.elapsedRealtime() - item.realTime;
    }
}
