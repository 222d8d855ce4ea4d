/*
 * Keeps at most one Exclusive per device name in a HashMap; every method is synchronized on the
 * instance, so the check-then-put in acquire is atomic.
 */
package com.sankuai.peripheral.manage;

import java.util.HashMap;
import java.util.Map;

/**
 * 同一时刻一个设备只能有一个控制实例。
 *
 */
class ExclusiveManagerImpl implements ExclusiveManager{
    private static final String logTag = "ExclusiveManagerImpl";


    private final Map<String, Exclusive> exclusives = new HashMap<>();


    @Override
    public synchronized void release(String deviceName){
        exclusives.remove(deviceName);
        MLog.debug(logTag,deviceName+" has released exclusive request.");

    }


    @Override
    public synchronized boolean acquire(String deviceName,Exclusive exclusive){
        if(exclusives.containsKey(deviceName)){
            return exclusive.equals(exclusives.get(deviceName));
        }
        exclusives.put(deviceName,exclusive);
        MLog.debug(logTag,deviceName+" is exclusive successfully by "+exclusive);
        return true;
    }

    @Override
    public synchronized Exclusive getExclusive(String deviceName){
        return exclusives.get(deviceName);
    }

    @Override
    public synchronized Map<String, Exclusive> getAllExclusives() {
        return new HashMap<>(exclusives);
    }


}
