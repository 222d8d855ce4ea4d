package com.meituan.android.mrn;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * Supplies the React packages (native modules and view managers) an MRN instance is built with.
 */
public interface IMRNPackageBuilder {

    List<ReactPackage> buildReactPackage();
}
