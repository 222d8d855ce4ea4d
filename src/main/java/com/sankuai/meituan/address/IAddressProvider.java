/*
 * Supplies a located address and a saved address and saves addresses; looked up by PROVIDER_NAME.
 */
package com.sankuai.meituan.address;

public interface IAddressProvider {
    String PROVIDER_NAME = "met_address_provider";

    PTAddressInfo getLocatedAddress();

    /**
     * save address info
     */
    void saveAddress(PTAddressInfo addressInfo);

    PTAddressInfo getSavedAddress();
}
