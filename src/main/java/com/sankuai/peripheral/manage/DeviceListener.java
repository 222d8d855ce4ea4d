/*
 * Callback that DeviceManager's dispatcher invokes with a status, the changed device and, where
 * one exists, its known-device mapping.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.annotation.Nullable;
import com.sankuai.peripheral.manage.constant.DeviceStatus;

/**
 * Desc: Callbacks for changes to devices
 *
 */
public interface DeviceListener {

    void onDeviceChanged(DeviceStatus status, @NotNull Device dev, @Nullable KnownDevice knownDevice);
}
