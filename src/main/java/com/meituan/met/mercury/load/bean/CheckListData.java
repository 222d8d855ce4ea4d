/*
 * Holds the bundles list and bundlesToDel id-version pairs; toString prints each list, or null
 * when it is absent.
 */
package com.meituan.met.mercury.load.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CheckListData {

    public List<BundleData> bundles;

    public List<ResourceIdVersion> bundlesToDel;

    @Override
    public String toString() {
        return "CheckListData{" +
                "bundles=" + bundles +
                ", bundlesToDel=" + bundlesToDel +
                '}';
    }
}
