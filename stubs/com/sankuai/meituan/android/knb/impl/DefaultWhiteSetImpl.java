// Stand-in for the web container's default white lists: http and https schemes, no host or prefix.
package com.sankuai.meituan.android.knb.impl;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DefaultWhiteSetImpl implements KNBWebManager.IWhiteSet {

    @Override
    public Set<String> getHostWhiteSet() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getPrefixWhiteSet() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getSchemeWhiteSet() {
        Set<String> schemes = new HashSet<>();
        schemes.add("http");
        schemes.add("https");
        return schemes;
    }
}
