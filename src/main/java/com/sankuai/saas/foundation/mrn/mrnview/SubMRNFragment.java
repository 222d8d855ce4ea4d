/*
 * newInstance packs the page link and the converted props into the arguments bundle, and
 * getLaunchOptions later reads the props back from it; the two meet only through the argument key.
 */
package com.sankuai.saas.foundation.mrn.mrnview;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.container.MRNBaseFragment;

/**
 * The MRN page shown inside an MRNNativeView container: the page link and the container's initial
 * props travel as fragment arguments.
 */
public class SubMRNFragment extends MRNBaseFragment {

    private static final String ARG_INITIAL_PROPS = "initialProps";

    public static SubMRNFragment newInstance(String url, ReadableMap initialProps) {
        SubMRNFragment fragment = new SubMRNFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MRN_URL, url);
        // With no props the key is left out, and getLaunchOptions then returns an empty bundle
        // rather than null.
        if (initialProps != null) {
            args.putBundle(ARG_INITIAL_PROPS, Arguments.toBundle(initialProps));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle args = getArguments();
        Bundle props = args == null ? null : args.getBundle(ARG_INITIAL_PROPS);
        // A new bundle with the same entries is returned, so later changes to the launch options
        // leave the stored arguments as they were.
        return props == null ? new Bundle() : new Bundle(props);
    }
}
