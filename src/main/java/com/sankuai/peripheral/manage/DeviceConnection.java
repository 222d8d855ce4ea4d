/*
 * Declares the byte-level operations of a device link: open and close with state query, configure,
 * flush and reset, plain and offset reads and writes, and bulk transfers that take a timeout.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.annotation.NotNull;

/**
 * Desc: Connects a device through a specific interface.
 *
 */
public interface DeviceConnection {


    /**
     * In the fake connection, bulk calls count as a read or a write just like the plain forms do.
     */
    int bulkRead(@NotNull byte[] buffer, int offset, int length, int timeout);

    int bulkWrite(@NotNull byte[] buffer, int offset, int length, int timeout);

    void close();

    void flush() throws CnxException;

    void configure(@NotNull DeviceConfig dcfg);

    void reset();

    /**
     * Open connection.
     *
     * @return if open successfully.
     */
    boolean open();

    boolean isOpen();

    int read(@NotNull byte[] buffer);

    int read(@NotNull byte[] buffer, int offset, int length);

    int write(@NotNull byte[] buffer);

    int write(@NotNull byte[] buffer, int offset, int length);

}
