/*
 * Parallel-port link adding one integer status query to the base device operations.
 */
package com.sankuai.peripheral.manage;

/**
 * Desc: 并口连接
 *
 */
public interface ParallelDeviceConnection extends DeviceConnection {
    int getStatus();
}
