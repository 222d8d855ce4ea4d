package com.meituan.android.mrn.shell;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * A plug-in's React packages for the MRN shell, found through the ServiceLoader table.
 */
public interface MRNReactPackageInterface {

    List<ReactPackage> getReactPackage();
}
