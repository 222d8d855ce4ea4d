/*
 * Channel contract that adds a read timeout, a request/reply exchange and closing.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.driver.Channel;

public interface ChannelV2 extends Channel {
    void setReadTimeout(int second) throws Exception;

    byte[] exchange(byte[] data, int timout, int mode) throws Exception;

    void close();
}
