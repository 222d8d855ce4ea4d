/*
 * Supplies the React Native packages the MRN engine registers. Each call to buildReactPackage
 * builds a new ArrayList holding fresh instances of twelve packages: the core React package, MRN's
 * own shell and component packages, and third-party packages for SVG, BindingX, WebView, masked
 * views, linear gradients, gesture handling, network info and MSI views.
 */
package com.meituan.android.mrn.engine;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.bindingx.BindingXPackage;
import com.meituan.android.mrn.component.MRNComponentPackage;
import com.meituan.android.mrn.module.msi.msiviews.MRNMSIPackage;
import com.meituan.android.mrn.shell.MRNMainPackage;
import com.meituan.android.mrn.shell.MRNReplaceReactPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.ArrayList;
import java.util.List;

import org.reactnative.maskedview.RNCMaskedViewPackage;

/**
 * 注册一些通用三方的rn native module
 *
 */
public class MRNCommonPackageBuilder implements IMRNPackageBuilder {
    @Override
    public List<ReactPackage> buildReactPackage() {
        // Packages are added in a fixed order starting with MainReactPackage, and the caller
        // receives them in that order; a new list is returned each time, so one caller's changes
        // do not carry into later calls.
        List<ReactPackage> packages = new ArrayList<ReactPackage>();
        packages.add(new MainReactPackage());
        packages.add(new MRNReplaceReactPackage());
        packages.add(new MRNMainPackage());
        packages.add(new SvgPackage());
        packages.add(new BindingXPackage());
        packages.add(new MRNComponentPackage());
        packages.add(new RNCWebViewPackage());
        packages.add(new RNCMaskedViewPackage());
        packages.add(new LinearGradientPackage());
        packages.add(new RNGestureHandlerPackage());
        packages.add(new NetInfoPackage());
        packages.add(new MRNMSIPackage());

        return packages;
    }
}
