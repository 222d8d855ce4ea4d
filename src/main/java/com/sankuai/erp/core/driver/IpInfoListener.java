/*
 * Listener that supplies an address and is told when the address and port change.
 */
package com.sankuai.erp.core.driver;

public interface IpInfoListener {
    String getAddress();
    void onAddressUpdate(String macAddress, int port);
}
