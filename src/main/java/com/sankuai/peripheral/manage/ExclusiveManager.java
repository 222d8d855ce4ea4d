/*
 * Per-name device lock table behind DeviceManager: look up one holder or all of them, acquire a
 * name for a holder, and release it.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.annotation.Nullable;

import java.util.Map;

/**
 * 设备独占管理
 *
 */
interface ExclusiveManager {


    @Nullable
    Exclusive getExclusive(String deviceName);


    @NotNull
    Map<String, Exclusive> getAllExclusives();


    void release(String deviceName);

    boolean acquire(String deviceName, Exclusive lock);
}
