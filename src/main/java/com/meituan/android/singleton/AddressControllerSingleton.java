/*
 * Hands out one shared AddressController, built with its no-argument constructor inside a
 * LazySingletonProvider whose createInstance supplies what getAddressController returns.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.address.AddressController;

public class AddressControllerSingleton {
    private static final LazySingletonProvider<AddressController> addressControllerProvider =
            new LazySingletonProvider<AddressController>() {
                @Override
                protected AddressController createInstance() {
                    return new AddressController();
                }
            };

    public static AddressController getAddressController() {
        return addressControllerProvider.get();
    }
}
