package com.meituan.msi.api.horn;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of registerHorn: the Horn config type and its optional query parameters (a map).
 */
@MsiSupport
public class RegisterHornConfigParam {
    public String type;
    public Object params;
}
