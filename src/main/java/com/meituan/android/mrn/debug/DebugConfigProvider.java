/*
 * Supplies the app name "mrn" and a single MRNDebugPackage as the only React package to consumers
 * of IMRNConfigProvider.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.config.IMRNConfigProvider;

import java.util.Collections;
import java.util.List;

public class DebugConfigProvider extends IMRNConfigProvider {

    @Override
    public String getAppName() {
        return "mrn";
    }

    @Override
    public List<ReactPackage> getReactPackages() {
        return Collections.singletonList(new MRNDebugPackage());
    }
}
