/*
 * Supplies the business-specific native modules that ExMRNReactPackage appends after its core
 * modules. Here the list holds one LocationMRNModule bound to the given context, and the caller
 * copies it into its own list.
 */
package com.sankuai.saas.extension.mrn;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sankuai.saas.extension.mrn.bridge.LocationMRNModule;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * 供业务扩展 MRN。
 *
 */
public class BizMRNExtModules {
    /**
     * <p>业务实现扩展 MRN Module
     * <p>
     * 如果需要，可自行实现  {@link #createModules(ReactApplicationContext)} 接口
     */
    public static List<NativeModule> createModules(@NonNull ReactApplicationContext context) {
        return Arrays.asList(new LocationMRNModule(context)
        );
    }
}
