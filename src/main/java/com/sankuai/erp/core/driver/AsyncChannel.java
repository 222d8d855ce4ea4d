/*
 * Channel that sends print data and cash-box commands without blocking, reporting each job's
 * outcome through a status listener.
 */
package com.sankuai.erp.core.driver;

public interface AsyncChannel extends Channel {
    void transmitAsync(byte[] data, int bufferSize, int interval, AsyncTransmitter.OnJobStatusListener l) throws Exception;

    void transmitOpenBoxAsync(byte[] data, AsyncTransmitter.OnJobStatusListener l) throws Exception;
}
