/*
 * Fronts an address provider found through ServiceLoader and passes address-change events to
 * registered listeners. The provider is resolved once, in the constructor; if none is found, reads
 * return null and saves do nothing. Listeners live in a plain list that notifyAddressChanged walks
 * in registration order. checkLocateCityMatch compares an address's city with the located city
 * from the city controller.
 */
package com.sankuai.meituan.address;

import androidx.annotation.NonNull;

import com.meituan.android.base.ICityController;
import com.meituan.android.singleton.CityControllerSingleton;
import com.sankuai.meituan.common.util.LogUtils;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

public class AddressController {
    private static final String TAG = "AddressController";
    private final List<OnAddressChangedListener> listeners = new ArrayList<>();
    private IAddressProvider addressProvider;
    private boolean enabled = true;

    public AddressController() {
        loadAddressProvider();
    }

    private void loadAddressProvider() {
        List<IAddressProvider> list = ServiceLoader.loadServices(IAddressProvider.class, IAddressProvider.PROVIDER_NAME);
        // Only the first entry is used; a null or empty list, or a null first entry, leaves
        // addressProvider null.
        if (list != null && list.size() > 0 && list.get(0) != null) {
            addressProvider = list.get(0);
        }
    }

    public PTAddressInfo getValidAddress() {
        PTAddressInfo savedAddress = addressProvider != null ? addressProvider.getSavedAddress() : null;
        // Addresses whose type PTAddressType.isExcludedType marks are reported as no valid
        // address.
        if (savedAddress == null || PTAddressType.isExcludedType(savedAddress.addressType)) {
            return null;
        }
        return savedAddress;
    }

    public void notifyAddressChanged(@NonNull PTAddressInfo pTAddressInfo) {
        for (OnAddressChangedListener onAddressChangedListener : listeners) {
            if (onAddressChangedListener == null) {
                continue;
            } else {
                onAddressChangedListener.onAddressChanged(pTAddressInfo);
            }
        }
        LogUtils.log("PFAC_address-center_PTAddress", "notifyListener-notifyAddressChanged end", true);
    }

    public void addListener(OnAddressChangedListener onAddressChangedListener) {
        // Duplicates by equals are ignored; a null listener can be added once and is then skipped
        // during notification.
        if (!listeners.contains(onAddressChangedListener)) {
            listeners.add(onAddressChangedListener);
        }
    }

    public int checkLocateCityMatch(PTAddressInfo pTAddressInfo) {
        if (pTAddressInfo == null || !pTAddressInfo.isValidAddress()) {
            return -1;
        }
        ICityController cityController = CityControllerSingleton.getCityController();
        if (cityController == null) {
            return -1;
        }
        // Returns 1 on match, 0 on mismatch, -1 when the address is invalid or no controller
        // exists; e.g. located city 10 and cityId 10 gives 1.
        return cityController.getLocateCityId() == pTAddressInfo.cityId ? 1 : 0;
    }


    public void removeListener(OnAddressChangedListener onAddressChangedListener) {
        if (listeners.size() == 0) {
            return;
        }
        listeners.remove(onAddressChangedListener);
    }

    public void saveAddress(PTAddressInfo addressInfo) {
        if (addressProvider != null) {
            addressProvider.saveAddress(addressInfo);
        }
    }

    public PTAddressInfo getSavedAddress() {
        // Returns the provider's located address; the saved address is read by getValidAddress.
        return addressProvider != null ? addressProvider.getLocatedAddress() : null;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface OnAddressChangedListener {
        void onAddressChanged(PTAddressInfo pTAddressInfo);
    }
}
