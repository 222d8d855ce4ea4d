/*
 * Whitelist for KNBWebManager that reuses the library defaults and adds only Constants.BASE_SCHEME
 * to the prefix set; the host and scheme sets come straight from DefaultWhiteSetImpl on each call.
 */
package com.sankuai.saas.foundation.knb.internal;

import androidx.annotation.NonNull;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;
import com.sankuai.saas.foundation.knb.util.Constants;

import java.util.HashSet;
import java.util.Set;

public class KNBWhiteSetImpl implements KNBWebManager.IWhiteSet {
    private DefaultWhiteSetImpl defaultWhiteSet = new DefaultWhiteSetImpl();
    private Set<String> prefixWhiteSet;

    public KNBWhiteSetImpl() {
        // The default prefixes are copied into a new HashSet, so the added entry leaves the
        // default set untouched; adding a prefix that is already present leaves the set unchanged.
        HashSet hashSet = new HashSet(this.defaultWhiteSet.getPrefixWhiteSet());
        this.prefixWhiteSet = hashSet;
        hashSet.add(Constants.BASE_SCHEME);
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IWhiteSet
    @NonNull
    public Set<String> getHostWhiteSet() {
        return this.defaultWhiteSet.getHostWhiteSet();
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IWhiteSet
    @NonNull
    public Set<String> getPrefixWhiteSet() {
        // The same mutable set is returned every time, so changes a caller makes to it persist.
        return this.prefixWhiteSet;
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.IWhiteSet
    @NonNull
    public Set<String> getSchemeWhiteSet() {
        return this.defaultWhiteSet.getSchemeWhiteSet();
    }
}
