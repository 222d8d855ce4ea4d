/*
 * Channel that hands print and cash-drawer bytes to SunmiService and always reports itself as
 * healthy; connecting goes through SunmiService.initPrinter7 and answers the channel listener from
 * that callback.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;

/**
 * @class: com.sankuai.erp.print.v2.SunmiChannel
 */
public class SunmiChannel extends AbstractAsyncChannel {
    /** 日志TAG */
    private static final String TAG = "SunmiChannel";

    SunmiChannel() {

    }

 @Override
 public DriverStatus monitor() {
            // Fixed at OK; live connection changes reach the driver through the status listener in
            // SunmiDriver's monitor.
            return DriverStatus.OK;
 }

    @Override
    public void connect(final Channel.OnConnectListener listener) {

  SunmiService.initPrinter7(new SunmiService.OnInitPrinterListener() {
   @Override
      public void onInit2(boolean isOk) {
                // The channel listener receives true here whatever value isOk holds.
                listener.onConnect(true);
            }
        });
    }

    @Override
    public void release() {

    }

 @Override
 public DriverHardWareInfo queryDriverHardWareInfo() {
  // No hardware details are offered, so callers get null.
  return null;
 }

 @Override
 public void transmitOpenBoxAsync(final byte[] data, final AsyncTransmitter.OnJobStatusListener listener) {

  // Null or empty data returns without calling SunmiService or the listener, so no job status is
  // reported for it.
  if (data == null || data.length == 0) {
   return;
  }

  SunmiService.print7(data, listener);
 }
    
 @Override
 public void transmitAsync(final byte[] data, final int start, final int length, final AsyncTransmitter.OnJobStatusListener listener) {

  if (data == null || data.length == 0) {
   return;
  }

  SunmiService.print7(data, listener);
 }
}
