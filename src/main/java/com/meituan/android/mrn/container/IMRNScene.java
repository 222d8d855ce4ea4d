package com.meituan.android.mrn.container;

import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * A screen (activity or fragment) showing one MRN component.
 */
public interface IMRNScene {

    String getJSBundleName();

    String getMainComponentName();

    Bundle getLaunchOptions();

    DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler();

    ReactRootView getReactRootView();
}
