/*
 * Assembles the React packages the MRN launcher registers. Five are fixed, then come whatever
 * ServiceLoader finds under the keys saas_im and saas_mrn_ext, then two debug-only packages. Each
 * call builds a new list with new package instances.
 */
package com.sankuai.saas.foundation.mrn.internal;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.debug.DebugMRNReactPackage;
import com.sankuai.saas.foundation.media.SaasMediaMRNReactPackage;
import com.sankuai.saas.foundation.mrn.reactpackage.MTMapMRNReactPackage;
import com.sankuai.saas.foundation.mrn.reactpackage.SaaSJSIReactPackage;
import com.sankuai.saas.foundation.mrn.reactpackage.SaasMRNReactPackage;

import java.util.ArrayList;
import java.util.List;

public class MRNPackageBuilder implements IMRNPackageBuilder {

    @Override
    public List<ReactPackage> buildReactPackage() {
        // List order is registration order: fixed packages first, loaded services next, debug
        // packages last.
        List<ReactPackage> reactPackages = new ArrayList<>();
        reactPackages.add(new SaasMRNReactPackage());
        reactPackages.add(new MTMapMRNReactPackage());
        reactPackages.add(new RNCViewPagerPackage());
        reactPackages.add(new SaaSJSIReactPackage());
        reactPackages.add(new SaasMediaMRNReactPackage());
        // Service-loaded packages are appended in whatever order the loader returns them.
        reactPackages.addAll(ServiceLoader.loadServices(ReactPackage.class, "saas_im"));
        reactPackages.addAll(ServiceLoader.loadServices(ReactPackage.class, "saas_mrn_ext"));
        if (SaContext.isDebugMode()) {
            // 添加二维码扫描的DebugMRNReactPackage
            try {
                // The QR-scan package is loaded by class name, so a build without that class
                // reaches the catch, logs, and keeps going with the rest of the list.
                Class<?> debugMRNReactPackageClass = Class.forName(
                        "com.meituan.hotel.android.debug.library.qrcodebridge.DebugMRNReactPackage");
                ReactPackage reactPackage = (ReactPackage) debugMRNReactPackageClass.newInstance();
                reactPackages.add(reactPackage);
            } catch (Exception e) {
                SaLogger.errorWithThrowable("MRNPackageBuilder", "buildReactPackage exception", e);
            }
            // 添加saas的DebugMRNReactPackage
            try {
                // This runs in its own try, so a failure in the first debug package does not stop
                // this one from being added.
                ReactPackage reactPackage = DebugMRNReactPackage.class.newInstance();
                reactPackages.add(reactPackage);
            } catch (Exception e) {
                SaLogger.errorWithThrowable("MRNPackageBuilder", "add DebugMRNReactPackage exception", e);
            }
        }
        return reactPackages;
    }
}
