package com.meituan.android.mrn.container;

import android.view.ViewGroup;

/**
 * A scene nested in a host page (e.g. a fragment linked with its host), with the view that holds it.
 */
public interface IMRNNestedScene extends IMRNScene {

    ViewGroup getContainerView();
}
