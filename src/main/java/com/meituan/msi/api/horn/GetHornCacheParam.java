package com.meituan.msi.api.horn;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of getHornCache / getHornCacheSync: the Horn config type.
 */
@MsiSupport
public class GetHornCacheParam {
    public String type;
}
