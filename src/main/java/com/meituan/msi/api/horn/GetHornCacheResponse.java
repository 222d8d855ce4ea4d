package com.meituan.msi.api.horn;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The cached Horn config of a type: parsed JSON, or the raw string when it is not JSON.
 */
@MsiSupport
public class GetHornCacheResponse {
    public Object content;
}
