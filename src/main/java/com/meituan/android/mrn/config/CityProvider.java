/*
 * Resolves the city control, preferring one set on MRNStrategyManager and falling back to the
 * strategy provider's.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import com.meituan.android.mrn.config.city.ICityControl;

public class CityProvider {

    public static ICityControl getCityControl(Context context){
        // The manager value is read twice, once to test and once to return.
        if(MRNStrategyManager.getInstance().getCityControl() != null) {
            return MRNStrategyManager.getInstance().getCityControl();
        } else {
            return MRNStrategyProvider.getProvider().getCityControl(context);
        }
    }
}
